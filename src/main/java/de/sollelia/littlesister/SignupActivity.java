/*
 * Registers a new account: the form's name, email and password are checked locally, then posted as
 * JSON together with an "imei" value from the "LittleSister" preferences through the Volley queue
 * that NetworkSingleton holds. While the request runs, the button is disabled and a progress
 * overlay is shown. onSignupSuccess and onSignupFailed both undo that state. On success, the email
 * and the returned user_id are saved to the same preferences and the screen finishes with
 * RESULT_OK. The login link only finishes the screen.
 */
package de.sollelia.littlesister;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.sollelia.littlesister.util.NetworkSingleton;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    private static final String TAG = "SignupActivity";

    EditText _nameText;
    EditText _emailText;
    EditText _passwordText;
    Button _signupButton;
    TextView _loginLink;
    /**
     * Built once in onCreate and reused for every attempt through show and dismiss, so signup must
     * not run before onCreate.
     */
    KProgressHUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        _nameText = findViewById(R.id.input_name);
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _signupButton = findViewById(R.id.btn_signup);
        _loginLink = findViewById(R.id.link_login);

        _signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signup();
            }
        });

        _loginLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close the registration screen
                finish();
            }
        });

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setAnimationSpeed(3)
                .setDimAmount(0.5f);


    }


    /**
     * The steps run in a fixed order: validate, lock the button, show the overlay, build the body,
     * then enqueue. The response or error callback arrives later and must end in onSignupSuccess
     * or onSignupFailed, or the button stays disabled.
     */
    public void signup() {
        Log.d(TAG, "Signup");

        if (!validate()) {
            // Validation failures take the same path as server failures, so the toast shows this
            // general text while each bad field shows its own hint from validate.
            onSignupFailed("Check your input and try again.");
            return;
        }

        _signupButton.setEnabled(false);

        hud.show();

        SharedPreferences prefs = getSharedPreferences("LittleSister", MODE_PRIVATE);
        // If nothing was stored under "imei", the default value is sent.
        String userImei =  prefs.getString("imei", "");

        String url = "https://littlesister.example/api/register";
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("name", _nameText.getText().toString());
            paramJson.put("imei", userImei);
            paramJson.put("email", _emailText.getText().toString());
            paramJson.put("password", _passwordText.getText().toString());
        } catch (JSONException e) {
            // Returning here means no request is queued; onSignupFailed has already dismissed the
            // overlay and re-enabled the button.
            onSignupFailed("Error creating server request. Try again later.");
            return;
        }

        // A reply without a "user_id" key throws JSONException and is treated as a failure, so
        // success is only reported with an id in hand.
        JsonObjectRequest jsonObjectRequest = new  JsonObjectRequest(Request.Method.POST, url, paramJson, response -> {
            String user_id;
            try {
                 user_id = response.getString("user_id");
            } catch (JSONException e) {
                onSignupFailed("Error retrieving user id from response.");
                return;
            }
            onSignupSuccess(user_id);

        }, error -> {
            // The default text is used when there is no network response, for example on a
            // timeout. When the server sends a body, the body is decoded as UTF-8 and shown as-is
            // in the toast.
            String body = "Server error. Try again later.";
            //get response body and parse with appropriate encoding
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    body = new String(error.networkResponse.data,"UTF-8");
                } catch (UnsupportedEncodingException e) { //encoding exception
                }
            }

            onSignupFailed(body);
        }) {
            // The headers from NetworkSingleton are what this request sends, in place of Volley's
            // default empty map.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkSingleton.getHeaders();
            }
        };

        // Access the RequestQueue through your singleton class.
        NetworkSingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * The email is read from the field at the moment of success. The "user_id" saved here is the
     * key TrackingsActivity reads to filter its query.
     */
    public void onSignupSuccess(String user_id) {
        SharedPreferences prefs = getSharedPreferences("LittleSister", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("email", _emailText.getText().toString());
        editor.putString("user_id", user_id);
        editor.apply();

        hud.dismiss();
        _signupButton.setEnabled(true);
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Called for validation, request-building and server failures. Dismissing an overlay that is
     * not showing is expected here.
     */
    public void onSignupFailed(String msg) {
        hud.dismiss();
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        _signupButton.setEnabled(true);
    }

    /**
     * Every field is checked, with no early return, so all bad fields show their hints at once.
     * The method returns false if any one fails.
     */
    public boolean validate() {
        boolean valid = true;

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // A two-character name such as "Jo" fails. Passing sets a null error, which clears a hint
        // left from an earlier attempt.
        if (name.isEmpty() || name.length() < 3) {
            _nameText.setError("at least 3 characters");
            valid = false;
        } else {
            _nameText.setError(null);
        }

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        // Only the minimum length is tested here: "abc" fails and "abcd" passes.
        if (password.isEmpty() || password.length() < 4){
            _passwordText.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }
}
