/*
 * Tests the sign-up screen against the stub server, opened from the settings screen or on its own.
 * signUp builds the screen from an intent, which may be null, types the name, email and password
 * and presses the sign-up button. The tests then check field errors, toasts, whether the screen
 * finishes and what the LittleSister preferences hold.
 */
package de.sollelia.littlesister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Phone.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LittleSister", 0);
    }

    private static SignupActivity signUp(Intent intent, String name, String email, String password) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.input_name)).setText(name);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_signup).performClick();
        return activity;
    }

    @Test
    public void signUpFromSettingsStoresTheAccountAndSettingsShowsIt() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        TextView email = settings.findViewById(R.id.text_view_email);
        assertEquals("No account is registered yet.", email.getText().toString());

        settings.findViewById(R.id.btn_register).performClick();
        // Settings opens the sign-up screen for a result; Robolectric does not pass results back
        // between activities, so the test hands RESULT_OK to settings itself afterwards.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
        SignupActivity signup = signUp(intent, "Anna", "anna@example.org", "secret");

        assertTrue(Phone.waitFor(signup::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertEquals("anna@example.org", prefs.getString("email", null));
        // Only that some user id was stored is checked, not its value.
        assertFalse(prefs.getString("user_id", "").isEmpty());
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Registered as anna@example.org", email.getText().toString());
    }

    @Test
    public void anEmailTheServerKnowsShowsTheServersAnswerAndStoresNothing() throws Exception {
        // The first sign-up registers the email with the stub server; clearing the preferences
        // leaves the server as the only one that knows it.
        assertTrue(Phone.waitFor(signUp(null, "Bert", "bert@example.org", "secret")::isFinishing));
        prefs.edit().clear().apply();

        SignupActivity again = signUp(null, "Bert", "bert@example.org", "secret");
        assertTrue(Phone.waitFor(() -> ShadowToast.shownToastCount() > 0));
        assertEquals("The email bert@example.org is already registered.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // Empty because they were cleared before, so the rejected sign-up stored nothing.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void badInputMarksEachFieldAndSendsNothing() {
        // Each of the three values is rejected, so every field carries an error.
        SignupActivity signup = signUp(null, "Al", "no email", "abc");
        assertNotNull(((EditText) signup.findViewById(R.id.input_name)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.input_email)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.input_password)).getError());
        assertEquals("Check your input and try again.", ShadowToast.getTextOfLatestToast());

        // With a four-letter name and a proper email only the three-letter password is still
        // rejected, and the screen stays open.
        signup = signUp(null, "Alma", "alma@example.org", "abc");
        assertNull(((EditText) signup.findViewById(R.id.input_name)).getError());
        assertNull(((EditText) signup.findViewById(R.id.input_email)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.input_password)).getError());
        assertFalse(signup.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
    }
}
