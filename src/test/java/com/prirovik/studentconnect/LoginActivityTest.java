/*
 * Drives the login screen under Robolectric. Each test builds a fresh LoginActivity, fills the
 * three fields and clicks login through login, then reads the replies, which come back either as
 * field errors or as toasts.
 */
package com.prirovik.studentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Rule
    public final Host host = new Host();

    @Before
    public void openLoginScreen() {
        // setup() runs create, start and resume, so the views exist and accept clicks.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String schoolCode, String userName, String password) {
        ((EditText) activity.findViewById(R.id.edtCorpId)).setText(schoolCode);
        ((EditText) activity.findViewById(R.id.uName)).setText(userName);
        ((EditText) activity.findViewById(R.id.upassword)).setText(password);
        ((Button) activity.findViewById(R.id.btnLogin)).performClick();
    }

    /**
     * Returns null when the field carries no error.
     */
    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void emptyFieldsAreRefused() {
        login("", "", "");
        assertEquals("Please enter corporate id !", error(R.id.edtCorpId).toString());
        assertEquals("Please enter username !", error(R.id.uName).toString());
        assertEquals("Please enter password !", error(R.id.upassword).toString());

        login("SCHOOL", "", "secret");
        // Filling the school code clears its earlier error on the next click.
        assertNull(error(R.id.edtCorpId));
        assertEquals("Please enter username !", error(R.id.uName).toString());
    }

    @Test
    public void whiteSpaceIsRefused() {
        login("MY SCHOOL", "student", "secret");
        // Whitespace is reported by toast, not by field error. Only the latest toast is read, so
        // each attempt is checked right after it.
        assertEquals("School code should not contain any white space.", ShadowToast.getTextOfLatestToast());
        login("SCHOOL", "a student", "secret");
        assertEquals("Username should not contain any white space.", ShadowToast.getTextOfLatestToast());
    }
}
