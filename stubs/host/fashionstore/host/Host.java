package fashionstore.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fashionstore.activity.ActivityManager;
import com.calnelor.fashionstore.application.UserInfoUtil;
import com.calnelor.fashionstore.entity.UserInfo;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric: it starts the activities that the app asks for,
 * runs the main looper while the API server answers, reads what a screen shows, does on it what
 * a user does, and sends the server what a web page or another screen would.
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
        List<Intent> asked = asked();
        for (Intent next : asked) {
            current = start(next);
        }
        return asked.isEmpty() ? current : follow(current);
    }

    /** The activities asked for and not yet started, oldest first (Robolectric hands out the newest first). */
    public static List<Intent> asked() {
        List<Intent> asked = new ArrayList<>();
        for (Intent next; (next = next()) != null; ) {
            asked.add(0, next);
        }
        return asked;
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
        return textsOf(views(view, each -> each.getText().length() > 0));
    }

    /** The texts of the visible text views with this id (e.g. each row's title), in layout order. */
    public static List<String> texts(View view, int id) {
        return textsOf(views(view, each -> each.getId() == id));
    }

    private static List<String> textsOf(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView each : views) {
            texts.add(each.getText().toString());
        }
        return texts;
    }

    /** The first visible text view under root that shows exactly this text, or null. */
    public static TextView find(View root, String text) {
        List<TextView> found = views(root, each -> text.equals(each.getText().toString()));
        return found.isEmpty() ? null : found.get(0);
    }

    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The same, which must be there. */
    public static TextView shown(View root, String text) {
        TextView found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        return found;
    }

    public static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /** The visible text views under root that the test accepts, in layout order. */
    private static List<TextView> views(View root, Predicate<TextView> test) {
        List<TextView> found = new ArrayList<>();
        collect(root, test, found);
        return found;
    }

    private static void collect(View view, Predicate<TextView> test, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && test.test((TextView) view)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, found);
            }
        }
    }

    /** The first view of the type under root, shown or not, in layout order; null when none. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of this class that the manager holds, or null. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The text of the text view with this id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with this id as a finger would (it must be shown and enabled) and lets the replies come. */
    public static void tap(View root, int id) {
        ShadowView.clickOn(root.findViewById(id));
        idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    /**
     * Pulls the content of the refresh layout up at its end, as a finger does to load more, and
     * lets the replies come; gives whether the load-more footer still shows.
     */
    public static boolean pullUp(View layout) {
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], 100, step[1], 0));
        }
        idle();
        return first(layout, ClassicsFooter.class).getVisibility() == View.VISIBLE;
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog, which must show the message; clicks the button and lets the replies come. */
    public static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shown(dialog.getWindow().getDecorView(), message);
        dialog.findViewById(button).performClick();
        idle();
    }

    /** The next activity the app asked for (null when none). */
    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next activity asked for, which must be this screen. */
    public static Intent opens(Class<?> screen) {
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** What Android does when a screen started for a result finishes: its result reaches the one that started it. */
    public static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * A request to the API server as a web page or another screen would send it, with the user's token
     * when one is given; gives the body ("!" + body on an error).
     */
    public static String call(String method, String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ApiServer.PROPERTY) + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            boolean ok = c.getResponseCode() < 300;
            try (InputStream in = ok ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return (ok ? "" : "!") + body.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs a form (name=value&...) with the user's token; gives the body as call() does. */
    public static String post(String path, String form, String token) {
        return call("POST", path, form, token);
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
