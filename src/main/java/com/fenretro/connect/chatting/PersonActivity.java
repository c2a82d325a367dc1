/*
 * Shows the signed-in user's chat partners in two tabs, filled first from a local SQLite cache and
 * then from a server list. onCreate opens the database, reads the cached rows into users_DB and
 * shows them, then registers a Firebase listener on the Chat node. Each onResume posts to the
 * server, upserts the returned users into the cache, and swaps both the shown list and the tab
 * listener over to that fresh list. Tabs filter by the follow flag, a tap opens ChatActivity, and
 * a long press confirms before a server delete that, on success, also clears the local rows.
 * Incoming Firebase messages addressed to this user trigger a reload and the removal of Firebase
 * nodes.
 */
package com.fenretro.connect.chatting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenretro.connect.Providor.PrefManager;
import com.fenretro.connect.R;
import com.fenretro.connect.blogs.Channels.BlogChannelActivity;
import com.fenretro.connect.chatting.adapter.AdapterListBasic;
import com.fenretro.connect.chatting.modal.PeopleModal;
import com.fenretro.connect.helper.DB_Helper;
import com.fenretro.connect.helper.Tools;
import com.fenretro.connect.helper.UrlHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends AppCompatActivity {

    private ActionBar actionBar;
    Toolbar toolbar;
    ProgressBar progressBar;
    TabLayout chatTabs;
    RecyclerView recyclerView;
    /**
     * Rows read from the local cache in loadFroimDataBase; the tab listener set in onCreate
     * filters this list until loadAllUsers replaces that listener.
     */
    ArrayList<PeopleModal> users_DB;
    PrefManager prf;
    /**
     * userID is read from preferences in initData, sent with every request and compared with toID
     * of incoming Firebase messages; doI holds the follow flag of the tab last shown.
     */
    String userID = "", doI = "";
    AdapterListBasic mAdapter;
    /**
     * Built from the latest server response and emptied at the start of each loadAllUsers;
     * getUsers below is the filtered copy backing the current adapter.
     */
    ArrayList<PeopleModal> users;
    ArrayList<PeopleModal> getUsers;
    SQLiteDatabase db;
    Firebase reference1;
    ChildEventListener messageListener;
    ImageView noItem;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        // The database and both table statements run before any read here or in later callbacks,
        // since every load and delete below uses db.
        db = openOrCreateDatabase("JJJH", MODE_PRIVATE, null);
        db.execSQL(DB_Helper.CHAT_USERS_TABLE_CREATE);
        db.execSQL(DB_Helper.CHAT_TABLE_CREATE);
        initToolbar();
        users_DB = new ArrayList<>();
        db.execSQL(DB_Helper.CHAT_USERS_TABLE_CREATE);

        try {
            // SQLite rejects ADD COLUMN when the column already exists, so the exception is
            // swallowed and the step only adds id_count to tables that lack it.
            db.execSQL("ALTER table " + DB_Helper.CHAT_USERS + " add id_count int");
        } catch (Exception e) {
        }
        progressBar = findViewById(R.id.progressBar);
        noItem = findViewById(R.id.image_view_empty_list);
        recyclerView = findViewById(R.id.recyclerView);
        // initData must run before any request so prf and userID are set when getParams builds the
        // POST body.
        initData();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        chatTabs = findViewById(R.id.label_tab);
        // The tabs must exist before loadFroimDataBase, which reads the selected tab position;
        // position 0 is Messages and 1 is Requests, matching the mapping in loadUsers.
        chatTabs.removeAllTabs();
        TabLayout.Tab inbox = chatTabs.newTab();
        inbox.setText("Messages");
        chatTabs.addTab(inbox);
        TabLayout.Tab request = chatTabs.newTab();
        request.setText("Requests");
        chatTabs.addTab(request);

        loadFroimDataBase();
        chatTabs.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This listener filters the cached list; once a server reply arrives, loadAllUsers
                // installs one that filters the server list instead.
                loadUsers(tab.getPosition(), users_DB);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The legacy Firebase client needs its Android context set before any Firebase reference
        // is created.
        Firebase.setAndroidContext(this);
        reference1 = new Firebase("https://chat-app.example/Chat/");
        AddRealTimeMessage();
    }

    /**
     * Reads every cached chat-user row into users_DB, skipping ids already present, and redraws
     * the list after each added row, so the last redraw holds all of them.
     */
    void loadFroimDataBase() {
        String selectQuery = DB_Helper.SELECT_CHAT_USERST_TABLE + " ";
        Cursor c = null;
        c = db.rawQuery(selectQuery, null);
        String id;
        String userName;
        String pic;
        String DoIFollow;
        String unreadMessages;
        String lastMessage;
        String message_by_you;
        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                // Indexes follow the column order of the select query: index 6 is read as id_count
                // and index 7 as message_by_you, not in field order.
                id = c.getString(0);
                userName = c.getString(1);
                pic = c.getString(2);
                DoIFollow = c.getString(3);
                unreadMessages = c.getString(4);
                lastMessage = c.getString(5);
                message_by_you = c.getString(7);
                String id_count = c.getString(6);
                Log.d("id_count", id_count);
                if (allreadyInArray(users_DB, id) == false) {
                    PeopleModal peopleModal = new PeopleModal("" + id, userName.trim(), pic, DoIFollow, unreadMessages, lastMessage, message_by_you);
                    users_DB.add(peopleModal);
                    loadUsers(chatTabs.getSelectedTabPosition(), users_DB);
                }
            }
        }
        c.close();
    }

    /**
     * setSupportActionBar must run before getSupportActionBar returns this toolbar's bar; the
     * title is fixed to Messages whatever tab is chosen.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Messages");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.grey_20);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            PersonActivity.this.finish();
        } else {
            // Any item other than Up opens BlogChannelActivity; super is still called and its
            // result returned in both cases.
            Intent jach = new Intent(getApplicationContext(), BlogChannelActivity.class);
            startActivity(jach);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponent() {
        loadAllUsers();
    }

    /**
     * Tab 0 keeps users whose follow flag is "1" and any other tab those with "0", compared
     * ignoring case. Example: flags "1", "0", "1" give two rows on tab 0 and one on tab 1. A new
     * adapter and click listener are built on every call.
     */
    void loadUsers(int position, ArrayList<PeopleModal> users) {
        getUsers = new ArrayList<>();
        if (position == 0) {
            doI = "1";
        } else {
            doI = "0";
        }
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getDoIFollow().equalsIgnoreCase(doI)) {
                // Each match is copied into a new PeopleModal, so getUsers holds its own objects
                // rather than those of the source list.
                PeopleModal peopleModal = new PeopleModal(users.get(i).getUserID(), users.get(i).getUserName(), users.get(i).getPic(), users.get(i).getDoIFollow(), users.get(i).getUnread(), users.get(i).getLast_message(), users.get(i).getMessage_by_you());
                getUsers.add(peopleModal);
            }
        }
        // The list is made visible and the empty image hidden even when getUsers ends up empty.
        recyclerView.setVisibility(View.VISIBLE);
        noItem.setVisibility(View.GONE);
        mAdapter = new AdapterListBasic(getApplicationContext(), getUsers);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new AdapterListBasic.OnClickListener() {
            @Override
            public void onItemClick(View view, PeopleModal obj, int pos) {
                Intent add = new Intent(getApplicationContext(), ChatActivity.class);
                // ChatActivity receives the partner's id under the "id" extra.
                add.putExtra("id", obj.getUserID());
                startActivity(add);
            }

            @Override
            public void onItemLongClick(View view, PeopleModal obj, int pos) {
                // Only Yes sends deleteMessages for this partner; No just closes the dialog, and
                // setCancelable(false) stops back presses or outside taps from dismissing it.
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
                builder.setMessage("Do you want to delete all messages?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteMessages(obj.getUserID());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    // Clears the user's own status node and the message delivered to the user under key, if any;
    // the other users' messages stay until their own apps take them.
    private void DeleteFireBaseMessage(String key) {
        DatabaseReference Chat = FirebaseDatabase.getInstance().getReference("Chat/" + key);
        DatabaseReference ChatDelete = FirebaseDatabase.getInstance().getReference("ChatDelete/" + key);
        // The path is the user's ID at the database root, so this node is removed on every call
        // whatever key is.
        DatabaseReference DeleteUser = FirebaseDatabase.getInstance().getReference(userID);
        Chat.removeValue();
        ChatDelete.removeValue();
        DeleteUser.removeValue();
    }

    void AddRealTimeMessage() {
        // The listener is kept in messageListener so onDestroy can remove it; Firebase calls
        // onChildAdded once for each child already present and then once for each new one.
        reference1.addChildEventListener(messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map map = dataSnapshot.getValue(Map.class);
                // Every field is read through toString, so each message node is expected to carry
                // all six keys.
                String id_fb = map.get("id").toString();
                String message_fb = map.get("message").toString();
                String date_fb = map.get("date").toString();
                String fromID_fb = map.get("fromID").toString();
                String toID_fb = map.get("toID").toString();
                String message_seen_fb = map.get("message_seen").toString();
                // Only messages addressed to this user, compared ignoring case, cause a fresh
                // server load.
                if (toID_fb.equalsIgnoreCase(userID)) {
                    loadAllUsers();
                }

                // The message key is passed for messages to this user and null for all others.
                DeleteFireBaseMessage(toID_fb.equalsIgnoreCase(userID) ? dataSnapshot.getKey() : null);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    void refreshAgain() {
        loadAllUsers();
    }

    /**
     * Posts the credentials, this user's id and the partner's id. If the reply parses as a JSON
     * array, the partner's cached row and this user's local messages with that partner are
     * deleted; every reply or error ends in refreshAgain, so the list is reloaded from the server.
     */
    private void deleteMessages(final String friend_id) {
        RequestQueue rq = Tools.requestQueue(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHolder.CONNECT_DELETE_ALL_MESSAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_COMMENT", response.toString());
                try {
                    JSONArray resultJsonArray = new JSONArray(response);
                    // Ids go in as bound arguments rather than being concatenated into the
                    // statement.
                    db.execSQL("delete  from " + DB_Helper.CHAT_USERS + " where user_id=? ", new Object[]{friend_id});
                    db.execSQL("delete  from " + DB_Helper.CHAT + " where myID=? and hisID=? ", new Object[]{userID, friend_id});
                    refreshAgain();
                } catch (JSONException e) {
                    // A reply that is not a JSON array skips the local deletes but still reloads
                    // the list.
                    refreshAgain();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshAgain();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Parameter names come from string resources, and their values come from
                // preferences stored under those same names.
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                params.put("deleted_user_id", friend_id);
                return params;
            }
        };
        // The 50000 ms timeout covers one attempt; retry rethrows the error, so Volley makes no
        // second attempt and the error listener runs at once.
        strReq.setRetryPolicy(new RetryPolicy() {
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
        rq.add(strReq);
    }

    void initData() {
        prf = new PrefManager(getApplicationContext());
        userID = prf.getString(getResources().getString(R.string.pref_userID));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate and every return to this screen, so the server list is fetched
        // each time the screen comes to the front.
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in AddRealTimeMessage so no Firebase callbacks reach this
        // activity after it is destroyed.
        reference1.removeEventListener(messageListener);
    }


    /**
     * Posts the credentials and user id; for each user in the reply not already in users, it adds
     * the user and upserts its cache row, setting id_count to the cache's row count plus one at
     * that moment.
     */
    private void loadAllUsers() {
        loading = false;
        // With cached rows already on screen the spinner is hidden at once; otherwise it stays
        // until the reply or an error.
        if (users_DB.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
        users = new ArrayList<>();
        RequestQueue rq = Tools.requestQueue(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST,
                UrlHolder.CONNECT_CHAT_USERS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSONOBJSTC_USER", response.toString());
                try {
                    loading = true;
                    progressBar.setVisibility(View.GONE);
                    JSONArray resultJsonArray = new JSONArray(response);
                    for (int i = 0; i < resultJsonArray.length(); i++) {
                        JSONObject contacts = resultJsonArray.getJSONObject(i);
                        String chat_user_id = contacts.getString("user_id");
                        String chat_user_name = contacts.getString("user_name");
                        String chat_user_profile_pic = contacts.getString("user_profile_pic");
                        String chat_user_do_I_follow = contacts.getString("do_i_follow");
                        String chat_user_unread_messages = contacts.getString("unread_messages");
                        String chat_user_last_message = contacts.getString("last_message");
                        String chat_user_message_by_you = contacts.getString("message_by_you");
                        // A user_id repeated within one reply is kept once, and the first
                        // occurrence wins.
                        if (allreadyInArray(users, chat_user_id) == false) {
                            PeopleModal peopleModal = new PeopleModal(chat_user_id, chat_user_name.trim(), chat_user_profile_pic, chat_user_do_I_follow, chat_user_unread_messages, chat_user_last_message, chat_user_message_by_you);
                            users.add(peopleModal);

                            Cursor c = db.rawQuery("Select * from " + DB_Helper.CHAT_USERS, null);
                            // Example: with 3 cached rows, an existing user is updated with
                            // id_count 4; a new user is inserted with 4, and the next new user
                            // then counts 4 rows and gets 5.
                            int id_counter = c.getCount();
                            Cursor cursor = db.rawQuery("Select * from " + DB_Helper.CHAT_USERS + " where user_id=? ", new String[]{chat_user_id});

                            try {
                                // The same column-adding step as in onCreate, repeated for each
                                // user; the exception raised when the column exists is ignored.
                                db.execSQL("ALTER table " + DB_Helper.CHAT_USERS + " add id_count int");
                            } catch (Exception e) {
                            }
                            Log.d("chat_user_id", chat_user_id + " " + c.getCount());
                            c.close();
                            // An existing row is updated in place, keyed by user_id; otherwise a
                            // full row including user_id is inserted.
                            if (cursor.getCount() != 0) {
                                ContentValues values1 = new ContentValues();
                                id_counter++;
                                values1.put("id_count", id_counter);
                                values1.put("user_name", chat_user_name.trim());
                                values1.put("user_profile_pic", chat_user_profile_pic);
                                values1.put("do_i_follow", chat_user_do_I_follow);
                                values1.put("unread_messages", chat_user_unread_messages);
                                values1.put("last_message", chat_user_last_message);
                                values1.put("message_by_you", chat_user_message_by_you);


                                db.update(DB_Helper.CHAT_USERS, values1, "user_id = ?", new String[]{chat_user_id});

                            } else {
                                ContentValues values = new ContentValues();
                                id_counter++;
                                values.put("id_count", id_counter);
                                values.put("user_id", chat_user_id);
                                values.put("user_name", chat_user_name.trim());
                                values.put("user_profile_pic", chat_user_profile_pic);
                                values.put("do_i_follow", chat_user_do_I_follow);
                                values.put("unread_messages", chat_user_unread_messages);
                                values.put("last_message", chat_user_last_message);
                                values.put("message_by_you", chat_user_message_by_you);
                                db.insert(DB_Helper.CHAT_USERS, null, values);
                            }
                            cursor.close();
                        }
                    }

                } catch (JSONException e) {
                    // On a parse error, the users added so far stay in users and are still shown
                    // by the finally block.
                    loading = true;
                    Toast.makeText(getApplicationContext(), e.toString() + " 1", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } finally {
                    // finally runs on success and on JSON errors: the current tab is redrawn from
                    // the server list, and the tab listener is replaced so later tab switches also
                    // filter that list rather than users_DB.
                    loading = true;
                    loadUsers(chatTabs.getSelectedTabPosition(), users);
                    chatTabs.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            loadUsers(tab.getPosition(), users);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden; the list from the cache or an
                // earlier load stays on screen.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getResources().getString(R.string.security_id), prf.getString(getResources().getString(R.string.security_id)));
                params.put(getResources().getString(R.string.security_token), prf.getString(getResources().getString(R.string.security_token)));
                params.put("user_id", userID);
                return params;
            }
        };
        strReq.setRetryPolicy(new RetryPolicy() {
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
        rq.add(strReq);
    }

    // Search if a user is already in array

    public static boolean allreadyInArray(final ArrayList<PeopleModal> arraylist, final String str) {
        // Linear, case-sensitive scan by user ID; an empty list gives false. Each call costs one
        // pass, so checking every incoming user grows with the square of the list size.
        Iterator<PeopleModal> itr = arraylist.iterator();
        while (itr.hasNext()) {
            PeopleModal element = itr.next();
            if (element.getUserID().equals(str)) {
                return true;
            }
        }
        return false;
    }
}
