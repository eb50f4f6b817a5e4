/*
 * Robolectric tests of start-up and the main screen: the splash launch and a second launch, the
 * board linearlayout_main_board whose children are tapped by index 0 to 4, and the login required
 * for the me tab. Also covered are logout from settings, refresh on tapping the current tab,
 * exiting with a double back press, and the Weibo share callback page. Screens are reached through
 * Host.start and Host.follow and checked through Robolectric shadows: started intents, results,
 * toasts, dialogs and the main looper's clock. tab and pager read the board and the id_viewpager
 * position.
 */
package com.calnelor.fashionstore.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.WBShareActivity.WBShareActivity;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.SettingActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.fragment.ShopCarFragment;
import com.calnelor.fashionstore.view.MaterialHeader.MaterialHeader;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 and J02 (start and the main tabs), N02 and N11 (push alias and the logout event), N13. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void theSplashWaitsHalfASecondAndASecondLaunchOnlyBringsTheAppForward() {
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity splash = Host.start(launcher);
        // Nothing may be started before the splash's wait ends; 400 ms is short of it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        Activity main = Host.follow(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
        Host.started.get(0).pause().stop().destroy();

        Activity again = Host.start(launcher);
        Host.idle();
        // A second launch finishes at once and starts nothing, while the existing main screen
        // stays open.
        assertTrue(again.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theMeTabAsksForALoginThenOpensAndTheLogoutEventTurnsBackToHome() {
        ApiServer.createUser("13800000001", "Amy", "abc123");
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        // With no login, tab 4 asks for LoginActivity with request code 101, and the pager stays
        // on page 0.
        tab(main, 4).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(101, asked.requestCode);
        assertEquals(0, pager(main).getCurrentItem());

        Activity login = Host.start(asked.intent);
        ((EditText) login.findViewById(R.id.et_uname)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        // The protocol checkbox is ticked before login is pressed.
        login.findViewById(R.id.checkbox_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Host.idle();
        assertTrue(login.isFinishing());
        // The login screen's own result code is delivered back to the main screen.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        Host.idle();
        assertEquals(4, pager(main).getCurrentItem());
        assertTrue(tab(main, 4).isSelected());
        String uid = UserInfoUtil.getUid();
        assertFalse(uid.isEmpty());
        // After login, the user's uid is the only push alias of type YokaUID.
        assertEquals(Collections.singleton(uid), PushAgent.getInstance(Host.app()).getAliases("YokaUID"));

        main.findViewById(R.id.setting_icon).performClick();
        Activity settings = Host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.btn_out).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.ok).performClick();
        // These two checks run without idling, so the switch to page 0 and the removal of the
        // alias happen as soon as logout is confirmed.
        assertEquals(0, pager(main).getCurrentItem());
        assertTrue(PushAgent.getInstance(Host.app()).getAliases("YokaUID").isEmpty());
        assertTrue(Host.idleUntil(() -> settings.findViewById(R.id.btn_out).getVisibility() == View.GONE));
        assertFalse(UserInfoUtil.isLogin(Host.app()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void tappingTheCurrentTabRefreshesAtTheTopAndBackTwiceLeaves() {
        MainActivity main = Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        View header = Host.first(main.getSupportFragmentManager().getFragments().get(0).getView(), MaterialHeader.class);
        tab(main, 0).performClick(); // from the first tap on
        // Running only the first posted task shows the refresh header VISIBLE before the full idle
        // hides it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, header.getVisibility());
        Host.idle();
        assertEquals(View.GONE, header.getVisibility());

        // the bag, opened by a login, is the tab that a tap reaches
        tab(main, 2).performClick();
        // Tab 3 needs a login, which the test answers with Host.login and result code 1001.
        tab(main, 3).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        Host.login("13800000001", "Amy");
        shadowOf(main).receiveResult(login, 1001, null);
        Host.idle();
        View bag = Host.first(Host.fragment(main.getSupportFragmentManager(), ShopCarFragment.class).getView(), MaterialHeader.class);
        // Tapping the bag tab again refreshes it the same way the home tab did.
        tab(main, 3).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, bag.getVisibility());
        Host.idle();

        String hint = main.getString(R.string.exit_app_hint);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the exit hint toast.
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press straight after finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theWeiboShareCallbackPageOpensAndCloses() {
        Activity page = Host.start(new Intent(Host.app(), WBShareActivity.class));
        // The share callback page finishes as soon as it starts.
        assertTrue(page.isFinishing());
    }

    private static View tab(Activity main, int i) {
        // Tab i is the board's child at index i.
        return ((LinearLayout) main.findViewById(R.id.linearlayout_main_board)).getChildAt(i);
    }

    private static ViewPager pager(Activity main) {
        return (ViewPager) main.findViewById(R.id.id_viewpager);
    }
}
