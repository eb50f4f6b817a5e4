/*
 * Checks the start-up version check and the update flow. When the server's version is newer, the
 * app opens UpdateVersionActivity with the UpdateEntity, and the chosen button asks for
 * UpdateApkService; the tests read that service's notifications and final install intent.
 * ApiServer.publish raises the served version before a MainActivity starts. offer() then rewrites
 * the entity's update_type, so the forced path can be tested although the server offers an
 * ordinary update. The service is built with Robolectric from the intent the button asked for,
 * because under Robolectric starting a service only records the intent.
 */
package com.calnelor.fashionstore.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.MainActivity;
import com.calnelor.fashionstore.activity.UpdateVersionActivity;
import com.calnelor.fashionstore.application.UpdateApkService;
import com.calnelor.fashionstore.entity.UpdateEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48, N07, N08: the version check at start, the update screen, the APK download and its install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void aNewerVersionIsOfferedAtStartThenDownloadedWithItsNotificationsForInstall() throws Exception {
        Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        // With the catalog's own version nothing newer is served, so no activity may be started.
        assertNull("no newer version", shadowOf(Host.app()).getNextStartedActivity());

        // Version code 7 must be newer than the app's, so the next start offers 1.0.5 with these
        // notes.
        ApiServer.publish(7, "1.0.5", "1. 新增会员日");
        Activity update = offer();
        List<String> texts = Host.texts(update.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1. 新增会员日", "版本:1.0.5", "大小:1KB", "立即更新")));

        // The left button starts the download: the screen finishes and asks for the service with
        // fileName "jzt_1.0.5", the name the APK is saved under.
        update.findViewById(R.id.btn_left).performClick();
        assertTrue(update.isFinishing());
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals("jzt_1.0.5", download.getStringExtra("fileName"));

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The server answers under its lock: holding it keeps the download waiting while its
        // progress notification shows.
        synchronized (ApiServer.class) {
            // startCommand(0, 1) passes no flags and start id 1; the download then waits on the
            // server lock, so notification 0 is still the progress one here.
            Robolectric.buildService(UpdateApkService.class, download).create().startCommand(0, 1);
            Notification progress = shadowOf(notifications).getNotification(0);
            Intent reopen = shadowOf(progress.contentIntent).getSavedIntent();
            assertEquals(UpdateVersionActivity.class.getName(), reopen.getComponent().getClassName());
            assertEquals(0x1000, reopen.getIntExtra("type", 0));
        }
        // Once the lock is released, the download finishes and posts notification 1, the install
        // one.
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).getNotification(1) != null));
        Notification install = shadowOf(notifications).getNotification(1);
        Intent view = shadowOf(install.contentIntent).getSavedIntent();
        File apk = new File(Environment.getExternalStorageDirectory(), "jzt_1.0.5.apk");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The install intent views the saved file as an APK, and the file's bytes must equal the
        // test resource /fashionstore.apk.
        assertEquals(apk.getPath(), view.getData().getPath());
        byte[] served = Files.readAllBytes(Paths.get(getClass().getResource("/fashionstore.apk").toURI()));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The finished download must have removed its progress notification.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void aForcedUpdateKeepsOnlyTheMiddleButtonWhileDownloadingThenInstallsAndClosesTheApp() {
        ApiServer.publish(7, "1.0.5", "1. 新增会员日");
        // offer(1) turns the offer into a forced update, which relabels the left and right buttons
        // 确定 and 取消; Host.started.get(0) is the MainActivity that offer() started.
        Activity update = offer(1);
        Activity main = Host.started.get(0).get();
        assertEquals("确定", ((Button) update.findViewById(R.id.btn_left)).getText().toString());
        assertEquals("取消", ((Button) update.findViewById(R.id.btn_right)).getText().toString());

        update.findViewById(R.id.btn_left).performClick();
        // While a forced download runs, only the middle button and the progress layout stay
        // visible.
        assertEquals(View.GONE, update.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.btn_right).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_middle).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_progress_layout).getVisibility());
        Robolectric.buildService(UpdateApkService.class, shadowOf(Host.app()).getNextStartedService()).create().startCommand(0, 1);
        // A forced download must start the install VIEW intent itself and close both the update
        // screen and MainActivity.
        assertTrue(Host.idleUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "jzt_1.0.5.apk").getPath(), view.getData().getPath());
        assertTrue(update.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTheUpdateAsksForANetworkAndAnInterruptedDownloadShowsItsToast() {
        ApiServer.publish(7, "1.0.5", "1. 新增会员日");
        Activity update = offer(1);
        Activity main = Host.started.get(0).get();
        ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the button must only toast, with no service started.
        shadowOf(network).setActiveNetworkInfo(null);
        update.findViewById(R.id.btn_left).performClick();
        assertEquals(Host.app().getString(R.string.network_is_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedService());

        shadowOf(network).setActiveNetworkInfo(online);
        update.findViewById(R.id.btn_left).performClick();
        Intent download = shadowOf(Host.app()).getNextStartedService();
        // The network is dropped again between asking for the service and running it, so the
        // download fails with update_version_false, and both screens must still close.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildService(UpdateApkService.class, download).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(R.string.update_version_false))));
        assertTrue(update.isFinishing());
        assertTrue(main.isFinishing());
    }

    /** Starts the update screen that the version check of a new MainActivity asks for. */
    private static Activity offer() {
        return offer(0);
    }

    /** The same, with the update type the server gave (1 is a forced update). */
    private static Activity offer(int updateType) {
        // The server must offer an ordinary update (type 0) in mode 1; the entity is then
        // rewritten and put back, so the started screen sees the requested type.
        Host.start(new Intent(Host.app(), MainActivity.class));
        Host.idle();
        Intent intent = Host.opens(UpdateVersionActivity.class);
        assertEquals(1, intent.getIntExtra("mode", 0));
        UpdateEntity entity = (UpdateEntity) intent.getSerializableExtra("updateEntity");
        assertEquals(0, entity.getUpdate_type());
        entity.setUpdate_type(updateType);
        intent.putExtra("updateEntity", entity);
        return Host.start(intent);
    }
}
