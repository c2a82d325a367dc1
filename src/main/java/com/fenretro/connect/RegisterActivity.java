/*
 * Collects a name, phone and email, checks that none is empty, and posts them to the registration
 * endpoint. The button's listener checks the fields in that order and reports the first empty one
 * in a Snackbar. searchAction then stores the security id and token in PrefManager, hides the
 * button and queues the request, whose getParams reads those stored values back along with the
 * current text. The reply leads to a duplicate-number message, a move to LoginActivity, or a
 * try-later message, and every outcome restores the button.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    PrefManager prf;
    private View parent_view;
    private ProgressBar progress_bar;
    private FloatingActionButton fab;

    /**
     * Read in the click listener for the empty checks and again in getParams when Volley builds
     * the request body.
     */
    TextInputEditText txtName, txtPhone, txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Tools.setSystemBarColor(this, R.color.cyan_800_overlay);
        parent_view = findViewById(android.R.id.content);
        progress_bar = findViewById(R.id.progress_bar);
        fab = findViewById(R.id.fab);

        txtName = findViewById(R.id.txtName);
        txtPhone = findViewById(R.id.txtPhone);
        txtEmail = findViewById(R.id.txtEmail);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected; a value made only of spaces passes through
                // to searchAction.
                if (txtName.getText().toString().equals("")) {
                    showMessage("Please Insert Name");
                } else if (txtPhone.getText().toString().equals("")) {
                    showMessage("Please Insert Phone");
                } else if (txtEmail.getText().toString().equals("")) {
                    showMessage("Please Insert Email");
                } else {
                    searchAction();
                }
            }
        });
    }

    void loading() {
        progress_bar.setVisibility(View.VISIBLE);
        // Hidden and disabled, so a second tap sends no second registration while loading.
        fab.setAlpha(0.0F);
        fab.setEnabled(false);
    }

    void loaded() {
        progress_bar.setVisibility(View.GONE);
        fab.setAlpha(1.0F);
        fab.setEnabled(true);
    }

    void showMessage(String message) {
        Snackbar.make(parent_view, message, Snackbar.LENGTH_SHORT).show();
    }

    private void searchAction() {
        // prf is created here, before the request is queued, because getParams reads it; the two
        // values written next are what getParams sends back.
        prf = new PrefManager(this);
        prf.setString(getResources().getString(R.string.security_id), "YOUR_SECURITY_ID");
        prf.setString(getResources().getString(R.string.security_token), "YOUR_SECURITY_TOKEN");
        loading();

        RequestQueue queue = Tools.requestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loaded();
                Log.d("JSONOBJSTC", response.toString());
                try {
                    JSONArray jsonArr = new JSONArray(response);
                    // Only the first element is read; an empty array throws, restores the button and
                    // asks to try later.
                    JSONObject json_obj = jsonArr.getJSONObject(0);
                    String message = json_obj.getString("message");
                    String error_code = json_obj.getString("error_code");
                    // error_code is tested before message, so error_code "1" shows the
                    // duplicate-number text whatever message holds; otherwise message "1" counts
                    // as success and any other value asks to try later.
                    if (error_code.equals("1")) {
                        showMessage("Mobile Number already Exists");
                    } else if (message.equals("1")) {
                        showMessage("Registration Successful");
                        // finish removes this screen, so pressing Back from LoginActivity does not
                        // return to the filled-in form.
                        Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        showMessage("Please try sometime later");
                    }
                } catch (JSONException e) {
                    loaded();
                    showMessage("Please try sometime later");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network, timeout or HTTP error, the button comes back and the generic
                // try-later message is shown.
                loaded();
                showMessage("Please try sometime later");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put(getResources().getString(R.string.security_id),
                        prf.getString(getResources().getString(R.string.security_id)));
                map.put(getResources().getString(R.string.security_token),
                        prf.getString(getResources().getString(R.string.security_token)));
                map.put("fenretro_user_name", txtName.getText().toString());
                map.put("fenretro_user_phone", txtPhone.getText().toString());
                map.put("fenretro_user_email_id", txtEmail.getText().toString());
                return map;
            }
        };
        // Throwing from retry makes Volley stop after one attempt, which waits up to 50000 ms; the
        // returned retry count is not used to retry.
        sr.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        queue.add(sr);
    }

    /**
     * Public with a single View parameter, the form that a layout onClick attribute needs; it
     * opens LoginActivity and closes this screen.
     */
    public void loginPlease(View v) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
