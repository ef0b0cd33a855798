/*
 * Wraps an implementation in a Spring AOP proxy for a given interface, so that each call passes
 * through Interceptor. Methods marked NotRetryable run directly. Other methods use the profile
 * named by Retryable, or profile 0 when the annotation is missing. A failure that the profile
 * calls retryable leads to a wait and another attempt. Retrying stops when the delay array runs
 * out or the elapsed time plus the next delay passes the profile's maximum; then the profile's
 * timeout exception is thrown, carrying a log of every attempt. The manager must hold a profile
 * with id 0, and its logger, profiles and monitor are read on every proxied call.
 */
package oracle.tas.rest.common.utils.retryframework;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.utils.JacksonContextResolver;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.springframework.aop.framework.ProxyFactory;

public class RFManager {
   private static Logger s_logger = Logger.getLogger(RFManager.class.getName());
   /**
    * Read-only view that getProfile scans in order, so if ids repeat, the first profile with that
    * id wins.
    */
   private Collection<RetryableProfile> profiles;
   private RequestElapsedTimeMonitor requestElapsedTimeMonitor;
   private RetryableProfile defaultProfile = null;
   /**
    * No-op logger that reports nothing as loggable, so argument serialization and timing messages
    * are skipped until setDiagnosticLogger supplies a real one.
    */
   private DiagnosticLogger diagnosticLogger = new DiagnosticLogger() {
    @Override
    public void log(Level level, String msg) {
        // do nothing
    }

    @Override
    public boolean isLoggable(Level level) {
        return false;
    }
};

public RFManager(Collection<RetryableProfile> profiles, RequestElapsedTimeMonitor requestElapsedTimeMonitor) {
      this.profiles = Collections.unmodifiableCollection(profiles);
      this.requestElapsedTimeMonitor = requestElapsedTimeMonitor;
      // find default profile
    for(RetryableProfile rp : profiles) {
          // The first profile with id 0 becomes the fallback for missing annotations and unknown
          // ids.
          if (rp.getProfileId() == 0) {
               defaultProfile = rp;
               break;
          }
      }
      if (defaultProfile == null) {
         throw new IllegalArgumentException("Default profileId 0 must be specified");
      }
}

   /**
    * Each interceptor keeps this manager rather than copies of its state, so a later
    * setDiagnosticLogger also affects proxies already made.
    */
   public <A> A makeRetryable(final Class<A> retryableInterface, A implementation) throws Exception {
      ProxyFactory proxyFactory = new ProxyFactory(implementation);
      proxyFactory.addInterface(retryableInterface);
      proxyFactory.addAdvice(new Interceptor(this));
      return (A) proxyFactory.getProxy();
   }

   public Collection<RetryableProfile> getProfiles() {
      return profiles;
   }

   public RetryableProfile getProfile(int id) {
      for(RetryableProfile rp : profiles)
         if (rp.getProfileId() == id)
            return rp;

        return defaultProfile;
   }

   public RetryableProfile getDefaultProfile() {
      return defaultProfile;
   }

   public RequestElapsedTimeMonitor getRequestElapsedTimeMonitor() {
      return requestElapsedTimeMonitor;
   }

   public void setDiagnosticLogger(DiagnosticLogger diagnosticLogger) {
      this.diagnosticLogger = diagnosticLogger;
   }

   public DiagnosticLogger getDiagnosticLogger() {
      return diagnosticLogger;
   }

   /**
    * Holds no state of its own. Each call reads the profile, monitor and logger from the manager.
    */
   private static class Interceptor implements MethodInterceptor {
      private RFManager manager;
      public Interceptor(RFManager manager) {
         this.manager = manager;
    }

