/*
 * Abstract base profile whose isRetryable treats a failure as retryable when the text of the
 * throwable, or of any of its first four causes, names SQLRecoverableException, IOException or one
 * of the listed ORA- codes.
 */
package oracle.tas.rest.common.utils.retryframework;

import java.util.regex.Pattern;

public abstract class DefaultRetryableProfile implements RetryableProfile {

    protected static final Pattern s_retryablePattern =
      Pattern.compile(".*(SQLRecoverableException|IOException|ORA-(00060|01033|01034|01089|01090|03113|03114|04061|04062|04068|12528|12514)).*",Pattern.DOTALL);

    public boolean isRetryable(Throwable t)
    {
       // put top 5 errors in stringbuilder, in case the retryable
       // exception is not at the top
       StringBuilder sb = new StringBuilder();
       int depth = 5;
       Throwable ex = t;
       // Walks t and up to four causes. DOTALL lets the .* cover line breaks in the joined text,
       // so a match anywhere in the chain counts.
       do {
          sb.append(ex);
          ex = ex.getCause();
       } while (--depth > 0 && ex != null );
    
       if(s_retryablePattern.matcher(sb.toString()).matches())
       {
          return true;
       }
       return false;
    }
}
