package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import b.a_2;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;
    private final File marker = new File(Environment.getExternalStorageDirectory(), "/qmsl3/quickgame.dat");

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Runs the main looper until the condition holds; the splash timer takes 3 real seconds.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void makeAdult() {
        app.getSharedPreferences("USER_INFO" + "haoyou_and_" + a_2.a(app), 0).edit().putInt("userType", 4).commit();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private AlertDialog privacyDialog() throws Exception {
        makeAdult();
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unknownUserGetsWarningThatBackDoesNotClose() throws Exception {
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.qimiaosenlin.beast.R.string.weichengnianwaring),
                shadowOf((AlertDialog) dialog).getMessage());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void adultSeesPrivacyDialogAfterSplash() throws Exception {
        AlertDialog dialog = privacyDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
    }

    @Test
    public void agreeingStartsGameAndWritesMarker() throws Exception {
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity activity = SplashActivity.getInstance();
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(marker.isFile());
    }

    @Test
    public void markerSkipsPrivacyDialog() throws Exception {
        marker.getParentFile().mkdirs();
        Files.write(marker.toPath(), "finished".getBytes());
        makeAdult();
        SplashActivity activity = launch();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void policyButtonOpensUrlAndKeepsDialog() throws Exception {
        AlertDialog dialog = privacyDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent intent = shadowOf(SplashActivity.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.toponad.com/#/zh-cn/android/NetworkAccess/SDK_Policy/sdk_policy_access",
                intent.getDataString());
        assertTrue(dialog.isShowing());
    }
}
