/*
 * Drives the Me tab, profile editing, account security, password and phone changes, logout, cache
 * clearing and the about screen through Robolectric against the local API server. Each test logs a
 * user in through Host and seeds server state with the app's own client from Steps.api(). It opens
 * screens with Steps.open, or follows the intent the last screen started with Steps.next, then
 * checks views, toasts and the server's state. Dialogs are answered through ShadowAlertDialog.
 * Permission prompts are answered by calling onRequestPermissionsResult directly, and picker,
 * camera and crop screens by handing results back with receiveResult.
 */
package com.calnelor.fashionstore.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.*;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.BindInfo;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.fragment.MeFragment;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.calnelor.fashionstore.account.Steps.*;
import static fashionstore.host.Host.back;
import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.text;
import static fashionstore.host.Host.toast;
import static fashionstore.host.Host.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, the profile, account security and the settings (J08-J17). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Each Me tab entry, the screen it opens and the order list position it asks for. */
    private static final Object[][] ENTRIES = {
            {R.id.text_all_order_textview, OrderListActivity.class, 0}, {R.id.daizhifu_layout, OrderListActivity.class, 1},
            {R.id.daifahuo_layout, OrderListActivity.class, 3}, {R.id.daishouhuo_layout, OrderListActivity.class, 4},
            {R.id.daipingjia_textview, OrderListActivity.class, 5},
            {R.id.shouhou_layout, OrderAfterServiceListActivity.class, -1}, {R.id.text_address_textview, MyAddressActivity.class, -1},
            {R.id.text_shoucang_textview, CollectionListActivity.class, -1}, {R.id.user_header, EditMainInfoActivity.class, -1},
            {R.id.userinfotext, EditMainInfoActivity.class, -1}, {R.id.username, EditMainInfoActivity.class, -1},
            {R.id.setting_icon, SettingActivity.class, -1}};

    @Before
    public void setUp() {
        // Runs before every test. The Me tab test below expects the logged-out name at first, so
        // it relies on this reset leaving no user from a previous test.
        Host.reset();
    }

    /** The Me tab's view, with MainActivity opened on it. */
    private static View meTab() {
        // Position 4 is the Me tab's page of the view pager; the logout test swipes back to page 4
        // to reach the same tab.
        MainActivity main = open(intent(MainActivity.class).putExtra("position", 4));
        // The fragment is looked up in the activity's own fragment manager, so a null result means
        // the Me tab was never attached, and the assertion reports that before getView is called.
        MeFragment me = Host.fragment(main.getSupportFragmentManager(), MeFragment.class);
        assertNotNull("no Me tab", me);
        return me.getView();
    }

    /** An order for one piece of the sku, placed and unpaid. */
    private static String order(String token, String addressId, String sku) throws IOException {
        // For sku "101" the form field is "sku_items[101][amount]" with value "1", one piece.
        // getOrder only creates the order and returns its number; SubmitOrder with the address
        // places it, and its response is not checked.
        String no = api().getOrder(token, Collections.singletonMap("sku_items[" + sku + "][amount]", "1"), "products")
                .execute().body().getData().getOrder_no();
        api().SubmitOrder(token, no, addressId).execute();
        return no;
    }

    @Test
    public void theMeTabShowsTheUserAndTheOrderBadges() throws IOException {
        String token = Host.login("13900000010", "小红");
        String address = api().AddAddress(token, "北京市", "北京市", "朝阳区", "建国路1号", "小红", "13900000010", "1")
                .execute().body().getData().getId();
        // Worked badges: orders 101 and 102 stay unpaid (2), 201 is paid only (1), and 301 is paid
        // then shipped (1). These give the expected counts "2", "1", "1".
        order(token, address, "101");
        order(token, address, "102");
        ApiServer.markPaid(order(token, address, "201"), "alipay");
        String shipped = order(token, address, "301");
        // Paying must come before shipping, so that order 301 counts under the shipped badge and
        // not under the paid one.
        ApiServer.markPaid(shipped, "wechat");
        ApiServer.markShipped(shipped, "顺丰速运", "SF100");

        View me = meTab();
        assertEquals("小红", ((TextView) me.findViewById(R.id.username)).getText().toString());
        // The badges and counts arrays pair up by index: unpaid, paid but not shipped, shipped.
        int[] badges = {R.id.pay_count, R.id.fahuo_count, R.id.yifahuo_count};
        String[] counts = {"2", "1", "1"};
        for (int i = 0; i < badges.length; i++) {
            TextView badge = me.findViewById(badges[i]);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(counts[i], badge.getText().toString());
        }
    }

    @Test
    public void theMeTabEntriesOpenTheirScreensAfterTheLoginCheck() {
        View me = meTab();
        assertEquals("未登录", ((TextView) me.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.pay_count).getVisibility());
        // The same entries are clicked twice, first logged out and then logged in, on the same Me
        // tab view, which must pick up the login without being reopened.
        for (boolean logged : new boolean[]{false, true}) {
            if (logged) {
                Host.login("13900000011", "小蓝");
            }
            for (Object[] entry : ENTRIES) {
                ShadowView.clickOn(me.findViewById((Integer) entry[0]));
                Intent started = shadowOf(Host.app()).getNextStartedActivity();
                // Logged out, every entry but the settings icon must go to the login screen.
                // Settings opens either way.
                Class<?> screen = logged || entry[1] == SettingActivity.class ? (Class<?>) entry[1] : LoginActivity.class;
                assertEquals(screen.getName(), started.getComponent().getClassName());
                // Logged out, no position extra is sent, so getIntExtra falls back to -1. Logged
                // in, an order entry carries its ENTRIES value; the daifahuo row, for example,
                // asks for position 3. Non-order entries also expect -1.
                assertEquals(logged ? entry[2] : -1, started.getIntExtra("position", -1));
            }
        }
    }

    @Test
    public void editTheNicknameAndAnAvatarFromTheAlbum() throws IOException {
        String token = Host.login("13900000012", "旧名");
        EditMainInfoActivity edit = open(EditMainInfoActivity.class);
        assertEquals("旧名", text(edit, R.id.edit_text_nikename));
        // An empty nickname must be refused with a toast before any upload, and the screen must
        // stay open for the next attempt.
        type(edit, R.id.edit_text_nikename, "");
        tap(edit, R.id.submit_button);
        assertEquals(string(R.string.str_nickname_notallownull), toast());
        type(edit, R.id.edit_text_nikename, "新名");

        // Storage permission is granted up front, so choosing the album starts the picker directly
        // instead of asking.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(edit, 0);
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = write(new File(edit.getCacheDir(), "album.jpg"), "album photo");
        // The picker's answer is a file Uri to a small text file standing in for a photo. Only its
        // Uri reaches the crop request that crop() then checks.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        byte[] cropped = crop(edit, photo);

        // Submitting must upload both the new nickname and the cropped avatar, then finish the
        // screen.
        tap(edit, R.id.submit_button);
        assertTrue(edit.isFinishing());
        UserInfo user = api().getUserInfo(token).execute().body().getData();
        assertEquals("新名", user.getNickname());
        // The avatar URL the server now returns is fetched with a fresh OkHttp client. Its bytes
        // must equal what crop() wrote, proving the cropped file was uploaded and not the original
        // photo.
        assertArrayEquals(cropped, new OkHttpClient().newCall(new Request.Builder().url(user.getAvatar()).build())
                .execute().body().bytes());
    }

    @Test
    public void theCameraAndTheAlbumNeedTheirPermissions() throws IOException {
        Host.login("13900000013", "拍照");
        EditMainInfoActivity edit = open(EditMainInfoActivity.class);
        // No permission is granted yet, so both the album and the camera each ask, and each denial
        // must give its own toast.
        choose(edit, 0);
        deny(edit);
        assertEquals("未打开相册权限", toast());
        choose(edit, 1);
        deny(edit);
        assertEquals("未打开相机权限", toast());

        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        // Registers the fake media store under MediaStore.AUTHORITY before the camera is chosen,
        // since the camera path reaches the provider this test supplies.
        Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
        choose(edit, 1);
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes where the app asked, through EXTRA_OUTPUT, so the file is created at
        // that Uri's path. The result carries no data intent, as the app must read the photo from
        // its own output path.
        File photo = write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "camera photo");
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop request must then point at that same camera file.
        crop(edit, photo);
    }

    /** Taps the avatar and picks an item of the dialog: 0 album, 1 camera. */
    private static void choose(EditMainInfoActivity edit, int item) {
        // Tapping the avatar row shows the source dialog. Its title is checked so the wrong dialog
        // isn't clicked by item index.
        tap(edit, R.id.edit_info_head_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置头像", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    /** The system's permission dialog answers "deny". */
    private static void deny(EditMainInfoActivity edit) {
        // The request code and permission names are taken from the last request, so the callback
        // matches whichever permission the app asked for. A single DENIED entry is passed.
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                shadowOf(edit).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static File write(File file, String content) throws IOException {
        // Writes the text as UTF-8 bytes, replacing any earlier content, and returns the same file
        // so it can be used inline.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The crop screen gets the photo and writes its square picture where the app asked. */
    private static byte[] crop(EditMainInfoActivity edit, File photo) throws IOException {
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The crop intent must carry the source photo as its data, and an EXTRA_OUTPUT Uri telling
        // where the cropped picture goes.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // Plays the crop screen by writing "square" at the requested output path. The returned
        // bytes let callers compare them with what the server later serves.
        File square = write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "square");
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return Files.readAllBytes(square.toPath());
    }

    /** The confirmation dialog showing now: checks that its question is the content and taps ok or cancel. */
    private static void answer(String question, boolean ok) {
        // The latest dialog's decor view is searched for dialog_content, so a question shown in
        // some other dialog fails here before any button is tapped.
        assertEquals(question, text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_content));
        Host.answer(question, ok ? R.id.ok : R.id.cancel);
    }

    private static BindInfo bindState(String token) throws IOException {
        return api().getBindState(token).execute().body().getData();
    }

    @Test
    public void theSecurityPageShowsThePhoneAndTheBindings() throws IOException {
        String token = Host.login("13900000020", "安全");
        // The WeChat binding is set on the server before the screens open, so the security page
        // must load it from the server and not from a local toggle.
        api().bindSocial(token, "weixin", "wx_open", "微信昵称", "", "1").execute();
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.account_info);
        // next() starts the activity that the settings screen just asked for, which must be the
        // account screen.
        UserSettingActivity account = next(UserSettingActivity.class);
        assertEquals("13900000020", text(account, R.id.tv_phone));
        assertEquals("微信昵称", text(account, R.id.tv_weixin_nick));
    }

    @Test
    public void bindAQqAccountAndUnbindItAfterConfirming() throws IOException {
        String token = Host.login("13900000021", "绑定");
        UserSettingActivity account = open(UserSettingActivity.class);
        // Binding is expected to finish without a confirmation; the switch shows the QQ nickname
        // and the server flag becomes "1".
        tap(account, R.id.qq_bind_switch);
        assertEquals("QQ user", text(account, R.id.tv_qq_nick));
        assertEquals("1", bindState(token).getQq().getFlag());

        tap(account, R.id.qq_bind_switch);
        // Cancel at the unbind question must leave the server's flag at "1"; only ok unbinds,
        // turning it to "0" and the label back to unbound.
        answer("解绑后你将不能通过QQ账号登录", false);
        assertEquals("1", bindState(token).getQq().getFlag());
        tap(account, R.id.qq_bind_switch);
        answer("解绑后你将不能通过QQ账号登录", true);
        assertEquals("未绑定", text(account, R.id.tv_qq_nick));
        assertEquals("0", bindState(token).getQq().getFlag());
    }

    @Test
    public void bindingAndUnbindingShowTheServersRefusal() throws IOException {
        String other = Host.login("13900000023", "甲");
        // Another user holds this QQ openid first, so the second user's bind attempt must be
        // refused with a toast, and the label must stay unbound.
        api().bindSocial(other, "qq", "standin_qq", "QQ user", "", "1").execute();
        String token = Host.login("13900000024", "乙");
        api().bindSocial(token, "weibo", "wb_open", "微博号", "", "1").execute();
        UserSettingActivity account = open(UserSettingActivity.class);
        tap(account, R.id.qq_bind_switch);
        assertEquals("该账号已绑定其他用户", toast());
        assertEquals("未绑定", text(account, R.id.tv_qq_nick));

        // The weibo binding is removed on the server behind the screen's back, so the screen still
        // shows it bound and its unbind request meets a server refusal.
        api().unBindWithType(token, "weibo").execute();
        tap(account, R.id.sina_bind_switch);
        answer("解绑后你将不能通过微博账号登录", true);
        // Two toasts follow the refusal, so showedToast searches every toast shown for the
        // server's message, while toast() checks the later one.
        assertTrue(ShadowToast.showedToast("未绑定该账号"));
        assertEquals(string(R.string.set_is_unavailable), toast());
    }

    @Test
    public void changeThePasswordAndLogOut() throws IOException {
        Host.login("13900000025", "改密");
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.account_info);
        UserSettingActivity account = next(UserSettingActivity.class);
        tap(account, R.id.ll_update_pwd);
        UpdatePasswordActivity change = next(UpdatePasswordActivity.class);
        type(change, R.id.et_input_pwd_old, "abc123");
        // With only the old password typed the next button stays disabled; it enables once all
        // three fields are filled.
        assertFalse(change.findViewById(R.id.btn_next).isEnabled());
        type(change, R.id.et_input_pwd, "abc456");
        type(change, R.id.et_input_pwd_new, "abc456");
        tap(change, R.id.btn_next);

        assertEquals("修改成功,请重新登录", toast());
        // A successful change logs the user out locally, while the screens still stand.
        assertFalse(loggedIn());
        back(account, change);
        back(settings, account);
        // Backing out of the account screen must also finish settings, so the user lands outside
        // the logged-in settings.
        assertTrue(settings.isFinishing());
        // The logout button is hidden asynchronously, so the main looper is idled until it is
        // gone; idleUntil returning false would fail the test.
        assertTrue(Host.idleUntil(() -> settings.findViewById(R.id.btn_out).getVisibility() == View.GONE));
        // The server must now accept only the new password: the new one logs in, the old one is
        // refused.
        assertTrue(api().login("13900000025", "abc456").execute().isSuccessful());
        assertFalse(api().login("13900000025", "abc123").execute().isSuccessful());
    }

    @Test
    public void changingThePasswordChecksFormatAndMatchAndShowsTheServersAnswer() {
        Host.login("13900000026", "改密");
        UpdatePasswordActivity change = open(UpdatePasswordActivity.class);
        // Each row is old password, new, repeat, then the expected toast. The second row fails on
        // "abc" against "abc" in the format check, the third on two different new passwords, and
        // the fourth only on the server, since "abc999" isn't the old password.
        checks(change, R.id.btn_next, new int[]{R.id.et_input_pwd_old, R.id.et_input_pwd, R.id.et_input_pwd_new},
                new String[]{"abc123", "abc", "abc", "密码格式不正确"},
                new String[]{"abc123", "abc456", "abc457", "新密码两次输入不一致"},
                new String[]{"abc999", "abc456", "abc456", "原密码错误"});
        // None of the refused attempts may log the user out.
        assertTrue(loggedIn());
    }

    @Test
    public void changeTheBoundPhoneWithAnSmsCode() throws IOException {
        String token = Host.login("13900000027", "换号");
        UserSettingActivity account = open(UserSettingActivity.class);
        tap(account, R.id.ll_phone);
        UpdatePhoneActivity step1 = next(UpdatePhoneActivity.class);
        type(step1, R.id.et_input_number, "13900000028");
        type(step1, R.id.et_input_pwd, "abc123");
        tap(step1, R.id.btn_next);

        UpdatePhoneFinishActivity step2 = next(UpdatePhoneFinishActivity.class);
        // The new number is masked keeping its first three and last four digits: 13900000028 shows
        // as 139****0028.
        assertEquals("139****0028", text(step2, R.id.tv_phone));
        tap(step2, R.id.btn_get_code);
        assertEquals("发送成功", toast());
        // After a send, the button shows a countdown text and is not clickable, so a second code
        // can't be asked for at once.
        assertTrue(text(step2, R.id.btn_get_code).startsWith("再次发送"));
        assertFalse(step2.findViewById(R.id.btn_get_code).isClickable());
        // Advancing the main looper 61 seconds runs the countdown out, after which the button must
        // read its first label and be clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(step2, R.id.btn_get_code));
        assertTrue(step2.findViewById(R.id.btn_get_code).isClickable());

        type(step2, R.id.et_input_code, "123");
        // A three-digit code keeps next disabled; the real code is read from the server's record
        // of the last text to that number.
        assertFalse(step2.findViewById(R.id.btn_next).isEnabled());
        type(step2, R.id.et_input_code, ApiServer.lastCode("13900000028"));
        tap(step2, R.id.btn_next);
        // Both the stored local user and the server must now hold the new number, so the change
        // isn't only shown on screen.
        assertEquals("13900000028", user().getPhone());
        assertEquals("13900000028", api().getUserInfo(token).execute().body().getData().getPhone());
        back(step1, step2);
        back(account, step1);
        // Backing out of both steps returns to the account screen, which stays open, and the user
        // stays logged in, unlike after a password change.
        assertFalse(account.isFinishing());
        assertTrue(loggedIn());
    }

    @Test
    public void changingThePhoneChecksPasswordNumberAndCode() {
        Host.login("13900000029", "换号");
        UpdatePhoneActivity step1 = open(UpdatePhoneActivity.class);
        // Each row is number, password, expected toast. A single space counts as an empty
        // password, ten digits fail the number check, and a wrong password is refused by the
        // server.
        checks(step1, R.id.btn_next, new int[]{R.id.et_input_number, R.id.et_input_pwd},
                new String[]{"13900000030", " ", "密码不能为空"},
                new String[]{"1390000003", "abc123", "手机号格式不正确"},
                new String[]{"13900000030", "abc999", "密码错误"});
        // None of the refused attempts may start the second step.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Step two is opened directly with the user's current number, so even a six-digit code
        // ends in the same-number refusal rather than a change.
        UpdatePhoneFinishActivity step2 = open(intent(UpdatePhoneFinishActivity.class).putExtra("phone", "13900000029"));
        // Only spaces counts as no code at all.
        type(step2, R.id.et_input_code, "    ");
        tap(step2, R.id.btn_next);
        assertEquals("请输入验证码", toast());
        type(step2, R.id.et_input_code, "123456");
        tap(step2, R.id.btn_next);
        assertEquals("新手机号与原手机号相同", toast());
    }

    @Test
    public void logOutAfterConfirming() {
        ApiServer.createUser("13900000031", "退出", "abc123");
        // This test logs in through the login screen rather than Host.login, so the app's own
        // login path registers the push alias that logout must remove.
        logIn("13900000031", "abc123");
        String uid = UserInfoUtil.getUid();
        assertTrue(PushAgent.getInstance(Host.app()).getAliases("YokaUID").contains(uid));
        MainActivity main = open(intent(MainActivity.class).putExtra("position", 4));
        tap(main, R.id.setting_icon);
        SettingActivity settings = next(SettingActivity.class);
        tap(settings, R.id.btn_out);
        // Cancel must keep the user logged in, and the same settings screen is used for the second
        // try.
        answer("确认退出吗?", false);
        assertTrue(loggedIn());

        tap(settings, R.id.btn_out);
        answer("确认退出吗?", true);
        assertTrue(settings.isFinishing());
        // Logout must finish settings and move the main screen to page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertFalse(PushAgent.getInstance(Host.app()).getAliases("YokaUID").contains(uid));
        assertTrue(Host.idleUntil(() -> settings.findViewById(R.id.btn_out).getVisibility() == View.GONE));
        assertFalse(loggedIn());
        // A settings screen opened fresh after logout must also hide the logout button, so the
        // state comes from storage and not only from the old screen.
        assertEquals(View.GONE, open(SettingActivity.class).findViewById(R.id.btn_out).getVisibility());
        // swiped back to the Me tab, it shows no user
        ((ViewPager) main.findViewById(R.id.id_viewpager)).setCurrentItem(4, false);
        Host.idle();
        assertEquals("未登录", text(main, R.id.username));
    }

    @Test
    public void clearTheImageCacheAfterConfirming() throws IOException, ReflectiveOperationException {
        // a device with its storage mounted, and Glide's singletons new, as in a new process
        for (Field field : new Field[]{Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            // Both static fields are cleared so Glide builds its singletons and disk cache again
            // inside this test's application.
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Glide clears its disk cache only off the main thread, where AsyncTask runs it on a device
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The picture file is put in Glide's photo cache directory, the one the settings screen
        // measures.
        File cache = Glide.getPhotoCacheDir(Host.app());
        File picture = new File(cache, "picture.0");
        // 1536 × 1024 bytes is 1,572,864, which is 1.5 × 1,048,576, so the size shows as "1.5MB".
        Files.write(picture.toPath(), new byte[1536 * 1024]);
        SettingActivity settings = open(SettingActivity.class);
        assertEquals("1.5MB", text(settings, R.id.cache_text));
        tap(settings, R.id.clear_layout);
        answer("确认清除缓存?", true);
        // Clearing runs on the thread pool, so the looper is idled until the label reads "0MB".
        // The file must then be gone, and a newly opened screen must measure zero too.
        assertTrue(Host.idleUntil(() -> "0MB".equals(text(settings, R.id.cache_text))));
        assertFalse(picture.exists());
        assertEquals("0MB", text(open(SettingActivity.class), R.id.cache_text));

        // without external storage nothing is cleared
        Files.write(picture.toPath(), new byte[1024]);
        // With storage reported removed, a 1 KB picture is written again. Confirming must give the
        // no-storage toast and leave the file on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(settings, R.id.clear_layout);
        answer("确认清除缓存?", true);
        assertEquals(string(R.string.sdcard_no_exit), toast());
        assertTrue(picture.exists());
    }

    @Test
    public void aboutUsShowsTheVersionName() {
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.about_layout);
        AboutUsActivity about = next(AboutUsActivity.class);
        // The version shown must carry a leading "V" before the version name.
        assertEquals("V1.0.4", text(about, R.id.app_version));
    }

    /** The device's media store: Android asks it to index a camera's output file. */
    public static class MediaStoreScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Robolectric can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations answer null or 0, so a query, insert, update or delete through
            // this provider finds or changes nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
