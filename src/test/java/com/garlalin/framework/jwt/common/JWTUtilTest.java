/*
 * Exercises JWTUtil. A token made from a full UserInfoDto must parse back to the same claims, with
 * an expiry about eight hours ahead. Forged, malformed and expired tokens must raise ImtiResponse
 * with the matching ResponseCode. The class must also refuse to initialise when its properties
 * hold no appSecret.
 */
package com.garlalin.framework.jwt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlalin.framework.auth.inout.UserInfoDto;
import com.garlalin.framework.errorcode.common.ImtiResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;
import com.garlalin.framework.jwt.inout.UserInfo;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.springframework.util.StreamUtils;

public class JWTUtilTest {

    /**
     * Every field is set except tenantMap, which the round trip must leave null.
     */
    public static UserInfoDto user() {
        UserInfoDto user = new UserInfoDto();
        user.setUserId("u1");
        user.setLoginName("login");
        user.setUserName("name");
        user.setPhone("123");
        user.setUserType(2);
        user.setUserRealMap(Collections.singletonMap("sys", "csp-1"));
        user.setCurrentTenantId("t1");
        user.setCurrentGroupId("g1");
        return user;
    }

    @Test
    public void everyClaimSurvivesTheRoundTrip() {
        long now = System.currentTimeMillis();
        String token = JWTUtil.createJWT(user());
        // parseJWT's result is not used; the parsed user is read back through getLocalUser.
        JWTUtil.parseJWT(token);
        UserInfo parsed = JWTUtil.getLocalUser().get();
        assertEquals("u1", parsed.getUserId());
        assertEquals("login", parsed.getLoginName());
        assertEquals("name", parsed.getUserName());
        assertEquals("123", parsed.getPhone());
        assertEquals(Integer.valueOf(2), parsed.getUserType());
        assertEquals(Collections.singletonMap("sys", "csp-1"), parsed.getUserRealMap());
        assertEquals("t1", parsed.getCurrentTenantId());
        assertEquals("g1", parsed.getCurrentGroupId());
        assertNull(parsed.getTenantMap());

        long expiry = JWTUtil.parseJWTClaim(token).getExpiration().getTime() - now;
        // 8 * 3600_000 is eight hours, or 28,800,000 ms, and up to a minute of drift between now
        // and the token's creation is allowed.
        assertTrue(Math.abs(expiry - 8 * 3600_000L) < 60_000L);
    }

    private static void assertRefused(String token, ResponseCode code) {
        try {
            JWTUtil.parseJWT(token);
            fail("token accepted");
        } catch (ImtiResponse e) {
            assertEquals(code.intValue(), e.getCode());
        }
    }

    @Test
    public void tamperedAndExpiredTokensAreRefused() {
        String token = JWTUtil.createJWT(user());
        String[] parts = token.split("\\.");
        // Built from the genuine claims with subject u2 and no signWith; only its header and
        // payload are kept, joined to the genuine token's signature.
        String otherUser = Jwts.builder().setClaims(JWTUtil.parseJWTClaim(token)).setSubject("u2").compact();
        assertRefused(otherUser.split("\\.")[0] + "." + otherUser.split("\\.")[1] + "." + parts[2],
                ResponseCode.TOKEN_INVALID);
        assertRefused("not-a-token", ResponseCode.TOKEN_INVALID);

        // Signed but already a second past expiry; the parser must report TOKEN_EXPIRED rather
        // than TOKEN_INVALID.
        String expired = Jwts.builder().setSubject("u1").claim("id", "u1")
                .setExpiration(new Date(System.currentTimeMillis() - 1000))
                .signWith(SignatureAlgorithm.HS512, "test-app-secret-for-the-library-tests".getBytes()).compact();
        assertRefused(expired, ResponseCode.TOKEN_EXPIRED);
    }

    @Test
    public void noAppSecretNoTokens() throws Exception {
        // Defines a second copy of JWTUtil from its class bytes, so its static initialisation runs
        // again apart from the copy already loaded; every other class comes from the parent.
        ClassLoader withoutSecret = new ClassLoader(JWTUtil.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(JWTUtil.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // The bytes are read through the parent because this loader's own
                // getResourceAsStream is overridden below.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = StreamUtils.copyToByteArray(in);
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                // Every resource looked up through this loader gets the same properties text,
                // which sets plt.systemId and no appSecret.
                return new ByteArrayInputStream("plt.systemId=test-system".getBytes());
            }
        };
        try {
            // Passing true initialises the class, so its static code runs and must fail with a
            // cause that names appSecret.
            Class.forName(JWTUtil.class.getName(), true, withoutSecret);
            fail("tokens signed with a built-in secret");
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause().getMessage().contains("appSecret"));
        }
    }
}
