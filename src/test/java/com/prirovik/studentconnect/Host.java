package com.prirovik.studentconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import portal.Portal;
import s3.S3;

/**
 * The host's part that a device and the world around it would do before the app runs: Robolectric
 * creates no manifest providers, so the manifest's FirebaseInitProvider is installed here; the
 * device sets its date and time automatically; the portal and S3 stand-ins are started. The start and the
 * tests share it.
 */
public final class Host extends ExternalResource {

    public static Portal portal;
    public static S3 s3;

    /** As a rule of a test class: the host's part before each test, the stand-ins stopped after it. */
    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static void start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.prirovik.studentconnect.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        stop();
        portal = Portal.start();
        s3 = S3.start();
    }

    public static void stop() {
        if (portal != null) {
            portal.stop();
            portal = null;
        }
        if (s3 != null) {
            s3.stop();
            s3 = null;
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stand-ins. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The intent with which the activity asked to start the given one (others it started are passed over). */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue("no " + type.getSimpleName() + " started", intent != null);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** The activity that the app asked to start, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, started(from, type));
        return controller.setup().get();
    }

    /** Logs in through the login screen and returns it once the app has asked for the dashboard. */
    public static LoginActivity login(String schoolCode, String userName, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtCorpId)).setText(schoolCode);
        ((EditText) login.findViewById(R.id.uName)).setText(userName);
        ((EditText) login.findViewById(R.id.upassword)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** Logs in and returns the dashboard once its start-up (S3 keys, the day's checks) has run. */
    public static MainActivity dashboard(String schoolCode, String userName, String password) throws Exception {
        MainActivity main = next(login(schoolCode, userName, password), MainActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences user = main.getSharedPreferences("user", 0);
        // The day's flag ends a good start-up; a disabled account ends in a dialog (not a progress one).
        waitFor(() -> user.getBoolean(today + "@loginParams", false)
                || ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return main;
    }
}
