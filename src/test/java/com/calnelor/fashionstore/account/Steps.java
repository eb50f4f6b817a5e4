package com.calnelor.fashionstore.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calnelor.fashionstore.R;
import com.calnelor.fashionstore.activity.LoginActivity;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.calnelor.fashionstore.retrofit.RetroFactory;
import com.calnelor.fashionstore.retrofit.RetroFitRequestEngine;

import fashionstore.host.Host;

import static fashionstore.host.Host.tap;
import static fashionstore.host.Host.toast;
import static fashionstore.host.Host.type;
import static org.junit.Assert.assertEquals;

/** What a user does on a screen, for the account tests. */
final class Steps {

    private Steps() {
    }

    static Intent intent(Class<? extends Activity> type) {
        return new Intent(Host.app(), type);
    }

    static <T extends Activity> T open(Intent intent) {
        T activity = Host.start(intent);
        Host.idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(intent(type));
    }

    /** The app's own API client, for reading and setting the server's state. */
    static RetroFitRequestEngine api() {
        return RetroFactory.getIstance().getService();
    }

    static boolean loggedIn() {
        return UserInfoUtil.isLogin(Host.app());
    }

    /** The stored user. */
    static UserInfo user() {
        return UserInfoUtil.getUserInfo(Host.app());
    }

    static String string(int id) {
        return Host.app().getString(id);
    }

    /** For each case: types its values into the fields, taps the button and expects its last value as a toast. */
    static void checks(Activity screen, int button, int[] fields, String[]... cases) {
        for (String[] each : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], each[i]);
            }
            tap(screen, button);
            assertEquals(each[fields.length], toast());
        }
    }

    /** Taps the link span of a text view. */
    static void tapLink(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Starts the activity the app asked for last, which must be of this type. */
    static <T extends Activity> T next(Class<T> type) {
        return open(Host.opens(type));
    }

    /** Types the phone, asks for a code and types the code that the server texted. */
    static void phoneAndCode(Activity screen, String phone) {
        type(screen, R.id.et_input_number, phone);
        tap(screen, R.id.btn_get_code);
        type(screen, R.id.et_input_code, fashionstore.host.ApiServer.lastCode(phone));
    }

    /** Logs in on the login screen with phone and password; gives the screen. */
    static LoginActivity logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_uname, phone);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.checkbox_protocol);
        tap(login, R.id.btn_login);
        return login;
    }
}
