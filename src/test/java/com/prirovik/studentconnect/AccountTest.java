/*
 * Robolectric tests drive the account screens end to end: logging in and the dashboard, refused
 * logins, the stored login, forgotten and changed passwords, the fee and disabled-account notices,
 * the date-time gate, the menu pages, the push token and logout. Each test reaches the screens
 * through Host's static helpers and checks both what the user sees, through toasts, dialogs and
 * started activities, and what lands in the "user", "MyInfo" and "REG_TOKEN" shared preferences or
 * in Host.portal's user records and access log.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.studentconnect.Activities.ChangePasswordModule.ChangePasswordActivity;
import com.prirovik.studentconnect.Activities.DateTimeCheckerModule.DateTimeCheckerActivity;
import com.prirovik.studentconnect.Activities.ForgotPasswordModule.ForgotPasswordActivity;
import com.prirovik.studentconnect.Activities.LoginAlertMessageModule.LoginAlertMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final Host host = new Host();

    /**
     * Mode 0 is Context.MODE_PRIVATE; opening a preferences file by name from the application
     * context gives the same file the app uses, so the tests read and edit the app's own stored
     * values.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Sets the text directly on the field, as the user's typing would leave it, before a submit
     * method reads it.
     */
    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInOpensTheDashboard() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "Asha", "asha@123");
        // A logged-in student sees five dashboard tiles, and the stored access key and the saved
        // profile reply show that the login kept what the server returned.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("AKIASTANDIN000000001", prefs("user").getString("accessKey", null));
        assertTrue(prefs("MyInfo").getString("response", "").contains("Asha Patil"));
        // The portal's record for this user gains an androidId key at login even before any push
        // token exists, as the token test below shows with its empty value.
        assertTrue(Host.portal.user("101").has("androidId"));
    }

    @Test
    public void loginIsRefused() throws Exception {
        // Three refusals in turn: a wrong password, a right password under a school code the user
        // does not belong to, and an account whose access privileges do not cover this app, which
        // gets its own message.
        Host.login("SPRINGDALE", "asha", "wrong");
        assertEquals("Invalid login details!", ShadowToast.getTextOfLatestToast());
        Host.login("JPPPUNE", "asha", "asha@123");
        assertEquals("Invalid login details!", ShadowToast.getTextOfLatestToast());
        Host.login("SPRINGDALE", "mrdesai", "desai@123");
        assertEquals("This facility is not available with your access privileges!", ShadowToast.getTextOfLatestToast());
        // A login that succeeds finishes the login screen; here the school code is typed in mixed
        // case and is still accepted.
        assertTrue(Host.login("jppPune", "rohan", "rohan@123").isFinishing());
    }

    @Test
    public void storedLoginForwardsToTheDashboard() throws Exception {
        Host.login("SPRINGDALE", "asha", "asha@123");
        // A second login screen built after a successful login finds the saved login and moves
        // straight on to the dashboard without any typing.
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.started(again, MainActivity.class);
    }

    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.goToForgotPassword(null);
        ForgotPasswordActivity forgot = Host.next(login, ForgotPasswordActivity.class);
        fill(forgot, R.id.schoolCode, "SPRINGDALE");
        fill(forgot, R.id.userName, "asha");
        fill(forgot, R.id.emailId, "meera@springdale.edu");
        forgot.submitForgotPassword(null);
        // The request runs off the main thread, so the test waits for the toast instead of reading
        // it at once; an e-mail address that does not belong to the user is refused.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid Details. Please make sure the entered details are valid and try again.", ShadowToast.getTextOfLatestToast());

        fill(forgot, R.id.emailId, "asha@springdale.edu");
        forgot.submitForgotPassword(null);
        // With the matching address the screen closes, and the toast tells the user that the reset
        // went through.
        Host.waitFor(forgot::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password reset successfully!"));
    }

    @Test
    public void feesPendingShowsTheSchoolsMessage() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "meera", "meera@123");
        // The fee message opens as a separate screen after the dashboard has loaded, so the test
        // waits until some activity has been started.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        LoginAlertMessageActivity alert = Host.next(main, LoginAlertMessageActivity.class);
        assertTrue(((TextView) alert.findViewById(R.id.messageText)).getText().toString().startsWith("Your fees for the second term are pending."));
        alert.continueToApp(null);
        assertTrue(alert.isFinishing());
    }

    @Test
    public void disabledUserIsSentBackToLogin() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "kabir", "kabir@123");
        // A disabled account gets an alert on the dashboard; confirming it clears the stored login
        // and profile and goes back to the login screen.
        AlertDialog disabled = ShadowAlertDialog.getLatestAlertDialog();
        disabled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.started(main, LoginActivity.class);
        assertFalse(prefs("user").contains("params"));
        assertFalse(prefs("MyInfo").contains("response"));
    }

    @Test
    public void manualDateAndTimeIsGatedUntilSkipped() throws Exception {
        // Switching off automatic network time makes the app put the date-time check screen
        // between login and the dashboard; skipping it still leads to the full five-tile
        // dashboard.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        LoginActivity login = Host.login("SPRINGDALE", "asha", "asha@123");
        MainActivity main = Host.next(login, MainActivity.class);
        DateTimeCheckerActivity gate = Host.next(main, DateTimeCheckerActivity.class);
        gate.skipDateTimeSet(null);
        MainActivity dashboard = Host.next(gate, MainActivity.class);
        assertEquals(5, ((RecyclerView) dashboard.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void menuShowsTheHealthPagesAndSettings() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        // The menu dialog is titled with the user's full name.
        main.openMenu(null);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Asha Patil's Menu", ((TextView) menu.findViewById(R.id.username)).getText().toString());
        menu.findViewById(R.id.virusAwareness).performClick();
        Dialog health = ShadowDialog.getLatestDialog();
        TextView title = health.findViewById(R.id.title);
        // The pages run in order from the hand-washing page to the mask page to the stay-at-home
        // page, and two steps back from the third page return to the first.
        health.findViewById(R.id.nextPage).performClick();
        assertEquals("Wear Mask!", title.getText().toString());
        health.findViewById(R.id.nextPage).performClick();
        assertEquals("Stay at home!", title.getText().toString());
        health.findViewById(R.id.previousPage).performClick();
        health.findViewById(R.id.previousPage).performClick();
        assertEquals("Wash your hands!", title.getText().toString());

        main.openMenu(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        SettingsActivity settings = Host.next(main, SettingsActivity.class);
        // The settings screen only forwards to the system's app-details page for this package and
        // then closes itself.
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.prirovik.studentconnect", system.getDataString());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        main.openMenu(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = Host.next(main, ChangePasswordActivity.class);
        fill(change, R.id.oldPassword, "asha@123");
        fill(change, R.id.newPassword, "new@456");
        // The confirmation differs from the new password, so the reply is not SUCCESS: a toast
        // appears and the screen stays open for correction.
        fill(change, R.id.confirmPassword, "new@457");
        change.submitChangePassword(null);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(change.isFinishing());

        fill(change, R.id.confirmPassword, "new@456");
        change.submitChangePassword(null);
        Host.waitFor(change::isFinishing);
        // Clearing the stored login keeps the next login screen from forwarding straight to the
        // dashboard, so the typed passwords are really checked.
        prefs("user").edit().clear().commit();
        Host.login("SPRINGDALE", "asha", "asha@123");
        // The old password is now refused and only the new one logs in.
        assertEquals("Invalid login details!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.login("SPRINGDALE", "asha", "new@456").isFinishing());
        // the passwords went in the requests' bodies, not in the URLs that servers log
        assertFalse(String.join(" ", Host.portal.accessLog).matches(".*(pwd|password)=.*"));
    }

    @Test
    public void tokenThatArrivesAfterTheLoginIsSentAtTheNextStart() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        // No push token existed at login, so the user record holds an empty androidId.
        assertEquals("", Host.portal.user("101").get("androidId").getAsString());
        prefs("REG_TOKEN").edit().putString("token", "token-1").commit();
        // A new dashboard started with the same intent picks up the token saved since the login
        // and sends it to the portal.
        org.robolectric.Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        assertEquals("token-1", Host.portal.user("101").get("androidId").getAsString());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainActivity main = Host.dashboard("SPRINGDALE", "asha", "asha@123");
        // Logout asks first; confirming goes back to the login screen and removes the stored login
        // parameters.
        main.logout(null);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.started(main, LoginActivity.class);
        assertFalse(prefs("user").contains("params"));
    }
}
