/*
 * Integration tests that boot the demo application with MockMvc and check how token checks, URL
 * authorisation and body validation behave around controllers, judging each case by the JSON body
 * of the response. The call helper parses each body into a JsonNode, and assertFailure compares
 * its code and msg fields. RefusingUrlAuthService keeps the last system id it saw in a static
 * field, so a test can read it after the request.
 */
package com.garlalin.framework.auth;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlalin.framework.auth.inout.UrlAuthRequest;
import com.garlalin.framework.auth.service.UrlAuthService;
import com.garlalin.framework.errorcode.common.ImtiResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;
import com.garlalin.framework.jwt.common.JWTUtil;
import com.garlalin.framework.jwt.common.JWTUtilTest;
import com.garlalin.marketing.demo.DemoApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DemoApplication.class)
@AutoConfigureMockMvc
public class AuthAopTest {

    /** Registered in the tests' META-INF/services; refuses one path. */
    public static class RefusingUrlAuthService implements UrlAuthService {
        /**
         * Static so the test can read the value without a reference to the service instance; every
         * execute call overwrites it.
         */
        static String systemId;

        @Override
        public void execute(UrlAuthRequest urlAuthRequest) {
            systemId = urlAuthRequest.getSystemId();
            if (urlAuthRequest.getUri().equals("/refused")) {
                // The second test expects this code and the key url.refused to come back as the
                // response's code and msg.
                throw new ImtiResponse(ResponseCode.TOKEN_UNAUTHORIZED, "url.refused");
            }
        }
    }

    @Autowired
    private MockMvc mvc;

    private final String token = JWTUtil.createJWT(JWTUtilTest.user());

    private JsonNode call(RequestBuilder request) throws Exception {
        // Only the response body is read and the HTTP status is not checked, so a failure is
        // recognised by the code field in the JSON.
        return new ObjectMapper().readTree(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    private static void assertFailure(JsonNode response, ResponseCode code, String msg) {
        assertEquals(code.intValue(), response.get("code").asInt());
        assertEquals(msg, response.get("msg").asText());
    }

    @Test
    public void tokensAreCheckedAroundControllers() throws Exception {
        // /open answers even with a bad Authorization header, so its token is not checked.
        assertEquals("open", call(get("/open").header("Authorization", "bad")).get("data").asText());
        // With no token the answer is TOKEN_UNAUTHORIZED with token.empty, while a malformed token
        // sent as a request parameter gives TOKEN_INVALID with token.invalid.
        assertFailure(call(get("/user")), ResponseCode.TOKEN_UNAUTHORIZED, "token.empty");
        assertFailure(call(get("/user").param("token", "bad")), ResponseCode.TOKEN_INVALID, "token.invalid");
        // With a valid token in Authorization, the controller sees the user, shown here as u1.
        assertEquals("u1", call(get("/user").header("Authorization", token)).get("data").asText());

        // The token can also travel inside the JSON body, and the response echoes the body's seq
        // field.
        JsonNode response = call(post("/user").contentType(MediaType.APPLICATION_JSON)
                .content("{\"seq\":\"s-1\",\"token\":\"" + token + "\",\"data\":\"x\"}"));
        assertEquals("u1:x", response.get("data").asText());
        assertEquals("s-1", response.get("seq").asText());
        // /anyone answers without any token and reports nobody as the user.
        assertEquals("nobody", call(get("/anyone")).get("data").asText());
    }

    @Test
    public void urlAuthServiceGetsTheSystemIdAndMayRefuse() throws Exception {
        // Here the token is sent in a header named token. The service refuses the path only after
        // it has received the request.
        assertFailure(call(get("/refused").header("token", token)), ResponseCode.TOKEN_UNAUTHORIZED, "url.refused");
        // The system id the service received is test-system.
        assertEquals("test-system", RefusingUrlAuthService.systemId);
    }

    @Test
    public void invalidBodyAnswersBadRequestWithEveryMessage() throws Exception {
        JsonNode response = call(post("/valid").contentType(MediaType.APPLICATION_JSON).content("{\"age\":3}"));
        assertEquals(ResponseCode.BAD_REQUEST.intValue(), response.get("code").asInt());
        // msg joins every validation message with semicolons in no fixed order, so it is split and
        // compared as a set.
        assertThat(Arrays.asList(response.get("msg").asText().split(";")),
                containsInAnyOrder("name is required", "age is too small"));
    }
}
