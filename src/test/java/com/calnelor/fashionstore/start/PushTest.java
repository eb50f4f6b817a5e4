/*
 * Exercises the app's push paths by calling the PushAgent's callback and handlers directly instead
 * of receiving real pushes: the register callback binds an alias, the message handler builds
 * notifications, and the click handler opens a screen chosen by the message's pType extra, with
 * pData passed along. When the app has running activities, a click starts the target screen at
 * once. After popAllActivity, a click starts WelcomeActivity flagged "frompush", which opens
 * MainActivity and then the target over it. The TARGETS rows feed both click tests, and check()
 * compares each started Intent with one row.
 */
package com.calnelor.fashionstore.start;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.ActivityManager;
import com.calnelor.fashionstore.activity.DesignerInfoActivity;
import com.calnelor.fashionstore.activity.DesignerListActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.OrderInfoActivity;
import com.calnelor.fashionstore.activity.ProductAndArticleInfoActivity;
import com.calnelor.fashionstore.activity.ProductListActivity;
import com.calnelor.fashionstore.activity.PushActivity;
import com.calnelor.fashionstore.activity.WelcomeActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.fragment.VideosFragment;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitRequestEngine;
import com.calnelor.fashionstore.view.EnhanceTabLayout;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N02 to N06: push registration, push messages and their clicks, the vendor channel, deep links; the message requests. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** pType, the screen it opens, and the extra that carries pData ("type" is the page type). */
    private static final Object[][] TARGETS = {
            {1, OrderInfoActivity.class, "order"},
            {2, ProductAndArticleInfoActivity.class, "url", 1},
            {3, ProductAndArticleInfoActivity.class, "url", 4},
            {4, ProductAndArticleInfoActivity.class, "url", 3},
            {5, DesignerInfoActivity.class, "designer_id"},
            {6, MainActivity.class, null},
            {7, ProductListActivity.class, "product_block_id"},
            {8, DesignerListActivity.class, null},
    };

    /**
     * The agent for Host.app(), fetched again in setUp for each test; its register callback,
     * message handler and click handler are what the tests drive.
     */
    private PushAgent push;

    @Before
    public void setUp() {
        Host.reset();
        push = PushAgent.getInstance(Host.app());
    }

    @Test
    public void theRegistrationBindsTheStoredUsersAliasAndAMessageBecomesANotification() {
        // Idling first lets the start-up work run, so the empty alias set shows that no alias is
        // bound before a registration has succeeded.
        Host.idle();
        assertTrue(push.getAliases("YokaUID").isEmpty());
        assertFalse("the device token stays off the clipboard",
                ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        Host.login("13800000002", "Bea");
        // The alias must be the stored user's id, so the id is set before the registration success
        // fires; afterwards the "YokaUID" aliases must be exactly {"42"}.
        UserInfoUtil.getUserInfo(Host.app()).setId("42");
        push.getRegisterCallback().onSuccess("device-token");
        Host.idle();
        assertEquals(Collections.singleton("42"), push.getAliases("YokaUID"));

        // A message without extras, carrying only the texts that the notification must copy into
        // its title, text and ticker.
        UMessage msg = message(null, null);
        msg.title = "上新";
        msg.text = "春季新品已上架";
        msg.ticker = "上新了";
        // With builder_id as a new UMessage leaves it, the app must build its own notification
        // with the ic_notify_icon small icon.
        Notification own = push.getMessageHandler().getNotification(Host.app(), msg);
        assertEquals("上新", own.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("春季新品已上架", own.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("上新了", own.tickerText.toString());
        assertEquals(R.drawable.ic_notify_icon, own.getSmallIcon().getResId());
        // Another builder_id, here 1, still keeps the title, but the test expects the launcher
        // icon instead.
        msg.builder_id = 1;
        Notification other = push.getMessageHandler().getNotification(Host.app(), msg);
        assertEquals("上新", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_launcher, other.getSmallIcon().getResId()); // the app's icon
    }

    @Test
    public void aClickWhileTheAppRunsOpensTheScreenOfItsType() {
        // A started MainActivity makes each click take the running-app path, so each target opens
        // directly without the splash.
        Host.start(new Intent(Host.app(), MainActivity.class));
        for (Object[] target : TARGETS) {
            // Every row is clicked with pData "7", which check() expects back in the row's extra;
            // getNextStartedActivity consumes the intent, so each pass reads only the one its own
            // click started.
            click(message(String.valueOf(target[0]), "7"));
            check(shadowOf(Host.app()).getNextStartedActivity(), target);
        }
        // An unknown pType ("9") and a message with no extras both fall back to opening
        // MainActivity.
        click(message("9", "7"));
        Host.opens(MainActivity.class);
        click(message(null, null));
        Host.opens(MainActivity.class);
    }

    @Test
    public void aVideosPushOpensMainOnTheVideosTabWhichLoads() {
        Host.start(new Intent(Host.app(), MainActivity.class));
        // pType 6 with an empty pData; check() for that row expects a MainActivity intent with
        // position 1.
        click(message("6", ""));
        // Starting the intent that the click asked for makes a new MainActivity, whose pager must
        // sit on page 1, the videos tab.
        MainActivity main = Host.start(Host.opens(MainActivity.class));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        VideosFragment videos = Host.fragment(main.getSupportFragmentManager(), VideosFragment.class);
        TabLayout tabs = ((EnhanceTabLayout) videos.getView().findViewById(R.id.enhance_tab_layout)).getTabLayout();
        assertTrue(Host.idleUntil(() -> tabs.getTabCount() == 3)); // the server's menu
    }

    @Test
    public void aClickWhenTheAppIsClosedGoesThroughTheSplashToTheScreenOverMain() {
        for (Object[] target : TARGETS) {
            // Emptying the ActivityManager stack makes the click treat the app as closed, so it
            // must start WelcomeActivity instead of the target.
            ActivityManager.getActivityManagerInstance().popAllActivity();
            click(message(String.valueOf(target[0]), "7"));
            Intent welcome = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            assertTrue(welcome.getBooleanExtra("frompush", false));
            Host.start(welcome);
            Host.idle(300);
            // After the splash has run, Host.asked() holds the intents it requested. The first
            // must be MainActivity and the last must be the row's target, which is how "over main"
            // is checked.
            List<Intent> asked = Host.asked();
            check(asked.get(asked.size() - 1), target);
            assertEquals(MainActivity.class.getName(), asked.get(0).getComponent().getClassName());
        }

        ActivityManager.getActivityManagerInstance().popAllActivity();
        // Designer "1" is followed through the splash to a real DesignerInfoActivity, which must
        // show that designer's name from the server's data, with MainActivity the activity started
        // just before it.
        click(message("5", "1"));
        Activity designer = Host.follow(Host.start(shadowOf(Host.app()).getNextStartedActivity()));
        assertTrue(designer instanceof DesignerInfoActivity);
        assertTrue(Host.started.get(Host.started.size() - 2).get() instanceof MainActivity);
        assertTrue(Host.texts(designer.getWindow().getDecorView()).toString(), Host.texts(designer.getWindow().getDecorView()).contains("林夏"));
    }

    @Test
    public void aVendorChannelPushOpensTheAppThroughTheSplash() {
        Intent vendor = new Intent(Host.app(), PushActivity.class);
        // The "body" extra holds the message JSON, whose extra block carries pType 8 and an empty
        // pData, as the vendor channel delivers it.
        vendor.putExtra("body", "{\"body\":{\"title\":\"设计师\"},\"extra\":{\"pType\":\"8\",\"pData\":\"\"}}");
        Activity trampoline = Host.start(vendor);
        // The trampoline finishes at once and hands pType on to WelcomeActivity, along with the
        // "frompush" flag.
        assertTrue(trampoline.isFinishing());
        Intent welcome = shadowOf(Host.app()).getNextStartedActivity();
        assertTrue(welcome.getBooleanExtra("frompush", false));
        assertEquals("8", welcome.getStringExtra("pType"));
        // Following the splash must end on the designer list, with MainActivity the activity
        // started just before it.
        Activity list = Host.follow(Host.start(welcome));
        assertTrue(list instanceof DesignerListActivity);
        assertTrue(Host.started.get(Host.started.size() - 2).get() instanceof MainActivity);
    }

    @Test
    public void aDeepLinkOpensThePageOfItsStattypeOverMain() {
        String url = System.getProperty("fashionstore.api") + "h5/detail.html?id=1";
        // Each pair is the stattype sent and the page type expected. For example, stattype=2 must
        // open the page with type 3, while a missing or non-numeric stattype gives type 1.
        int[][] types = {{1, 1}, {2, 3}, {3, 4}, {4, 2}, {0, 1}, {-1, 1}}; // 0: none given, -1: not a number
        for (int[] type : types) {
            // Builds "stattype=N&", or "stattype=news&" for -1, or nothing for 0, ahead of the url
            // parameter.
            String stattype = type[0] == 0 ? "" : "stattype=" + (type[0] < 0 ? "news" : type[0]) + "&";
            // The page URL is encoded so that its own "?id=1" stays inside the url parameter; the
            // page must receive it decoded, equal to url.
            Uri link = Uri.parse("fashionstore://open?" + stattype + "url=" + Uri.encode(url));
            Activity welcome = Host.start(new Intent(Intent.ACTION_VIEW, link));
            assertTrue(welcome instanceof WelcomeActivity);
            Host.idle(300);
            List<Intent> asked = Host.asked();
            assertEquals(MainActivity.class.getName(), asked.get(0).getComponent().getClassName());
            Intent page = asked.get(1);
            assertEquals(ProductAndArticleInfoActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(url, page.getStringExtra("url"));
            assertEquals(type[1], page.getIntExtra("type", 0));
            // The splash must finish itself after asking for MainActivity and the page.
            assertTrue(welcome.isFinishing());
        }
    }

    @Test
    public void theMessageListAndAMessagesDetailAreFetchedWithTheUsersToken() throws Exception {
        String token = Host.login("13800000004", "Dai");
        RetroFitRequestEngine api = RetroFactory.getIstance().getService();
        // Both answers must be empty lists. A token that the server rejects gives a non-2xx reply,
        // whose Retrofit body() is null, so these checks also fail on a bad token.
        assertTrue(api.getMessageList("1", token).execute().body().getData().isEmpty());
        assertTrue(api.getMessageDetail("1", token, "2", "0", "3").execute().body().getData().isEmpty());
    }

    private static UMessage message(String pType, String pData) {
        UMessage msg = new UMessage();
        // Without a pType no extras are set at all, giving the message that must fall back to
        // MainActivity; pData is stored only alongside a pType.
        if (pType != null) {
            msg.extra.put("pType", pType);
            msg.extra.put("pData", pData);
        }
        return msg;
    }

    private void click(UMessage msg) {
        push.getNotificationClickHandler().dealWithCustomAction(Host.app(), msg);
    }

    /**
     * Checks an intent against a TARGETS row {pType, screen, extra holding pData or null, optional
     * page "type"}. For example, {2, ProductAndArticleInfoActivity, "url", 1} needs url "7" and
     * type 1.
     */
    private static void check(Intent intent, Object[] target) {
        assertEquals(((Class<?>) target[1]).getName(), intent.getComponent().getClassName());
        if (target[2] != null) {
            assertEquals("7", intent.getStringExtra((String) target[2]));
        }
        if (target.length > 3) {
            assertEquals(target[3], intent.getIntExtra("type", 0));
        }
        // Only pType 6 also needs position 1, the tab that MainActivity opens on; equals(6)
        // compares the boxed Integer.
        if (target[0].equals(6)) {
            assertEquals(1, intent.getIntExtra("position", 0));
        }
    }
}
