/*
 * Posts a two-field parameter map to the financing-home endpoint through the shared NetworkClient,
 * then checks both the wire encoding and the decoded body. The anonymous GzipResponseCallback
 * overrides parseBody only to record the Content-Encoding header before the superclass decodes the
 * body. handleResponse stores the decoded text, and the test polls for that text before asserting.
 */
package com.gallanix.licai;

import static org.junit.Assert.assertEquals;

import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;

import org.junit.Test;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public class NetworkClientTest extends AppTestCase {

    /** The client asks for gzip, so the server's reply comes gzipped and the callback gunzips it. */
    @Test
    public void requestReachesServerAndAnswerComesBackGunzipped() throws Exception {
        // One-element arrays act as final holders, so the anonymous callback can write values the
        // test body reads afterwards.
        final String[] encoding = new String[1];
        final String[] reply = new String[1];
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("position", "APP_HOME");
        params.put("limit", "2");
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/financing_home.htm", params,
                new GzipResponseCallback() {
                    @Override
                    public String parseBody(Response response, int id) throws Exception {
                        encoding[0] = response.header("Content-Encoding");
                        return super.parseBody(response, id);
                    }

                    @Override
                    public void handleResponse(String response, int id) {
                        reply[0] = response;
                    }
                });
        // Only handleResponse fills reply, so this is the completion signal. The "2" sent as limit
        // is what the data-array size check below relies on.
        waitFor(() -> reply[0] != null);
        assertEquals("gzip", encoding[0]);
        assertEquals(2, com.alibaba.fastjson.JSON.parseObject(reply[0]).getJSONArray("data").size());
    }
}
