package com.ixderio.haifu.haifu.application.launch;

import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.application.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class LaunchActivityTest extends AppTest {

    @Test
    public void withoutStoredTokenOpensLogin() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        next(launch, LoginActivity.class);
    }
}
