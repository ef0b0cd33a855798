/*
 * Checks how HttpServerAuth reads the Authorization header of a request. Each test wraps a header
 * value in a proxy HttpServletRequest, passes it to the constructor and then queries the parsed
 * result; Basic credentials are Base64-encoded here as a client sends them.
 */
package oracle.tas.rest.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

public class HttpServerAuthTest {

    /**
     * Every method except getHeader("Authorization") answers null, so only methods with object
     * results may be called; an int result would fail unboxing null. The && short-circuit reads
     * args[0] only for getHeader, which always has one argument.
     */
    private static HttpServletRequest request(final String authorization) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getHeader".equals(method.getName()) && "Authorization".equals(args[0]) ? authorization : null;
                    }
                });
    }

    private static String basic(String scheme, String credentials) {
        // getBytes uses the platform default charset, which is enough for the ASCII credentials
        // used here.
        return scheme + " " + DatatypeConverter.printBase64Binary(credentials.getBytes());
    }

    @Test
    public void parsesBasicAuthorizationHeader() {
        // The lowercase scheme is accepted, and credentials split at the first colon only:
        // "user:pa:ss" gives id "user" and password "pa:ss".
        HttpServerAuth auth = new HttpServerAuth(request(basic("basic", "user:pa:ss")));
        assertTrue(auth.isAuthorizationHeaderSet());
        assertTrue(auth.isBasicAuth());
        assertEquals("user", auth.getBasicAuthId());
        assertEquals("pa:ss", auth.getBasicAuthPassword());
    }

    @Test
    public void missingOrIncompleteCredentials() {
        assertFalse(new HttpServerAuth(request(null)).isAuthorizationHeaderSet());
        // An empty password after the colon counts as no usable header, and no id is reported.
        HttpServerAuth noPassword = new HttpServerAuth(request(basic("Basic", "user:")));
        assertFalse(noPassword.isAuthorizationHeaderSet());
        assertNull(noPassword.getBasicAuthId());
        // A Digest header is recognised by its scheme and not taken for Basic.
        HttpServerAuth digest = new HttpServerAuth(request("Digest username=\"user\""));
        assertTrue(digest.isDigestAuth());
        assertFalse(digest.isBasicAuth());
    }
}
