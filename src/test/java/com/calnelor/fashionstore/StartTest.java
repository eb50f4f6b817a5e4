/*
 * Robolectric smoke tests of start-up. The first test checks that the app object is
 * FashionStoreApplication and that its push agent has a message handler, a notification-click
 * handler and a register callback set. The second test follows the launcher intent to MainActivity
 * and looks for the five bottom tab labels among its buttons. Host.reset runs before each test.
 */
package com.calnelor.fashionstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.application.FashionStoreApplication;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fashionstore.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void theManifestsApplicationStartsThroughTheStandIns() {
        assertTrue(Host.app() instanceof FashionStoreApplication);
        PushAgent push = PushAgent.getInstance(Host.app());
        assertNotNull(push.getMessageHandler());
        assertNotNull(push.getNotificationClickHandler());
        assertNotNull(push.getRegisterCallback());
    }

    @Test
    public void theLauncherReachesMainActivityWithItsFiveTabs() {
        // The intent comes from the package manager, so the test starts whatever activity the
        // manifest declares as launcher.
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Host.follow(Host.start(launcher));
        assertTrue(activity instanceof MainActivity);
        List<String> tabs = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), tabs);
        // containsAll lets other buttons exist and ignores order. On failure, the message lists
        // every label that was found.
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("首页", "视频", "分类", "购物袋", "我的")));
    }

    /**
     * Depth-first walk that records the text of every Button and recurses through each ViewGroup's
     * children.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
