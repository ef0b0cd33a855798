// Stand-in for WebLogic's security service (weblogic.security.services.Authentication), which signs
// a user in against the server's embedded LDAP. Plain sign-in: the name and password asked for
// through the callbacks must be one of the "name:password" pairs, comma separated, of the system
// property tas.embeddedLdap.users.
package weblogic.security.services;

import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

public class Authentication {
    public static final String USERS_PROPERTY = "tas.embeddedLdap.users";

    public static Subject login(CallbackHandler handler) throws LoginException {
        NameCallback name = new NameCallback("username: ");
        PasswordCallback password = new PasswordCallback("password: ", false);
        try {
            handler.handle(new Callback[] { name, password });
        } catch (Exception e) {
            throw new LoginException("Callbacks failed: " + e);
        }
        final String user = name.getName();
        char[] pw = password.getPassword();
        String given = user + ":" + (pw == null ? "" : new String(pw));
        if (user == null || !Arrays.asList(System.getProperty(USERS_PROPERTY, "").split(",")).contains(given)) {
            throw new LoginException("Authentication failed for " + user);
        }
        Principal p = new Principal() {
            public String getName() {
                return user;
            }
        };
        return new Subject(true, Collections.singleton(p), Collections.emptySet(), Collections.emptySet());
    }
}
