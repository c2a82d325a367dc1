package com.fenretro.connect.helper;

import android.database.DatabaseUtils;

/**
 * Table names and statements of the app's local database "JJJH". The column orders are the ones
 * the screens read by cursor index.
 */
public class DB_Helper {

    // people listed by UsersActivity (e.g. a comment's likers)
    public static final String USERS = "USERS";
    public static final String USERS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + USERS
            + " (user_id TEXT, user_name TEXT, user_profile_pic TEXT, followed_by_you TEXT)";
    public static final String SELECT_USERS_TABLE = "SELECT * FROM " + USERS;
    public static final String REMOVE_USERS_TABLE = "DELETE FROM " + USERS;

    public static String INSERT_USERS_TABLE(String id, String name, String pic, String follow) {
        return "INSERT INTO " + USERS + " VALUES (" + DatabaseUtils.sqlEscapeString(id) + ", "
                + DatabaseUtils.sqlEscapeString(name) + ", " + DatabaseUtils.sqlEscapeString(pic) + ", "
                + DatabaseUtils.sqlEscapeString(follow) + ")";
    }

    // stories of the home strip, read by StatusViewActivity
    public static final String STORIES = "STORIES";
    public static final String STORIES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + STORIES
            + " (id TEXT, image TEXT, date TEXT, count INTEGER, name TEXT, user_id TEXT, user_profile_pic TEXT)";
    public static final String SELECT_STORIES_TABLE = "SELECT * FROM " + STORIES;
    public static final String REMOVE_STORIES_TABLE = "DELETE FROM " + STORIES;

    // messages of ChatActivity
    public static final String CHAT = "CHAT";
    public static final String CHAT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CHAT
            + " (connect_chatting_id INTEGER, connect_chatting_message TEXT, connect_chatting_status TEXT,"
            + " my_message TEXT, connect_chatting_date TEXT, message_seen TEXT, myID TEXT, hisID TEXT)";
    public static final String SELECT_CHAT_TABLE = "SELECT * FROM " + CHAT;

    // conversations of PersonActivity
    public static final String CHAT_USERS = "CHAT_USERS";
    public static final String CHAT_USERS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CHAT_USERS
            + " (user_id TEXT, user_name TEXT, user_profile_pic TEXT, do_i_follow TEXT, unread_messages TEXT,"
            + " last_message TEXT, id_count INTEGER, message_by_you TEXT)";
    public static final String SELECT_CHAT_USERST_TABLE = "SELECT * FROM " + CHAT_USERS;

    // one page of videos, played in order of main_id by VideoOldActivity
    public static final String VIDEOS = "VIDEOS";
    public static final String VIDEOS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + VIDEOS
            + " (main_id INTEGER, id TEXT, post_user_id TEXT, name TEXT, pic TEXT, text TEXT, image TEXT,"
            + " video TEXT, date TEXT, type TEXT, like TEXT, comments TEXT, isLike TEXT)";
    public static final String SELECT_VIDEOS_TABLE = "SELECT * FROM " + VIDEOS;
    public static final String REMOVE_VIDEOS_TABLE = "DELETE FROM " + VIDEOS;
}
