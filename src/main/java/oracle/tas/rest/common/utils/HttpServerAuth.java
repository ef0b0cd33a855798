/*
 * Parses a servlet request's Authorization header once, in the constructor, and exposes the result
 * through getters. The scheme is detected case-insensitively by prefix. Only Basic credentials are
 * decoded into an id and a password; for Digest only the flag is set.
 */
package oracle.tas.rest.common.utils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import com.sun.jersey.core.util.Base64;

import javax.servlet.http.HttpServletRequest;

import oracle.tas.rest.common.exceptions.NotSupportedException;

public class HttpServerAuth {
   
   public final static String BASIC_AUTH_PREFIX = "BASIC ";
   public final static String DIGEST_AUTH_PREFIX = "DIGEST ";
    
    private boolean m_isBasicAuth = false;    
    private boolean m_isDigestAuth = false;    
    private boolean m_isAuthorizationSet = false;

    private String m_basicAuthId = null;
    private String m_basicAuthPassword = null;
    
    public HttpServerAuth(HttpServletRequest request){
        
        String authorizationHeaderValue = request.getHeader("Authorization");
        
        if ( authorizationHeaderValue == null)
            return;
        
        m_isAuthorizationSet = true;
        
        // Both prefixes include the trailing space, so "basic abc" counts as Basic, while "Basic"
        // alone or "Basicabc" does not.
        m_isBasicAuth = authorizationHeaderValue.toUpperCase(Locale.US).startsWith(BASIC_AUTH_PREFIX) ; 
        m_isDigestAuth = authorizationHeaderValue.toUpperCase(Locale.US).startsWith(DIGEST_AUTH_PREFIX) ; 
        
        if (m_isBasicAuth) {
                  
            String b64 = authorizationHeaderValue.substring(BASIC_AUTH_PREFIX.length());
    
            String decodedAuth = null;
    
            try {
                // The decoded bytes are read as ISO-8859-1, which every Java platform must
                // support, so the catch is not reached in practice.
                decodedAuth = new String(Base64.decode(b64.getBytes()), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                throw new NotSupportedException(uee);
            }
            
            int colonPos = decodedAuth.indexOf(":") ;
            // With no colon, or with the colon as the last character, the header is treated as not
            // set and id and password stay null, yet isBasicAuth still returns true. So "user:" is
            // rejected, while ":pw" gives an empty id.
            if (colonPos == -1 || colonPos == decodedAuth.length() -1){
                // Not very rigorous : the last char cannot be a colon
                m_isAuthorizationSet = false;
                return;
            }
            
            m_basicAuthId = decodedAuth.substring(0,colonPos);
            // Splitting happens at the first colon, so the password may itself contain colons:
            // "u:a:b" gives id "u" and password "a:b".
            m_basicAuthPassword = decodedAuth.substring(colonPos + 1);
        }
    }

    public boolean isBasicAuth(){
        return m_isBasicAuth;
    }
    
    public boolean isDigestAuth(){
        return m_isDigestAuth;
    }
    
    public boolean isAuthorizationHeaderSet(){
        return m_isAuthorizationSet;
    }
    
    public String getBasicAuthId(){
        return m_basicAuthId;
    }

    public String getBasicAuthPassword(){
        return m_basicAuthPassword;
    }
}
