package fashionstore.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.fashionstore.activity.ActivityManager;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric: it starts the activities that the app asks for,
 * runs the main looper while the API server answers, and reads what a screen shows.
 */
public class Host {

    /** Every activity that the host has created, in order. */
    public static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh device for each test: the server started with its first state, no user, and no
     * activity left from an earlier test (the app keeps these in static fields).
     */
    public static void reset() {
        ApiServer.start();
        ApiServer.reset();
        UserInfoUtil.delUserInfo(app());
        ActivityManager.getActivityManagerInstance().popAllActivity();
        started.clear();
        // A device reads the small cache files long before the server answers: so does the host
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A user logged in as LoginActivity leaves one: the server's account, its token and user stored. */
    public static String login(String phone, String nickname) {
        String token = ApiServer.createUser(phone, nickname, "abc123");
        UserInfo user = new UserInfo();
        user.setNickname(nickname);
        user.setPhone(phone);
        UserInfoUtil.putUserToken(app(), token);
        UserInfoUtil.putUserInfo(app(), user);
        return token;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(app().getPackageManager());
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run, with the clock, while replies come back from the server. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = requesting() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void idle() {
        idle(3000);
    }

    /**
     * True while a request is on its way: OkHttp names the thread that runs a call after its URL
     * until the reply has been handed to the main looper.
     */
    private static boolean requesting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return ApiServer.busy();
    }

    /**
     * Starts each activity that the app has asked for, in the order asked (startActivities puts the
     * last on top), until none is left; gives the last. Robolectric hands out the newest first.
     */
    public static Activity follow(Activity current) {
        idle();
        List<Intent> asked = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            asked.add(0, next);
        }
        for (Intent next : asked) {
            current = start(next);
        }
        return asked.isEmpty() ? current : follow(current);
    }

    /** The activity that is showing: the newest one not finished. */
    public static Activity showing() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s (AsyncTasks run one at a
     * time, and the app's cache writes each sleep for a second); gives the condition.
     */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(200);
        }
        return condition.getAsBoolean();
    }
}
