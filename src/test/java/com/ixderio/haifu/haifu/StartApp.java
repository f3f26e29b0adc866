package com.ixderio.haifu.haifu;

import android.app.Activity;
import android.content.Intent;

import com.ixderio.haifu.haifu.application.launch.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: its name keeps it out of the normal test run):
 * mvn -B -q test -Dtest=StartApp [-Dport=8080] [-Duser=boss2017 -Dpassword=abc12345]
 * starts the backend stand-in, launches LaunchActivity, prints the screen it opens and that screen's
 * texts; with user and password it logs in there and prints the screen that opens next.
 */
public class StartApp extends AppTest {
    static {
        System.setProperty("haifu.test.port", System.getProperty("port", "0"));
    }

    @Test
    public void start() {
        System.out.println("== backend stand-in: " + backend.url());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // This advances the main looper one second, so tasks LaunchActivity posts with a short
        // delay get to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity screen = follow(launch);
        if (screen != null && System.getProperty("user") != null) {
            type(screen, R.id.account, System.getProperty("user"));
            type(screen, R.id.password, System.getProperty("password", ""));
            clickText(screen, "登录");
            follow(screen);
        }
    }

    /** Waits for the screen `from` opens (or a message it shows instead), starts and prints it. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) {
        // Only toasts shown after this count, so an older message cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        Intent[] started = new Intent[1];
        // A new toast also ends the wait, except "登录成功", which comes before the next screen rather
        // than replacing it.
        waitFor("the next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts && !"登录成功".equals(ShadowToast.getTextOfLatestToast()));
        if (started[0] == null) {
            System.out.println("== message: " + ShadowToast.getTextOfLatestToast());
            return null;
        }
        try {
            // The class is taken from the intent, so whatever screen opens can be followed.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, started[0]).setup().get();
            // Idling lets work posted during setup appear in the printed texts.
            shadowOf(screen.getMainLooper()).idle();
            System.out.println("\n== screen: " + type.getName());
            System.out.println("== texts: " + texts(screen.getWindow().getDecorView()));
            return screen;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
