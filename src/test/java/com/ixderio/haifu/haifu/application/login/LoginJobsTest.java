/*
 * Runs the launch, login, logout and forgot-password screens in Robolectric against a backend
 * reached at backend.url(). The tests check toasts, the screen each step opens, and the backend's
 * token and SMS-code data. Failure tests stop the backend or change its data at set points in a
 * login. To do this, they watch the LoginActivity's private handler field and hold back its
 * messages, so that the change falls between two steps. Main-screen tiles are compared after
 * sorting, so their grid order does not matter.
 */
package com.ixderio.haifu.haifu.application.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.forgetpassword.ForgotPasswordStepOneActivity;
import com.ixderio.haifu.haifu.application.forgetpassword.ForgotPasswordStepThreeActivity;
import com.ixderio.haifu.haifu.application.forgetpassword.ForgotPasswordStepTowActivity;
import com.ixderio.haifu.haifu.application.launch.LaunchActivity;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in (each role), log out and forgot password, through the screens against the backend stand-in. */
public class LoginJobsTest extends AppTest {

    /**
     * Sorts the texts in the main screen's tile grid, so the comparison ignores layout order.
     */
    private static List<String> tiles(MainActivity main) {
        List<String> tiles = new ArrayList<>(texts(main.findViewById(R.id.rv_recycler_view)));
        Collections.sort(tiles);
        return tiles;
    }

    private static List<String> sorted(String... names) {
        List<String> out = new ArrayList<>(Arrays.asList(names));
        Collections.sort(out);
        return out;
    }

