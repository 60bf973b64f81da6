/*
 * Shows who is registered and lets the user register. onCreate installs the custom action bar,
 * shows the stored email and wires the register button to SignupActivity. When that activity
 * returns RESULT_OK, onActivityResult reads the preferences again so the new email appears.
 */
package de.sollelia.littlesister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the registered email and opens SignupActivity to register.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Request code that ties the SignupActivity result back to this screen.
     */
    private static final int REQUEST_SIGNUP = 1;
    private TextView emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout parameters on the root of custom_action_bar are not
        // applied.
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        // Showing only the custom view also hides the default title and home icon.
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setCustomView(v);

        emailTextView = findViewById(R.id.text_view_email);
        showEmail();

        findViewById(R.id.btn_register).setOnClickListener(view ->
                startActivityForResult(new Intent(this, SignupActivity.class), REQUEST_SIGNUP));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the shown text unchanged.
        if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK) {
            showEmail();
        }
    }

    private void showEmail() {
        // Null only when no email is stored; a stored empty string shows "Registered as " with
        // nothing after it.
        String email = getSharedPreferences("LittleSister", MODE_PRIVATE).getString("email", null);
        emailTextView.setText(email == null ? "No account is registered yet." : "Registered as " + email);
    }
}
