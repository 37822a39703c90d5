/*
 * Robolectric tests of SplashActivity's launch flow. Before each test, both permissions are
 * granted and authUrl points at a closed local port. A test may then start a live AuthServer,
 * store an adult userType or write the marker file. It launches the activity and idles the main
 * looper in real time until a dialog or a started activity appears. The tests check which one
 * comes up: the under-age warning, the privacy dialog or AppActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import auth.AuthServer;

import b.a_2;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * splashWaitsForBothPermissions checks the activity's request against this array in this
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private String openId;
    private HttpServer server;
    private final File marker = new File(Environment.getExternalStorageDirectory(), "/qmsl3/quickgame.dat");

    @Before
    public void grantPermissionsAndCloseCheckServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests expect SplashActivity to send this openId. AuthServer.start(0, openId) exempts
        // this device, and makeAdult writes the preferences that b_2.a(String) reads.
        openId = "haoyou_and_" + a_2.a(app);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The check server is out of reach: a closed port of 127.0.0.1.
        pointAt(AuthServer.start(0), "/studio/auth/check?");
        // Once stopped, the port refuses connections, so check() cannot reach a server unless a
        // test points authUrl at a new one.
        server.stop(0);
    }

    @After
    public void stopCheckServer() {
        // Stops whichever server pointAt recorded last, which is a live one in tests that start
        // their own.
        server.stop(0);
    }

    private void pointAt(HttpServer server, String path) {
        this.server = server;
        // The path is used as given, so a test can name a context AuthServer does not serve.
        GameEnvironment.authUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // Runs the main looper until the condition holds; the splash timer takes 3 real seconds.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit leaves room above the 3-second splash. Each round sleeps 50 ms of
        // real time, then idles the main looper so that tasks now due can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void makeAdult() {
        // b_2 treats userType 4 as an adult. commit() writes before the activity is launched.
        app.getSharedPreferences("USER_INFO" + openId, Application.MODE_PRIVATE).edit().putInt("userType", 4).commit();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private AlertDialog firstDialog() throws Exception {
        launch();
        return shownDialog();
    }

    private AlertDialog shownDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Exactly one dialog may be shown, so the warning and the privacy dialog must never stack.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog privacyDialog() throws Exception {
        makeAdult();
        return firstDialog();
    }

    private Dialog warning() throws Exception {
        AlertDialog dialog = firstDialog();
        // A user with no stored userType, and no Status 0 from the check server, must get the
        // under-age warning text.
        assertEquals(app.getString(com.qimiaosenlin.beast.R.string.weichengnianwaring),
                shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void unknownUserGetsWarningThatBackDoesNotClose() throws Exception {
        Dialog dialog = warning();
        // Back is sent as a down and up pair, like a real key press. The warning must still be
        // showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void adultSeesPrivacyDialogAfterSplash() throws Exception {
        assertEquals("隐私政策", shadowOf(privacyDialog()).getTitle());
    }

    @Test
    public void splashWaitsForBothPermissions() throws Exception {
        // Denying here overrides the grant from setup, so the activity has to ask for both
        // permissions.
        shadowOf(app).denyPermissions(PERMISSIONS);
        makeAdult();
        SplashActivity activity = launch();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Waiting past the 3-second splash shows that no dialog appears while the permissions are
        // missing.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The result is delivered by hand with both permissions granted. After that, the privacy
        // dialog must come up.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("隐私政策", shadowOf(shownDialog()).getTitle());
    }

    @Test
    public void exemptOpenIdSkipsAgeCheck() throws Exception {
        // This server answers Status 0 for this device, so the privacy dialog appears even though
        // no userType is stored.
        pointAt(AuthServer.start(0, openId), "/studio/auth/check?");
        assertEquals("隐私政策", shadowOf(firstDialog()).getTitle());
    }

    @Test
    public void checkStatusOneRunsAgeCheck() throws Exception {
        pointAt(AuthServer.start(0), "/studio/auth/check?");
        warning();
    }

    @Test
    public void checkReplyOtherThan200RunsAgeCheck() throws Exception {
        // No context is registered here, so the server replies 404. Any reply other than 200 must
        // lead to the age check, as Status 1 does.
        pointAt(AuthServer.start(0), "/studio/auth/other?");
        warning();
    }

    @Test
    public void agreeingStartsGameAndWritesMarker() throws Exception {
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work queued by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity activity = SplashActivity.getInstance();
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The marker written on agreeing is what markerSkipsPrivacyDialog shows lets later
        // launches go straight to AppActivity.
        assertTrue(marker.isFile());
    }

    @Test
    public void markerSkipsPrivacyDialog() throws Exception {
        marker.getParentFile().mkdirs();
        Files.write(marker.toPath(), "finished".getBytes());
        makeAdult();
        SplashActivity activity = launch();
        // peekNextStartedActivity leaves the intent queued so that getNextStartedActivity below
        // can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void policyButtonOpensUrlAndKeepsDialog() throws Exception {
        AlertDialog dialog = privacyDialog();
        // performClick goes through the listener set after show(), which must start the viewer
        // without closing the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent intent = shadowOf(SplashActivity.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.toponad.com/#/zh-cn/android/NetworkAccess/SDK_Policy/sdk_policy_access",
                intent.getDataString());
        assertTrue(dialog.isShowing());
    }
}