    private static LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // One second of main-looper time lets the launch screen move on to its next activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launch;
    }

    @Test
    public void refusedLoginShowsWhy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        // The account field is left empty here, and only the password is typed.
        waitForToast("账号不能为空");

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "boss2017");
        type(login, R.id.password, "abc99999");
        clickText(login, "登录");
        waitForToast("用户名或密码错误");
        // The wrong password must leave the backend with no issued token.
        assertTrue(backend.data.tokens.isEmpty());
    }

    @Test
    public void failedLoginHidesTheOverlayAndSaysSo() throws Exception {
        backend.data.accounts.get(0).password = null; // the server fails (HTTP 500) on boss2017
        LoginActivity login = startLogin("boss2017");
        waitForToast("操作失败");
        assertOverlayHides(login);

        // the stand-in stops once the component list has come: the personal details cannot be had
        login = startLogin("store2017");
        // Message 2 is awaited without running it. The main looper then runs one task at a time
        // until that message is handled. The wait that follows holds at message 6, so the backend
        // stops right as that step is queued.
        untilQueued(login, 2);
        Handler handler = ReflectionHelpers.getField(login, "handler");
        while (handler.hasMessages(2)) shadowOf(Looper.getMainLooper()).runOneTask();
        untilQueued(login, 6);
        backend.stop();
        assertOverlayHides(login);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

        assertOverlayHides(startLogin("store2017")); // no server at all
    }

    @Test
    public void failedComponentListHidesTheOverlayAndSaysSo() throws Exception {
        LoginActivity login = startLogin("boss2017");
        untilQueued(login, 2);
        // The tokens are cleared while holding backend.data's lock, so the change cannot
        // interleave with other code that locks the same object.
        synchronized (backend.data) {
            backend.data.tokens.clear(); // the session lapses: the server refuses the list
        }
        assertOverlayHides(login);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

        login = startLogin("boss2017");
        untilQueued(login, 2);
        // This stops at the same point as above, with the backend stopped instead of refusing the
        // request.
        backend.stop();
        assertOverlayHides(login);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    private static LoginActivity startLogin(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, user);
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        return login;
    }

    /** Waits, without running the screen's messages, until its handler's message `what` is queued. */
    private static void untilQueued(LoginActivity login, int what) throws InterruptedException {
        // The private handler field is read by reflection, so a rename of that field breaks these
        // tests.
        Handler handler = ReflectionHelpers.getField(login, "handler");
        // Polls every 10 ms for up to 10 s and fails with the message number when the deadline
        // passes. Sleeping instead of idling leaves the handler's queue untouched.
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(what)) {
            assertTrue("message " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void assertOverlayHides(LoginActivity login) {
        // progress_bar is the overlay shown while logging in; it must be GONE after every failure.
        waitFor("overlay hidden", () -> login.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void launchWithoutStoredTokenOpensLogin() {
        // With no stored token, the launch screen must open login.
        next(launch(), LoginActivity.class);
    }

    @Test
    public void firstLaunchBeforePushRegistrationOpensLogin() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the push SDK has no client id yet: it has one 3 s later
        SharedPreferences push = launch.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        // The saved client id is removed both from the push preferences and from MyInfoUtils's
        // store. A thread puts the push value back 3 s later.
        String cid = push.getString("clientid", null);
        push.edit().remove("clientid").commit();
        MyInfoUtils.getInstance(launch).getEditor().remove("clientId").commit();
        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            push.edit().putString("clientid", cid).commit();
        }).start();
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Less than 3 s of real time must pass, so the launch screen must not wait for the client
        // id before opening login.
        assertTrue("the splash waited for the client id", System.currentTimeMillis() - start < 3000);
        next(launch, LoginActivity.class);
    }

    @Test
    public void relaunchWithStoredTokenOpensMain() {
        login("store2017", "abc12345");
        // A store2017 session is stored, so a relaunch goes straight to the main screen with these
        // five tiles.
        assertEquals(sorted("统计", "员工管理", "二维码管理", "扫码退款", "卡券核销"), tiles(next(launch(), MainActivity.class)));
    }

    @Test
    public void logoutFromMyTabEndsTheSession() throws Exception {
        MainActivity main = login("boss2017", "abc12345");
        SharedPreferences prefs = MyInfoUtils.getInstance(main).getMySharedPreferences();
        String token = prefs.getString("token", null);
        click(main, R.id.txt_my);
        // Idling after the tab switch lets its views, btn_logout among them, attach before the
        // click.
        shadowOf(main.getMainLooper()).idle();
        click(main, R.id.btn_logout);
        next(main, LoginActivity.class);
        waitForToast("请重新登录");
        // Logging out must remove the stored token from MyInfoUtils's preferences.
        assertFalse(prefs.contains("token"));
        // The old token is sent straight to the server with OkHttp. The reply must carry err_code
        // 000006 instead of details, showing the session ended on the server too.
        Request old = new Request.Builder().url(backend.url() + "/main/app/search-my-details").header("token", token).build();
        assertTrue(new OkHttpClient().newCall(old).execute().body().string().contains("\"err_code\":\"000006\""));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "boss2017");
        clickText(login, "忘记密码?");
        ForgotPasswordStepOneActivity one = next(login, ForgotPasswordStepOneActivity.class);
        click(one, R.id.confirmaccount);
        ForgotPasswordStepTowActivity two = next(one, ForgotPasswordStepTowActivity.class);
        type(two, R.id.account_check, "13812345678");
        click(two, R.id.getCode);
        // The SMS code is read from the backend's smsCodes map once the request has stored it
        // there.
        waitFor("sms code", () -> backend.data.smsCodes.containsKey("13812345678"));
        type(two, R.id.verification, backend.data.smsCodes.get("13812345678"));
        click(two, R.id.getOk);
        ForgotPasswordStepThreeActivity three = next(two, ForgotPasswordStepThreeActivity.class);
        type(three, R.id.newPassword, "new12345");
        type(three, R.id.newPasswordTow, "new12345");
        click(three, R.id.submit_ok_btn);
        login = next(three, LoginActivity.class);
        type(login, R.id.account, "boss2017");
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        // After the reset, the old password must be refused, and only the new one logs in.
        waitForToast("用户名或密码错误");
        login("boss2017", "new12345");
    }

    @Test
    public void forgotPasswordStepsSayWhenTheServerCannotBeReached() {
        // With the backend stopped, each step is opened directly from an Intent with the extras it
        // needs. Each step must then report the failure with its own toast.
        backend.stop();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordStepOneActivity.class).putExtra("account", "boss2017");
        ForgotPasswordStepOneActivity one = Robolectric.buildActivity(ForgotPasswordStepOneActivity.class, in).setup().get();
        click(one, R.id.confirmaccount);
        waitForToast("操作失败");

        in = new Intent(one, ForgotPasswordStepThreeActivity.class).putExtra("phone", "13812345678").putExtra("code", "1234").putExtra("username", "boss2017");
        ForgotPasswordStepThreeActivity three = Robolectric.buildActivity(ForgotPasswordStepThreeActivity.class, in).setup().get();
        type(three, R.id.newPassword, "new12345");
        type(three, R.id.newPasswordTow, "new12345");
        click(three, R.id.submit_ok_btn);
        waitForToast("修改失败，请重试");

        in = new Intent(one, ForgotPasswordStepTowActivity.class).putExtra("phoneNumber", "13812345678").putExtra("username", "boss2017");
        ForgotPasswordStepTowActivity two = Robolectric.buildActivity(ForgotPasswordStepTowActivity.class, in).setup().get();
        type(two, R.id.account_check, "13812345678");
        click(two, R.id.getCode);
        waitForToast("操作失败");
    }
}
