/*
 * Checks NetApi requests against the test server. post parses the result by the listener's generic
 * type: String, JSONObject, Version or List<Notice>. A refused login reaches onError with the
 * server's msg and shows the same text as a toast. A heartbeat for an account that is not banned
 * leaves the login in place.
 */
package com.zenlavik.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavik.sdk.SdkTestBase;
import com.zenlavik.sdk.net.io.Notice;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.net.io.Version;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetTest extends SdkTestBase {

    @Test
    public void postParsesTheResultByTheListenersType() throws Exception {
        server.addNotice("公告一", "内容一");
        server.setVersion(300);
        // All four requests go out before one wait, and each listener stores its result in its own
        // slot.
        Object[] results = new Object[4];
        NetApi.post(activity, "cust/generateAccount", null, new NetApi.OnResponseListener<String>() {
            public void onSuccess(String result) { results[0] = result; }
        });
        NetApi.post(activity, "game/splashScreen", new JSONObject(), new NetApi.OnResponseListener<JSONObject>() {
            public void onSuccess(JSONObject result) { results[1] = result; }
        });
        NetApi.post(activity, "game/getSdkVersion", null, new NetApi.OnResponseListener<Version>() {
            public void onSuccess(Version result) { results[2] = result; }
        });
        NetApi.post(activity, "game/getSdkNotice", null, new NetApi.OnResponseListener<List<Notice>>() {
            public void onSuccess(List<Notice> result) { results[3] = result; }
        });
        awaitNetwork();
        assertTrue(unfinished().isEmpty());
        // The stub's cust/generateAccount answers "zl" plus six digits.
        assertTrue(((String) results[0]).startsWith("zl"));
        assertEquals(3, ((JSONObject) results[1]).getInt("duration"));
        assertEquals(300, ((Version) results[2]).getVersion());
        assertEquals("内容一", ((List<Notice>) results[3]).get(0).getContent());
    }

    @Test
    public void refusedRequestGivesOnErrorAndToast() {
        server.addAccount("player1", "secret1", null);
        List<String> errors = new ArrayList<>();
        // The wrong password makes the stub answer status 1 with 账号或密码错误. That msg becomes the
        // onError exception message and is also the toast.
        NetApi.login(activity, "player1", "wrong1", "1001", new NetApi.OnResponseListener<UserModel>() {
            public void onSuccess(UserModel result) { errors.add("success"); }
            public void onError(Throwable ex, boolean isOnCallback) { errors.add(ex.getMessage()); }
        });
        awaitNetwork();
        assertEquals(Arrays.asList("账号或密码错误"), errors);
        assertEquals("账号或密码错误", toast());
    }

    @Test
    public void heartbeatOfAnUnbannedUserKeepsTheSession() {
        server.addAccount("player1", "secret1", "13800000001");
        loginAs("player1", "secret1");
        // For an account that is not banned, the stub's game/userCount answers "0". After the beat
        // the user is still logged in and the last event is still the login from loginAs.
        new BeatManager(activity, 1000).sendHeartBeat();
        awaitNetwork();
        assertTrue(UserModel.isLogin());
        assertTrue(events.get(events.size() - 1).startsWith("login:"));
    }
}
