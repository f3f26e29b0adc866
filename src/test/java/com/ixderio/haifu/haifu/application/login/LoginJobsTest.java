package com.ixderio.haifu.haifu.application.login;

import android.content.SharedPreferences;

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
import org.robolectric.shadows.ShadowLooper;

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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launch;
    }

    @Test
    public void refusedLoginShowsWhy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        waitForToast("账号不能为空");

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "boss2017");
        type(login, R.id.password, "abc99999");
        clickText(login, "登录");
        waitForToast("用户名或密码错误");
        assertTrue(backend.data.tokens.isEmpty());
    }

    @Test
    public void launchWithoutStoredTokenOpensLogin() {
        next(launch(), LoginActivity.class);
    }

    @Test
    public void relaunchWithStoredTokenOpensMain() {
        login("store2017", "abc12345");
        assertEquals(sorted("统计", "员工管理", "二维码管理", "扫码退款", "卡券核销"), tiles(next(launch(), MainActivity.class)));
    }

    @Test
    public void logoutFromMyTabEndsTheSession() throws Exception {
        MainActivity main = login("boss2017", "abc12345");
        SharedPreferences prefs = MyInfoUtils.getInstance(main).getMySharedPreferences();
        String token = prefs.getString("token", null);
        click(main, R.id.txt_my);
        shadowOf(main.getMainLooper()).idle();
        click(main, R.id.btn_logout);
        next(main, LoginActivity.class);
        waitForToast("请重新登录");
        assertFalse(prefs.contains("token"));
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
        waitForToast("用户名或密码错误");
        login("boss2017", "new12345");
    }
}
