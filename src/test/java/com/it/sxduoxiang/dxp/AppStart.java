package com.it.sxduoxiang.dxp;

import android.app.Activity;
import android.content.Intent;

import com.it.sxduoxiang.dxp.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Starts the app the way Android would: launches SplashActivity, then each activity the app asks
 * for, and prints every screen's activity and visible texts. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends DxpTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = start(SplashActivity.class);
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            System.out.print(texts(screen.getWindow().getDecorView()));
            Intent next = Shadows.shadowOf(screen).peekNextStartedActivity();
            screen = next == null ? null : follow(screen);
        }
    }
}
