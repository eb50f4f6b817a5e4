/*
 * Checks session upkeep against ApiServer in several ways. Menus fetched online are written under
 * the cache directory and shown again when the network is gone. A login replaces a stale stored
 * token, and a 401 clears the user. An unreachable base URL gives the network toast, and a
 * cancelled request reaches no listener. Server state changes only through ApiServer's test-side
 * calls, and the one test that swaps the base URL puts it back.
 */
package com.calnelor.fashionstore.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.Categorys;
import com.calnelor.fashionstore.retrofit.ResponseListener;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N09 (the cache tasks as the main tabs use them) and N10 (session upkeep in RetroFitUtil). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void theMenusCachedOnlineShowOnAnOfflineStart() {
        Host.start(new Intent(Host.app(), MainActivity.class));
        // The menu cache keeps one file per menu type under request/appmenu; the wait ends once
        // both the index and custom_video menus have been written.
        File requests = new File(Host.app().getCacheDir(), "request/appmenu");
        assertTrue(Host.idleUntil(() -> new File(requests, "listindex").exists() && new File(requests, "listcustom_video").exists()));

        ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline, so the next MainActivity
        // must show the menus from that cache and toast network_is_unavailable.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Host.start(new Intent(Host.app(), MainActivity.class));
        // The wait's result is not asserted; the assertion after it reports the texts actually
        // shown.
        Host.idleUntil(() -> Host.texts(offline.getWindow().getDecorView()).containsAll(Arrays.asList("新品上架", "设计师精选", "红人")));
        List<String> texts = Host.texts(offline.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新品上架", "设计师精选", "红人")));
        assertEquals(Host.app().getString(R.string.network_is_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRepliesTokenReplacesTheStoredOneAndA401ClearsTheUserWithItsMessage() {
        ApiServer.createUser("13800000003", "Cai", "abc123");
        // A stale token stored before login lets the test prove that the login reply's token
        // replaces it.
        UserInfoUtil.putUserToken(Host.app(), "stale");
        Activity login = Host.start(new Intent(Host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_uname)).setText("13800000003");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.checkbox_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Host.idle();
        String token = UserInfoUtil.getUserToken(Host.app());
        assertNotEquals("stale", token);
        assertTrue(UserInfoUtil.isLogin(Host.app()));

        // ApiServer.reset forgets every token, so the stored one becomes unknown and the next
        // request that needs the user gets a 401 with the message the toast must show.
        ApiServer.reset();
        // Position 4 opens MainActivity on a tab whose loading needs the signed-in user.
        Intent me = new Intent(Host.app(), MainActivity.class).putExtra("position", 4);
        Host.start(me);
        Host.idle();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoUtil.isLogin(Host.app()));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkToast() {
        String api = System.getProperty(ApiServer.PROPERTY);
        // Port 9 on loopback is not expected to answer, so the requests fail to connect; the
        // finally block puts the base URL back for later tests.
        System.setProperty(ApiServer.PROPERTY, "http://127.0.0.1:9/");
        try {
            Host.start(new Intent(Host.app(), MainActivity.class));
            Host.idle();
            assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(ApiServer.PROPERTY, api);
        }
    }

    @Test
    public void aRequestCancelledOnItsWayReachesNoListenerAndShowsNoToast() {
        // held makes the server park every appmenu/list request until it is cleared, so the cancel
        // below lands while the call is still waiting.
        ApiServer.held = "appmenu/list";
        boolean[] answered = {false};
        RetroFitUtil<Categorys> request = new RetroFitUtil<>(Host.app(), RetroFactory.getIstance().getService().getMenuList("index"));
        request.request(new ResponseListener<Categorys>() {
            public void onSuccess(Categorys data) {
                answered[0] = true;
            }

            public void onFail(int code) {
                answered[0] = true;
            }
        });
        request.cancel();
        // Clearing held releases the parked server thread; after idling, neither callback may have
        // run and no toast may have appeared.
        ApiServer.held = null;
        Host.idle();
        assertFalse(answered[0]);
        assertNull(ShadowToast.getLatestToast());
    }
}
