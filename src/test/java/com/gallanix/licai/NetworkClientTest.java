package com.gallanix.licai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.util.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class NetworkClientTest extends AppTestCase {
    private final String[] reply = new String[1];
    private final boolean[] notLogin = new boolean[1];
    private final Exception[] error = new Exception[1];

    private final GzipResponseCallback callback = new GzipResponseCallback() {
        @Override
        public void handleResponse(String response, int id) {
            super.handleResponse(response, id);
            reply[0] = response;
        }

        @Override
        public void onNotLogin() {
            notLogin[0] = true;
        }

        @Override
        public void handleError(Call call, Exception e, int id) {
            super.handleError(call, e, id);
            error[0] = e;
        }
    };

    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return reply[0] != null || error[0] != null;
        }
    };

    @Test
    public void requestReachesServerAndAnswerComesBackGunzipped() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("position", "APP_HOME");
        params.put("limit", "2");
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/financing_home.htm", params, callback);
        waitFor(answered);
        assertEquals(2, com.alibaba.fastjson.JSON.parseObject(reply[0]).getJSONArray("data").size());
    }

    @Test
    public void notLoginAnswerClearsStoredLogin() throws Exception {
        UserPreferences.getInstance().saveLoginInfo("13800138000", "stale-token", "10001", true, true);
        NetworkClient.getInstance().postParamsWithTag(this, "/lxj_api/user_info.htm",
                new ConcurrentHashMap<String, String>(), callback);
        waitFor(answered);
        assertTrue(notLogin[0]);
        assertEquals("", UserPreferences.getInstance().getToken());
        assertEquals("", UserPreferences.getInstance().getUserMobile());
    }

    @Test
    public void failedRequestReachesHandleErrorAndToasts() throws Exception {
        server.stop();
        NetworkClient.getInstance().postParams("/lxj_api/financing_home.htm",
                new ConcurrentHashMap<String, String>(), callback);
        waitFor(answered);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error),
                ShadowToast.getTextOfLatestToast());
    }
}
