package com.solnelix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnelix.android.entity.StringResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.UrlUtil;

import org.junit.Test;

import java.util.LinkedHashMap;

import stubserver.StubServer;

/** What goes over the wire: query building, JSON parsing of answers, DES-encrypted text. */
public class WireRulesTest {

    @Test
    public void jsonerGivesNullForBadOrMissingJson() {
        assertNull(Jsoner.parseObjectAgency("{not json", StringResult.class));
        assertNull(Jsoner.parseObjectAgency(null, StringResult.class));
        assertEquals("0005", Jsoner.parseObjectAgency(
                "{\"success\":false,\"message\":\"m\",\"results\":\"0005\"}", StringResult.class).getResults());
    }

    @Test
    public void buildUrlJoinsEncodesAndSkipsNulls() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("gender", null);
        params.put("p", "1");
        assertEquals("getUsersV2?name=a+b%26c&p=1", UrlUtil.buildUrl("getUsersV2?", params));
        assertEquals("loginV2?username=u&name=a+b%26c&p=1", UrlUtil.buildUrl("loginV2?username=u", params));
    }

    @Test
    public void desTextIsReadByTheServer() throws Exception {
        String text = "你好, note #1";
        assertEquals(text, StubServer.decrypt(DES.encryptDES(text, AppService.AES_KEY)));
    }
}