      public Object invoke(MethodInvocation methodInvocation) throws Throwable {
         Method m = methodInvocation.getMethod();
        
         // Construct method name
         String fullMethodName = methodInvocation.getThis().getClass().getName() + "." + m.getName();
      
            // Arguments are turned to JSON only when FINEST is loggable. With FAIL_ON_EMPTY_BEANS
            // off, an argument with no properties does not make serialization fail.
            if (manager.getDiagnosticLogger().isLoggable(Level.FINEST)) {
          ObjectMapper mapper = JacksonContextResolver.buildMapper(false);
          mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
          manager.getDiagnosticLogger().log(Level.FINEST, "Entering interceptor " + fullMethodName + ":" + (methodInvocation.getArguments() == null ? "" : mapper.writeValueAsString(methodInvocation.getArguments())));
        }
       
        // Collects a timestamped line and a stack trace for each failed attempt, and becomes the
        // text of the timeout exception.
        StringBuilder retryLog = new StringBuilder();
             
        try {
         // The bypass path adds nothing to retryLog, and any exception reaches the caller
         // unchanged.
         if (m.isAnnotationPresent(NotRetryable.class)) {
            s_logger.finer("Method is not retryable: " + fullMethodName);
            return methodInvocation.proceed();
         }
        
         retryLog.append(new Date() + ": invoking: " + fullMethodName + "\n");
        
         // find profile
         RetryableProfile retryableProfile = manager.getDefaultProfile();
        
         if (m.isAnnotationPresent(Retryable.class)) {
            // Retryable annotation found
            Retryable ra = m.getAnnotation(Retryable.class);
            // A bare @Retryable also resolves to profile 0, because profileId defaults to 0.
            retryableProfile = manager.getProfile(ra.profileId());
         }

         int retryCount = 0;          
          
         // Leaves only by returning a result or by throwing.
         while(true) {
            try {
                  
                   if (retryCount > 0) {
                     // sleep for the defined delay milliseconds
                     try {
                           // Entry retryCount-1 is the wait before attempt retryCount+1. An
                           // interrupt ends the wait early and stays set; the attempt still runs.
                           Thread.sleep(retryableProfile.getRetryDelaysInMilliSec()[retryCount - 1]);
                     } catch (InterruptedException ie) {
                           ie.printStackTrace();
                           Thread.currentThread().interrupt();
                     }
                   }
                        
                   // The monitor measures the whole request, so start is used only for this
                   // attempt's FINE timing line.
                   long start = manager.getRequestElapsedTimeMonitor().getElapsedTime();

                   try {
                        return methodInvocation.proceed();
                   } finally {
                        // Runs in finally, so the duration is logged for failed attempts as well
                        // as successful ones.
                        if (manager.getDiagnosticLogger().isLoggable(Level.FINE)) {
                        manager.getDiagnosticLogger().log(Level.FINE, "Executed " + fullMethodName + ", elapsed time: " + (manager.getRequestElapsedTimeMonitor().getElapsedTime() - start));
                     }
                   }
               } catch(Throwable t) {
                  // Unlike the other diagnostic calls, this one is not guarded by isLoggable.
                  manager.getDiagnosticLogger().log(Level.FINE, "Attempt #" + (retryCount + 1) + ": invoking: " + fullMethodName + ": " + t);    
                  retryLog.append(new Date() + " Attempt #" + (retryCount + 1) + ": invoking: " + fullMethodName + ": " + t + "\n");
                     
                  StringWriter sw = new StringWriter();
                  PrintWriter pw = new PrintWriter(sw);
                  t.printStackTrace(pw);
                  retryLog.append(sw.toString() + "\n");
                 
                  // check if retryable
                  if (retryableProfile.isRetryable(t)) {
                     // Checks the wait that would come before the next attempt. With delays {100,
                     // 200}, a maximum of 1000 and 950 ms elapsed after the first failure, 950 +
                     // 100 > 1000, so no further attempt runs.
                     if (
                             // check to see if we've run out of retry time
                             ((manager.getRequestElapsedTimeMonitor().getElapsedTime()  + retryableProfile.getRetryDelaysInMilliSec()[retryCount]) >
                                   retryableProfile.getMaxRequestTimeInMilliSec())) {
                              s_logger.warning("Retry framework timeout for method: " + fullMethodName +
                                            ", elapsed=" + manager.getRequestElapsedTimeMonitor().getElapsedTime() +
                                            ", next wait=" + retryableProfile.getRetryDelaysInMilliSec()[retryCount] +
                                            ", max=" + retryableProfile.getMaxRequestTimeInMilliSec() + "\n" + retryLog.toString());
                              // true marks that the time budget ran out, while the count limit
                              // below passes false.
                              throw retryableProfile.getRetryTimeoutException(retryLog.toString(), true);
                        }

                     // With N delays there are at most N attempts. For {100, 200, 300}, attempts 2
                     // and 3 wait 100 and 200. After the third failure the count reaches 3, which
                     // ends retrying, so the last entry is used only by the time check.
                     s_logger.log(Level.WARNING, "Method call failed, retrying: " + fullMethodName, t);
                        
                     // increment retry count
                     if (++retryCount >= retryableProfile.getRetryDelaysInMilliSec().length)
                     {
                              // retried more than the allowed number of times
                            throw retryableProfile.getRetryTimeoutException(retryLog.toString(), false);
                     }
                        
                     } else {
                           s_logger.log(Level.FINE, "Method call failed: " + fullMethodName, t);
                        
                           // A failure the profile does not call retryable is rethrown as it is,
                           // with no timeout exception.
                           throw t;            
                     }
               }
            }
         } finally {
               // Runs on every way out: a bypass, a successful return or any throw.
               if (s_logger.isLoggable(Level.FINER))
               s_logger.exiting("Interceptor", "invoke", methodInvocation.getMethod().getName());
         }
      }
   }
}
