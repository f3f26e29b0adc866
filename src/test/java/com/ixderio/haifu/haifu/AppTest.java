package com.ixderio.haifu.haifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in on 127.0.0.1 for each test (the app reaches
 * it through the "haifu.host" setting), the app's preference singletons forgotten between tests,
 * and helpers that drive the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Integer.getInteger("haifu.test.port", 0));
        System.setProperty("haifu.test.port", backend.url().replaceAll(".*:", ""));
        System.setProperty("haifu.host", backend.url());
        // This clears every static field whose type is its own class, so no instance built in an
        // earlier test carries over its context or stored values.
        for (String name : new String[]{"MyInfoUtils", "AccountUtils", "CityUtils", "CommonUtils", "UpdateUtils"}) {
            Class<?> c = Class.forName("com.ixderio.haifu.haifu.base.component.utils." + name);
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    // The target is null because these fields are static.
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the stand-in again on its port, keeping its sessions, orders and notices. */
    protected void restartBackend() {
        // The old instance must already be stopped, because the new one binds the same port. Only
        // tokens, orders and notices are carried across.
        Backend again = Backend.start(Integer.getInteger("haifu.test.port"));
        again.data.tokens = backend.data.tokens;
        again.data.orders = backend.data.orders;
        again.data.notices = backend.data.notices;
        // From here on, stopBackend in @After stops this new instance.
        backend = again;
    }

    /** Runs the main looper until the condition holds (replies of the stand-in arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 s. The condition is tested before each idle, so a condition that
        // already holds returns after one final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // This runs tasks posted to the main thread, such as replies handed over from network
            // threads. The sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // This flushes work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity that `from` starts, asserts its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps what it found in a
        // one-slot array instead of asking again.
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the shown view whose text is this (a button that has no id). */
    protected static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth-first and the
        // first match wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        // String.valueOf turns a null text into "null" rather than throwing.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected MainActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, user);
        type(login, R.id.password, password);
        clickText(login, "登录");
        return next(login, MainActivity.class);
    }

    /** The text of the TextView with this id (null when there is none). */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        TextView t = root.findViewById(id);
        // findViewById returns null when no such view exists under root.
        return t == null ? null : t.getText().toString();
    }

    /** The listener that a pull on this PullToRefresh list calls (a drag that Robolectric cannot make). */
    protected static PullToRefreshBase.OnRefreshListener2<ListView> pullListener(View list) {
        // This reads the library's private field by name, so it breaks if the library renames that
        // field.
        return ReflectionHelpers.getField(list, "mOnRefreshListener2");
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Empty texts are left out, and a hidden TextView or group drops its whole subtree.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
