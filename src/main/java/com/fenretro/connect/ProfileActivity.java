/*
 * Shows a user's profile, loaded by a POST to CONNECT_USER_DETAILS with the shown id and the
 * signed-in id, and handles three buttons. Follow flips doIFollow between "0" and "1" and relabels
 * the button at once, then posts to CONNECT_FOLLOW or CONNECT_UNFOLLOW, so the label changes
 * before the server answers. Change opens an image picker. onActivityResult reads the picked image
 * as Base64 into image_byte and previews it in a ShowImage dialog, and only that dialog's callback
 * starts uploadPicture. Every request carries the stored security id and token and goes through
 * Tools.requestQueue.
 */
package com.fenretro.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.chatting.ChatActivity;
import com.fenretro.connect.fragments.ShowImage;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's name and picture with follow and message buttons; on one's own profile the picture can
 * be changed instead.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * Request code for the image picker; onActivityResult ignores any result that comes back with
     * another code.
     */
    static final int PICK_IMAGE = 1;
    Toolbar toolbar;
    private ActionBar actionBar;
    private PrefManager prf;
    /**
     * userID is the signed-in user and profileID the user shown; doIFollow holds the server's "1"
     * or "0". image_byte keeps the picked image's Base64 text from onActivityResult until the
     * upload's getParams reads it.
     */
    String userID = "", profileID = "", doIFollow = "0", image_byte = "";
    CircularImageView userImage;
    TextView txtName;
    Button btnFollow, btnMessage, btnChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Profile");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);

        prf = new PrefManager(getApplicationContext());
        // Read once here; every request below sends this value, not a fresh preference read.
        userID = prf.getString(getResources().getString(R.string.pref_userID));
        // The caller must pass the shown user's id as the "userID" extra, since equals is called
        // on it just below.
        profileID = getIntent().getStringExtra("userID");
        userImage = findViewById(R.id.userImage);
        txtName = findViewById(R.id.txtName);
        btnFollow = findViewById(R.id.btnFollow);
        btnMessage = findViewById(R.id.btnMessage);
        btnChange = findViewById(R.id.btnChange);

        // Only one branch makes buttons visible: one's own profile gets Change, and anyone else's
        // gets Follow and Message.
        if (profileID.equals(userID)) {
            btnChange.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnMessage.setVisibility(View.VISIBLE);
        }
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles locally first, from "1" to "0" or from anything else to "1"; e.g. "0"
                // becomes "1", the label reads Following and CONNECT_FOLLOW is posted. A failed
                // post only shows a toast, and the local state stays flipped.
                doIFollow = doIFollow.equals("1") ? "0" : "1";
                btnFollow.setText(doIFollow.equals("1") ? "Following" : "Follow");
                saveFollow(doIFollow.equals("1") ? UrlHolder.CONNECT_FOLLOW : UrlHolder.CONNECT_UNFOLLOW);
            }
        });
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                // ChatActivity receives the shown user under the "id" key.
                intent.putExtra("id", profileID);
                startActivity(intent);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        // The views are bound above before loading starts, because the response handler writes
        // into txtName, userImage, the action bar and btnFollow.
        loadUser();
    }

    /**
     * Fetches the profile and fills in the name, title, picture and follow state from the first
     * object of the JSON array it gets back. A JSON error is only logged, which leaves the
     * "Profile" title and doIFollow "0" in place.
     */
    private void loadUser() {
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.CONNECT_USER_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_PROFILE", response);
                try {
                    JSONObject obj = new JSONArray(response).getJSONObject(0);
                    txtName.setText(obj.getString("user_name"));
                    actionBar.setTitle(obj.getString("user_name"));
                    Picasso.get().load(obj.getString("user_profile_pic")).placeholder(R.color.news3).into(userImage);
                    doIFollow = obj.getString("do_i_follow");
                    btnFollow.setText(doIFollow.equals("1") ? "Following" : "Follow");
                } catch (JSONException e) {
                    Log.d("JSONOBJSTC_PROFILE", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProfileActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Each key name comes from a string resource, and each value is the stored
                // preference under that same key.
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                // user_id is the profile to load and my_user_id is the viewer; the answer's
                // do_i_follow then sets the button label.
                params.put("user_id", profileID);
                params.put("my_user_id", userID);
                return params;
            }
        };
        // Each attempt may wait 50000 ms. retry rethrows the error, so the first failure ends the
        // request and the error listener shows it as a toast, whatever the retry count says.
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Posts that userID follows or unfollows profileID, depending on the url passed in; a good
     * answer is only logged.
     */
    private void saveFollow(String url) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_FOLLOW", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProfileActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("following_user_id", profileID);
                return params;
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on a cancelled pick, a different request code or a missing data Intent.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            // If the image can't be read, the exception is shown and the method returns before any
            // dialog opens, so image_byte keeps its previous value.
            image_byte = Tools.readBase64(this, uri);
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog previews uri, and its sendResult starts the upload; the caption it passes is
        // not used here.
        ShowImage showImage = new ShowImage();
        showImage.setUploadType("Update Profile");
        showImage.setImageResource(uri);
        showImage.setImageByte(image_byte);
        showImage.setOnCallbackResult(new ShowImage.CallbackResult() {
            @Override
            public void sendResult(String caption) {
                uploadPicture();
            }
        });
        showImage.show(getSupportFragmentManager(), "show_image");
    }

    /**
     * Sends image_byte as user_profile_pic. On success the returned picture URL is stored under
     * pref_image and loaded into userImage; an answer that is not the expected JSON gives a
     * try-later toast.
     */
    private void uploadPicture() {
        StringRequest sr = new StringRequest(Request.Method.POST, UrlHolder.UPDATE_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_PICTURE", response);
                try {
                    String pic = new JSONArray(response).getJSONObject(0).getString("user_profile_pic");
                    // Saved before Picasso loads it, so the preference holds the new URL even if
                    // the image load fails.
                    prf.setString(getResources().getString(R.string.pref_image), pic);
                    Picasso.get().load(pic).placeholder(R.color.news3).into(userImage);
                } catch (JSONException e) {
                    Toast.makeText(ProfileActivity.this, "Please try sometime later", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProfileActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("user_profile_pic", image_byte);
                return params;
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
        Tools.requestQueue(getApplicationContext()).add(sr);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; every item, this one included, is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
