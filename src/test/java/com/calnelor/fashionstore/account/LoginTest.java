/*
 * Drives the account screens step by step under Robolectric. Accounts are seeded with
 * ApiServer.createUser, and sent SMS text is read back with ApiServer.lastSms. Each test types and
 * taps through Host helpers, calls next for the screen a tap should have started, and returns with
 * back. It then checks toasts, result codes and the stored user. A result code of 1001 on
 * LoginActivity marks a finished log-in in every test that completes one.
 */
package com.calnelor.fashionstore.account;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.*;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

import static com.calnelor.fashionstore.account.Steps.*;
import static fashionstore.host.Host.back;
import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.text;
import static fashionstore.host.Host.toast;
import static fashionstore.host.Host.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, social log-in, sign up, password reset and the privacy policy (J03-J07). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void logInFromTheMeTabStoresTheUserAndOpensTheTab() {
        ApiServer.createUser("13800000001", "小明", "abc123");
        MainActivity main = open(MainActivity.class);
        // Child 4 of the bottom board is the fifth tab. The later check that the pager sits on
        // item 4 ties that index to the page the log-in returns to.
        ShadowView.clickOn(((LinearLayout) main.findViewById(R.id.linearlayout_main_board)).getChildAt(4));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_uname, "13800000001");
        type(login, R.id.et_pwd, "abc123");
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.btn_login);

        // Once back delivers the 1001 result, MainActivity is expected to move its pager to page
        // 4.
        assertEquals(1001, shadowOf(login).getResultCode());
        back(main, login);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        UserInfo user = user();
        assertEquals("小明", user.getNickname());
        assertEquals("13800000001", user.getPhone());
        assertTrue(loggedIn());
        // The user's id must be registered as a push alias under the type "YokaUID".
        assertTrue(PushAgent.getInstance(Host.app()).getAliases("YokaUID").contains(user.getId()));
    }

    @Test
    public void logInChecksThePhoneThenThePolicyBoxAndShowsTheServersAnswer() {
        ApiServer.createUser("13800000002", "小刚", "abc123");
        LoginActivity login = open(LoginActivity.class);
        // Ten digits, one short of a valid phone, so a format error is expected once a password
        // enables the button.
        type(login, R.id.et_uname, "1380000000");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pwd, "abc999");
        tap(login, R.id.btn_login);
        assertEquals("手机号格式不正确", toast());
        // Each fix moves on to the next check: phone format first, then the policy box, and only
        // then does the wrong password reach the server.
        type(login, R.id.et_uname, "13800000002");
        tap(login, R.id.btn_login);
        assertEquals(string(R.string.str_tongyiyueding), toast());
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.btn_login);
        assertEquals("密码错误", toast());
        // A rejected password leaves the screen open and stores no user.
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void aNewQqAccountBindsAPhoneSetsAPasswordAndLogsIn() throws IOException {
        LoginActivity login = open(LoginActivity.class);
        // The social log-in buttons also refuse to work until the policy box is ticked.
        tap(login, R.id.qq_login_button);
        assertEquals(string(R.string.str_tongyiyueding), toast());
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.qq_login_button);

        SignUpActivity bind = next(SignUpActivity.class);
        assertEquals("手机绑定", text(bind, R.id.tv_title));
        assertEquals("QQ user", text(bind, R.id.user_nickname));
        phoneAndCode(bind, "13900000002");
        assertEquals("发送成功", toast());
        assertTrue(text(bind, R.id.btn_get_code).startsWith("再次发送"));
        // Whatever phoneAndCode left in the code field is saved, so it can be typed back after the
        // blank-code check.
        String code = text(bind, R.id.et_input_code);
        // A single space counts as empty, so the code is checked after trimming.
        type(bind, R.id.et_input_code, " ");
        tap(bind, R.id.btn_next);
        assertEquals("验证码不能为空", toast());
        type(bind, R.id.et_input_code, code);
        tap(bind, R.id.btn_next);

        SetPasswordActivity password = next(SetPasswordActivity.class);
        // "abc12 " has six characters but ends in a space and is rejected, while "abc123" passes.
        type(password, R.id.et_input_pwd, "abc12 ");
        tap(password, R.id.btn_next);
        assertEquals("密码格式不正确", toast());
        type(password, R.id.et_input_pwd, "abc123");
        tap(password, R.id.btn_next);
        // Backing out from the password screen through the bind screen is expected to leave
        // LoginActivity with 1001.
        back(bind, password);
        back(login, bind);
        assertEquals(1001, shadowOf(login).getResultCode());
        assertEquals("13900000002", user().getPhone());
        assertTrue(loggedIn());

        // the new password logs in, and the next QQ log-in needs no binding
        assertTrue(api().login("13900000002", "abc123").execute().isSuccessful());
        // Deleting the stored user makes the second QQ log-in start from a logged-out state. A
        // null next activity shows that no bind screen opened.
        UserInfoUtil.delUserInfo(Host.app());
        LoginActivity again = open(LoginActivity.class);
        tap(again, R.id.checkbox_protocol);
        tap(again, R.id.qq_login_button);
        assertEquals(1001, shadowOf(again).getResultCode());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("13900000002", user().getPhone());
    }

    @Test
    public void aWeiboAccountBoundToARegisteredPhoneLogsInAsItsOwner() {
        ApiServer.createUser("13900000003", "老用户", "abc123");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.sina_login_button);
        SignUpActivity bind = next(SignUpActivity.class);
        phoneAndCode(bind, "13900000003");
        tap(bind, R.id.btn_next);

        // A phone that is already registered makes the bind screen return RESULT_CODE_BIND_PHONE,
        // and the log-in then takes the existing account's nickname.
        assertEquals(SignUpActivity.RESULT_CODE_BIND_PHONE, shadowOf(bind).getResultCode());
        back(login, bind);
        assertEquals(1001, shadowOf(login).getResultCode());
        assertEquals("老用户", user().getNickname());
        assertTrue(loggedIn());
    }

    /**
     * The sign-up test uses mode 1 and the reset test uses mode 2, matching the titles the other
     * tests read.
     */
    private static SignUpActivity signUpScreen(int mode) {
        return open(intent(SignUpActivity.class).putExtra("sign_up", mode));
    }

    @Test
    public void registerWithPhoneCodeNicknameAndPassword() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_to_sign_up);
        assertEquals(string(R.string.str_tongyiyueding), toast());
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.tv_to_sign_up);

        SignUpActivity signUp = next(SignUpActivity.class);
        assertEquals("注册", text(signUp, R.id.tv_title));
        phoneAndCode(signUp, "13900000004");
        // The sign-up screen has its own policy box, separate from the one on the log-in screen.
        tap(signUp, R.id.checkbox_protocol);
        tap(signUp, R.id.btn_next);

        SignUpFinishActivity finish = next(SignUpFinishActivity.class);
        type(finish, R.id.et_input_nickname, "新用户");
        type(finish, R.id.et_input_pwd, "abc123");
        tap(finish, R.id.btn_next);
        back(signUp, finish);
        back(login, signUp);
        assertEquals(1001, shadowOf(login).getResultCode());
        UserInfo user = user();
        assertEquals("新用户", user.getNickname());
        assertEquals("13900000004", user.getPhone());
        assertTrue(loggedIn());
    }

    @Test
    public void signUpChecksThePhoneTheCodeAndThePolicyBox() {
        SignUpActivity signUp = signUpScreen(1);
        type(signUp, R.id.et_input_number, "1390000000");
        tap(signUp, R.id.btn_get_code);
        assertEquals("手机号格式不正确", toast());

        type(signUp, R.id.et_input_number, "13900000005");
        // With a valid phone but no code typed, btn_next stays disabled.
        assertFalse(signUp.findViewById(R.id.btn_next).isEnabled());
        type(signUp, R.id.et_input_code, " ");
        tap(signUp, R.id.btn_next);
        assertEquals("验证码不能为空", toast());
        // "000000" is a wrong code, but the policy-box check fires before the server sees it.
        type(signUp, R.id.et_input_code, "000000");
        tap(signUp, R.id.btn_next);
        assertEquals(string(R.string.str_tongyiyueding), toast());
        tap(signUp, R.id.checkbox_protocol);
        tap(signUp, R.id.btn_next);
        assertEquals("验证码错误", toast());
        // None of the failed attempts may start another screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void finishingSignUpChecksTheNicknameAndPasswordAndShowsTheServersAnswer() {
        ApiServer.createUser("13900000006", "已注册", "abc123");
        // Each row holds a nickname, a password and the expected toast. Nine characters exceed the
        // 8-character limit. Eight pass, so the second row fails on the 3-character password. The
        // last row is valid input for a phone already seeded, so the server's answer shows.
        String[][] cases = {
                {"一二三四五六七八九", "abc123", "昵称不能超过8个字"},
                {"一二三四五六七八", "abc", "密码格式不正确"},
                {"新人", "abc123", "该手机号已注册"},
        };
        for (String[] each : cases) {
            // A fresh finish screen, given the phone extra, is opened for each case.
            SignUpFinishActivity finish = open(intent(SignUpFinishActivity.class).putExtra("phone", "13900000006"));
            type(finish, R.id.et_input_nickname, each[0]);
            type(finish, R.id.et_input_pwd, each[1]);
            tap(finish, R.id.btn_next);
            assertEquals(each[2], toast());
        }
    }

    @Test
    public void resetAForgottenPasswordBySmsAndLogInWithTheNewOne() {
        // Starts logged in, so the later loggedIn check shows that a successful reset logs the
        // user out.
        Host.login("13900000007", "忘记");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_forget_pwd);
        SignUpActivity reset = next(SignUpActivity.class);
        assertEquals("忘记密码", text(reset, R.id.tv_title));
        assertEquals("确认重置", text(reset, R.id.btn_next));
        phoneAndCode(reset, "13900000007");
        tap(reset, R.id.btn_next);

        ResetPwdSuccessActivity done = next(ResetPwdSuccessActivity.class);
        // The phone is masked to its first three and last four digits: 13900000007 becomes
        // 139****0007.
        assertTrue(text(done, R.id.tv_info).contains("139****0007"));
        assertFalse(loggedIn());
        // onKeyDown returns true and the screen stays open, so the back key is swallowed here and
        // only btn_to_login leaves.
        assertTrue(done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(done.isFinishing());
        tap(done, R.id.btn_to_login);
        back(reset, done);
        // RESULT_OK reaches the reset screen, while the log-in screen beneath stays open.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        back(login, reset);
        assertFalse(login.isFinishing());

        // The new password is the word after "新密码为 " in the last SMS, and logging in with it must
        // give 1001.
        Matcher sms = Pattern.compile("新密码为 (\\w+)").matcher(ApiServer.lastSms("13900000007"));
        assertTrue(sms.find());
        assertEquals(1001, shadowOf(logIn("13900000007", sms.group(1))).getResultCode());
    }

    @Test
    public void forgotPasswordOnTheChangePasswordScreenResetsItAndLeavesTheAccountScreens() {
        Host.login("13900000008", "改密");
        UserSettingActivity account = open(UserSettingActivity.class);
        tap(account, R.id.ll_update_pwd);
        UpdatePasswordActivity change = next(UpdatePasswordActivity.class);
        tap(change, R.id.tv_forget_pwd);
        SignUpActivity reset = next(SignUpActivity.class);
        phoneAndCode(reset, "13900000008");
        tap(reset, R.id.btn_next);
        ResetPwdSuccessActivity done = next(ResetPwdSuccessActivity.class);
        tap(done, R.id.btn_to_login);
        back(reset, done);
        back(change, reset);
        back(account, change);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
        assertTrue(ApiServer.lastSms("13900000008").contains("新密码为"));
    }

    @Test
    public void resetChecksThePhoneAndTheCodeAndShowsTheServersAnswer() {
        SignUpActivity reset = signUpScreen(2);
        // Same phone and code checks as sign-up, but a valid code for a phone never registered
        // gets the server's "not registered" answer.
        type(reset, R.id.et_input_number, "1390000000");
        tap(reset, R.id.btn_get_code);
        assertEquals("手机号格式不正确", toast());
        type(reset, R.id.et_input_number, "13900000009");
        type(reset, R.id.et_input_code, " ");
        tap(reset, R.id.btn_next);
        assertEquals("验证码不能为空", toast());
        phoneAndCode(reset, "13900000009");
        tap(reset, R.id.btn_next);
        assertEquals("该手机号未注册", toast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void thePrivacyPolicyOpensFromLogInSignUpAndAboutUs() {
        // The log-in screen's link loads a page on a different host from the sign-up and about-us
        // entries.
        tapLink(open(LoginActivity.class), R.id.protocol_tv);
        assertEquals("https://mall.fashionshop.example/h5/protocolhot.html", policyUrl());
        tapLink(open(intent(SignUpActivity.class).putExtra("sign_up", 1)), R.id.protocol_tv);
        assertEquals("https://store.example/h5/protocolhot.html", policyUrl());
        tap(open(AboutUsActivity.class), R.id.userrule);
        assertEquals("https://store.example/h5/protocolhot.html", policyUrl());
    }

    /** The page that the policy screen, opened last, loads in its web view. */
    private static String policyUrl() {
        UserRuleActivity rule = next(UserRuleActivity.class);
        return shadowOf((WebView) rule.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
