// Data of the IDM REST stand-in (IdmServer): the users (with their passwords), roles and role
// grants of each identity domain, in memory. Users and roles match by name regardless of case.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class IdmStore {
    public static class User {
        public String id;
        public String domain;
        public String login;
        public String password;
        public String email;
        public String firstName;
        public String lastName;
        public String displayName;
    }

    public static class Role {
        public String id;
        public String domain;
        public String name;
    }

    public static class Grant {
        public String id;
        public String domain;
        public String roleId;
        public String userId;
    }

    public final List<User> users = new CopyOnWriteArrayList<User>();
    public final List<Role> roles = new CopyOnWriteArrayList<Role>();
    public final List<Grant> grants = new CopyOnWriteArrayList<Grant>();
    private final AtomicLong ids = new AtomicLong();

    public String newId() {
        return Long.toString(ids.incrementAndGet());
    }

    /** Adds a user; a login holding an '@' is also its email. */
    public User addUser(String domain, String login, String password) {
        User u = new User();
        u.id = newId();
        u.domain = domain;
        u.login = login;
        u.password = password;
        u.email = login.contains("@") ? login : null;
        users.add(u);
        return u;
    }

    /** The role of the domain with this name, added when the domain has none. */
    public Role addRole(String domain, String name) {
        for (Role r : roles) {
            if (r.domain.equals(domain) && r.name.equalsIgnoreCase(name)) {
                return r;
            }
        }
        Role r = new Role();
        r.id = newId();
        r.domain = domain;
        r.name = name;
        roles.add(r);
        return r;
    }

    /** Grants the role to the user. */
    public Grant addGrant(String domain, String roleId, String userId) {
        Grant g = new Grant();
        g.id = newId();
        g.domain = domain;
        g.roleId = roleId;
        g.userId = userId;
        grants.add(g);
        return g;
    }

    /** The user of the domain with this login, or null. */
    public User findUser(String domain, String login) {
        for (User u : users) {
            if (u.domain.equals(domain) && u.login.equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    /** The users with this email, in one domain, or in all domains when domain is null. */
    public List<User> findUsersByEmail(String domain, String email) {
        List<User> found = new ArrayList<User>();
        for (User u : users) {
            if ((domain == null || u.domain.equals(domain)) && u.email != null && u.email.equalsIgnoreCase(email)) {
                found.add(u);
            }
        }
        return found;
    }

    public boolean authenticate(String domain, String login, String password) {
        User u = login == null ? null : findUser(domain, login);
        return u != null && u.password != null && u.password.equals(password);
    }
}
