package com.fenretro.connect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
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

/**
 * Posts phone and password to the login endpoint; on success it stores the user and opens home.
 */
public class LoginActivity extends AppCompatActivity {
    PrefManager prf;
    private View parent_view;
    private ProgressBar progress_bar;
    private FloatingActionButton fab;

    TextInputEditText txtPhone, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Tools.setSystemBarColor(this, R.color.cyan_800_overlay);
        parent_view = findViewById(android.R.id.content);
        progress_bar = findViewById(R.id.progress_bar);
        fab = findViewById(R.id.fab);
        txtPhone = findViewById(R.id.txtPhone);
        txtPassword = findViewById(R.id.txtPassword);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtPhone.getText().toString().equals("")) {
                    showMessage("Please Insert Phone");
                } else if (txtPassword.getText().toString().equals("")) {
                    showMessage("Please Insert Password");
                } else {
                    login();
                }
            }
        });
        findViewById(R.id.txtRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
                finish();
            }
        });
    }

    void showMessage(String message) {
        Snackbar.make(parent_view, message, Snackbar.LENGTH_SHORT).show();
    }

    private void login() {
        prf = new PrefManager(this);
        prf.setString(getResources().getString(R.string.security_id), "YOUR_SECURITY_ID");
        prf.setString(getResources().getString(R.string.security_token), "YOUR_SECURITY_TOKEN");
        progress_bar.setVisibility(View.VISIBLE);

        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress_bar.setVisibility(View.GONE);
                Log.d("JSONOBJSTC", response);
                try {
                    JSONObject json_obj = new JSONArray(response).getJSONObject(0);
                    if (json_obj.getString("message").equals("1")) {
                        prf.setString(getResources().getString(R.string.pref_userID), json_obj.getString("user_id"));
                        prf.setString(getResources().getString(R.string.pref_image), json_obj.getString("user_profile_pic"));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        showMessage("Wrong phone or password");
                    }
                } catch (JSONException e) {
                    showMessage("Please try sometime later");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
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
                map.put("fenretro_user_phone", txtPhone.getText().toString());
                map.put("fenretro_user_password", txtPassword.getText().toString());
                return map;
            }
        };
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
        Tools.requestQueue(this).add(sr);
    }
}
