package com.gallanix.licai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.entry.UserTokenModel;
import com.gallanix.licai.util.ClickFilter;
import com.gallanix.licai.util.GesturePasswordManager;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer;

/**
 * Starts a fresh stand-in API server for each test and points the app at it through its own
 * settings (test environment, API root = the server, picture domain = the server's pictures).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Static state of the app outlives a test under Robolectric; each test starts afresh.
        reset(UserPreferences.class, "instance", null);
        reset(StringUtils.class, "lastToastTime", 0L);
        reset(ClickFilter.class, "lastClickTime", 0L);
        server = StandInServer.start(0);
        UserPreferences.getInstance().setEnvironment(false);
        UserPreferences.getInstance().setApiRoot(false, server.url());
        // The picture domain that collateral photos load from (UserPreferences.getPicDomain).
        RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE).edit()
                .putString("pic_domain", server.url() + "/img").commit();
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in as the app's password login does (RSA-encrypted password to sPathUserToken) and
     * stores the login, for tests whose job starts logged in. Returns the server's user details.
     */
    protected UserTokenModel.UservoBean login(String mobile, String password) throws Exception {
        final GesturePasswordManager store = AppController.getInstance().getUserStore();
        store.ensurePublicKey();
        waitFor(() -> !UserPreferences.getInstance().getPublicKey().isEmpty());
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobile", mobile);
        params.put("loginPwd", store.encryptWithTimestamp(password));
        final String[] reply = new String[1];
        NetworkClient.getInstance().postParams(ApiEndpoints.sPathUserToken, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                reply[0] = response;
            }
        });
        waitFor(() -> reply[0] != null);
        UserTokenModel.UservoBean user = JSON.parseObject(reply[0], UserTokenModel.class).getUservo();
        UserPreferences.getInstance().saveLoginInfo(mobile, user.getToken(), user.getUserId(),
                user.isExistBank(), user.isExistPassword());
        return user;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
