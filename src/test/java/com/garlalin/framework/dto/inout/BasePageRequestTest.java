/*
 * Checks that a paging request binds start, limit, seq, token and typed data from JSON, and that
 * its setters return the request so calls can be chained.
 */
package com.garlalin.framework.dto.inout;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.Test;

public class BasePageRequestTest {

    @Test
    public void readFromJsonIgnoringUnknownFields() throws Exception {
        // The extra field matches no property, and a plain ObjectMapper fails on unknown fields by
        // default, so this read passes only if the class itself ignores them.
        BasePageRequest<Map<String, String>> request = new ObjectMapper().readValue(
                "{\"start\":2,\"limit\":20,\"seq\":\"s1\",\"token\":\"t1\",\"data\":{\"k\":\"v\"},\"extra\":1}",
                new TypeReference<BasePageRequest<Map<String, String>>>() { });
        assertEquals(2, request.getStart());
        assertEquals(20, request.getLimit());
        assertEquals("s1", request.getSeq());
        assertEquals("t1", request.getToken());
        assertEquals("v", request.getData().get("k"));

        // Each setter returns the same request, so one object carries the whole chain.
        BasePageRequest<String> chained = new BasePageRequest<String>().setStart(3).setLimit(4);
        chained.setSeq("s2").setToken("t2");
        assertEquals(3, chained.getStart());
        assertEquals("t2", chained.getToken());
    }
}
