/*
 * Checks how VolleyUtil uses the "server" preference. Each test starts a local server whose echo
 * handler answers with the request's n parameter. The test then sends "n=7" through
 * VolleyUtil.getFromService and idles the main looper until the callback sets the answer or ten
 * seconds pass. An answer of "7" proves the request reached this server with its query intact.
 */
package cn.renrevik.easyencryption.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

/**
 * The setting "server" takes the place of scheme://host:port in the app's requests; empty, the URL
 * is called as written.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port. url() reports the address actually bound, and
        // both tests build on it.
        server = LocalServer.start(0);
        server.register("/api/Echo", new LocalServer.Handler() {
            @Override
            public Object handle(LocalServer.Request request) {
                return LocalServer.ok(request.p("n"));
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The answer's resultObj, or "error" when the request failed. */
    private String call(String url) throws InterruptedException {
        // A one-element array lets the anonymous callback store the answer. The null element marks
        // that no callback has run yet.
        final String[] answer = {null};
        new VolleyUtil(app, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                answer[0] = jsonObject.optString("resultObj");
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                answer[0] = "error";
            }
        }).getFromService("n=7", url, null, null, false, false);
        // Volley hands its callbacks to the main thread, which under Robolectric only runs when
        // its looper is idled. If the deadline passes, null is returned and the test's
        // assertEquals fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer[0];
    }

    @Test
    public void settingReplacesTheHostOfTheUrl() throws Exception {
        SharedPreferenceUtil.setSharedPreference(app, "server", server.url());
        // nothing listens on port 1: only the replaced host answers
        assertEquals("7", call("http://127.0.0.1:1/api/Echo"));
    }

    @Test
    public void emptySettingLeavesTheUrl() throws Exception {
        SharedPreferenceUtil.setSharedPreference(app, "server", "");
        // The URL here already names the local server, so "7" arrives only if an empty setting
        // leaves the URL unchanged.
        assertEquals("7", call(server.url() + "/api/Echo"));
    }
}
