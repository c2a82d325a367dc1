/*
 * Builds the full request URLs for the app's server endpoints as public static strings, once, when
 * the class is first initialized. Each group has a base field made from origin plus a fixed path
 * ending in a slash, and each endpoint field appends a path segment to that base. This works
 * because static initializers run in textual order, so every base is set before the fields below
 * it read it. origin consults the connect.server system property during that initialization, so
 * the property must be set before any field here is first read; setting it later changes nothing.
 */
package com.fenretro.connect.helper;

/**
 * Holds only static state. The fields are not final, so assigning a new value to a base such as
 * JAIHOO_HITS_API at run time leaves every endpoint already built from it pointing at the old
 * base.
 */
public class UrlHolder {

    /**
     * The scheme and host of every base: the system property connect.server when it is set (e.g.
     * http://127.0.0.1:8080), else the given origin.
     */
    static String origin(String origin) {
        return System.getProperty("connect.server", origin);
    }

    //main website
    public static String JAIHOO_API = origin("https://www.media-portal.example") + "/app_API/index.php/";

    // home url
    public static String JAIHOO_HOME = JAIHOO_API + "homepage";


    //login API
    public static String LOGIN = JAIHOO_API + "login";


    //Hits
    public static String JAIHOO_HITS_API = origin("https://media-portal.example") + "/app_API/hits/";

    //Home Section
    public static String HOME_VIDEO = JAIHOO_HITS_API + "hits_homepage";
    /**
     * Registration sits under the hits base, while LOGIN is built on JAIHOO_API, whose default
     * differs in both host and path (index.php).
     */
    public static String REGISTER = JAIHOO_HITS_API + "register";
    public static String HOME_LANGUAGE = JAIHOO_HITS_API + "hits_language";
    public static String SAVE_HOME_LANGUAGE = JAIHOO_HITS_API + "hits_language_set";


    //Details view
    public static String HOME_MOVIE_RELETED_VIDEO = JAIHOO_HITS_API + "hits_related_videos";

    /**
     * Season and episode listings for a series; the matching watch-time upload is
     * SERIE_TIME_UPLOAD.
     */
    public static String SERIE_LOAD = JAIHOO_HITS_API + "hits_seasons_episodes";
    public static String SERIE_TIME_UPLOAD = JAIHOO_HITS_API + "add_hits_season_episodes_continue_watching_time";
    /**
     * MOVIE_2_TIME_UPLOAD targets the movies continue-watching segment and MOVIE_TIME_UPLOAD the
     * videos one. The numeral in the field name does not follow the path.
     */
    public static String MOVIE_2_TIME_UPLOAD = JAIHOO_HITS_API + "add_hits_movies_continue_watching_time";
    public static String MOVIE_TIME_UPLOAD = JAIHOO_HITS_API + "add_hits_videos_continue_watching_time";


    //View all
    public static String VIEW_ALL_VIDEO = JAIHOO_HITS_API + "hits_category_all_videos";
    /**
     * The field-name spellings here and below (LANUAGE, CHEC_REFFERAL, POWEBANK) are what callers
     * reference. Renaming them means updating every use.
     */
    public static String VIEW_ALL_LANUAGE_VIDEOS = JAIHOO_HITS_API + "hits_language_videos";
    public static String VIEW_ALL_MY_LIST = JAIHOO_HITS_API + "hits_favourite_videos_list";


    //Like Dislike comments
    public static String LIKE_DISLIKE = JAIHOO_HITS_API + "hits_video_like_dislike_deduct";
    public static String VIEW_LIKE_DISLIKE = JAIHOO_HITS_API + "fetch_hits_video_comments_like";

    public static String ADD_COMMENTS = JAIHOO_HITS_API + "add_hits_video_comment";
    public static String FETCH_COMMENTS = JAIHOO_HITS_API + "fetch_hits_video_comments";

    public static String ADD_LIST = JAIHOO_HITS_API + "hits_add_to_favourites";

    //upcoming videos
    public static String VIEW_UPCOMINGS = JAIHOO_HITS_API + "hits_upcoming_videos_list";


    //movies videos
    public static String VIEW_MOVIES = JAIHOO_HITS_API + "hits_movies";
    public static String VIEW_MOVIES_NEXT = JAIHOO_HITS_API + "hits_next_movies";

    /**
     * HITS_MEMBERSHIP checks the subscription, while CHECK_HITS below checks membership. Both use
     * the same base but different segments.
     */
    public static String HITS_MEMBERSHIP = JAIHOO_HITS_API + "check_hits_subscription";
    public static String HITS_MEMBERSHIP_PAYMENT = JAIHOO_HITS_API + "hits_subscription_payment_link";
    public static String CHEC_REFFERAL = JAIHOO_HITS_API + "check_hits_referral_id";
    public static String UPDATE_PROFILE = JAIHOO_HITS_API + "change_profile_pic";
    public static String HOT_VIDEOS = JAIHOO_HITS_API + "hits_18_section";
    public static String HITS_VIDEO_DOWNLOAD = JAIHOO_HITS_API + "hits_video_download";
    public static String CHECK_HITS = JAIHOO_HITS_API + "check_hits_membership";
    public static String HITS_GENERATION = JAIHOO_HITS_API + "hits_generation_tree";
    public static String HITS_ACCOUNT = JAIHOO_HITS_API + "hits_accounts";

    /**
     * Four fixed fields, one per level; the path ordinal (1st to 4th) matches the field's digit.
     */
    public static String HITS_LABEL_1 = JAIHOO_HITS_API + "hits_1st_level_accounts";
    public static String HITS_LABEL_2 = JAIHOO_HITS_API + "hits_2nd_level_accounts";
    public static String HITS_LABEL_3 = JAIHOO_HITS_API + "hits_3rd_level_accounts";
    public static String HITS_LABEL_4 = JAIHOO_HITS_API + "hits_4th_level_accounts";


    public static String HITS_PAYMENT_MONEY = JAIHOO_HITS_API + "hits_membership_plan";
    /**
     * Paired with HITS_PAYMENT_MONEY: one segment gives the membership plan, the other the payment
     * link.
     */
    public static String HITS_PAYMENT_MONEY_LINK_URL_ATOM = JAIHOO_HITS_API + "hits_payment_link";


    /**
     * These two share their final segments with PB_CHECK_NEXT_GEN and PB_GO_TO_NEXT_GEN; only the
     * base path tells hits from powerbank.
     */
    public static String HITS_CHECK_NEXT_GEN = JAIHOO_HITS_API + "check_next_generation";
    public static String HITS_GO_TO_NEXT_GEN = JAIHOO_HITS_API + "shift_generation";


    /**
     * Powerbank base; its endpoints mirror several hits ones under a different path.
     */
    public static String JAIHOO_PB_API = origin("https://media-portal.example") + "/app_API/powerbank/";

    public static String CHECK_POWEBANK = JAIHOO_PB_API + "check_powerbank_membership";
    public static String PB_ACCOUNT = JAIHOO_PB_API + "powerbank_accounts";
    /**
     * A single level-accounts endpoint, unlike the four HITS_LABEL fields.
     */
    public static String PB_LABEL = JAIHOO_PB_API + "powerbank_level_accounts";
    public static String PB_PAYMENT_MONEY = JAIHOO_PB_API + "powerbank_membership_plan";
    public static String CHEC_REFFERAL_PB = JAIHOO_PB_API + "check_powerbank_referral_id";
    public static String PB_PAYMENT_MONEY_LINK_URL_ATOM = JAIHOO_PB_API + "powerbank_payment_link";
    public static String PB_CHECK_NEXT_GEN = JAIHOO_PB_API + "check_next_generation";
    public static String PB_GO_TO_NEXT_GEN = JAIHOO_PB_API + "shift_generation";





    /**
     * Connect base, used by the social feed, comments, follows, stories, notifications, chat and
     * FCM token fields below.
     */
    public static String JAIHOO_CONNECT_API = origin("https://media-portal.example") + "/app_API/connect/";

    /**
     * Trailing digits in segments such as connect_homepage1, add_connect_post2 and
     * add_connect_story1 are part of the server path and must be kept exactly.
     */
    public static String CONNECT_HOME = JAIHOO_CONNECT_API + "connect_homepage1";
    public static String CONNECT_HOME_ADDRESS = JAIHOO_CONNECT_API + "connect_address";
    public static String CONNECT_HOME_VIDEO = JAIHOO_CONNECT_API + "connect_homepage_video";
    public static String CONNECT_POST_LIKE = JAIHOO_CONNECT_API + "like_connect_post";
    public static String CONNECT_POST_DELETE = JAIHOO_CONNECT_API + "delete_connect_post";
    public static String CONNECT_COMMENT_POST_DELETE = JAIHOO_CONNECT_API + "delete_connect_post_subcomments";
    public static String CONNECT_COMMENT_COMMENTS = JAIHOO_CONNECT_API + "fetch_connect_post_comments";
    public static String CONNECT_COMMENT_LIKE = JAIHOO_CONNECT_API + "like_connect_post_comment";

    public static String CONNECT_FOLLOWERS = JAIHOO_CONNECT_API + "my_total_connect_followers";
    public static String CONNECT_FOLLOWING = JAIHOO_CONNECT_API + "my_total_connect_followings";

    public static String CONNECT_PROFILE_POSTS = JAIHOO_CONNECT_API + "fetch_my_total_connect_posts";
    public static String CONNECT_PROFILE_POSTS_VIDEOS = JAIHOO_CONNECT_API + "fetch_my_total_connect_video";

    public static String CONNECT_SEARCH = JAIHOO_CONNECT_API + "search_connect_people";
    public static String CONNECT_FOLLOW = JAIHOO_CONNECT_API + "connect_follow_someone";
    public static String CONNECT_UNFOLLOW = JAIHOO_CONNECT_API + "connect_unfollow_someone";
    public static String CONNECT_ADD_COMMENTS = JAIHOO_CONNECT_API + "comment_connect_post";

    public static String CONNECT_ADD_POST = JAIHOO_CONNECT_API + "add_connect_post2";
    /**
     * Despite the fcm prefix in its segment, this is built on the connect base like its
     * neighbours.
     */
    public static String CONNECT_POST_DETAILS = JAIHOO_CONNECT_API + "fcm_fetch_like_connect_post";

    public static String CONNECT_USER_DETAILS = JAIHOO_CONNECT_API + "connect_follow_user_info";


    public static String CONNECT_COMMENT_DETAILS = JAIHOO_CONNECT_API + "fcm_fetch_like_connect_post_comment";
    public static String CONNECT_ADD_COMMENTS_REPLY = JAIHOO_CONNECT_API + "reply_comment_connect_post";
    public static String CONNECT_COMMENT_REPLY = JAIHOO_CONNECT_API + "fetch_subcomment_connect_post";
    public static String CONNECT_COMMENT_DELETE = JAIHOO_CONNECT_API + "delete_connect_post_comments";

    public static String CONNECT_STORY_DELETE = JAIHOO_CONNECT_API + "delete_connect_story";
    public static String CONNECT_STORY_SEEN = JAIHOO_CONNECT_API + "seen_connect_story";
    public static String CONNECT_STORY_VIEW = JAIHOO_CONNECT_API + "my_connect_story_views";

    public static String CONNECT_NOTIFICATION = JAIHOO_CONNECT_API + "fetch_connect_user_notification";
    public static String CONNECT_RECOMMEND = JAIHOO_CONNECT_API + "connect_recommendation";
    public static String CONNECT_UNREAD = JAIHOO_CONNECT_API + "connect_unseen_notification_messages";
    public static String CONNECT_READ_NOTIFICATION = JAIHOO_CONNECT_API + "seen_all_notification";
    /**
     * A literal rather than a value built from origin or JAIHOO_CONNECT_API, so connect.server
     * does not redirect it. Under the default origin it equals JAIHOO_CONNECT_API + "version".
     */
    public static String VERSION = "https://media-portal.example/app_API/connect/version";


    public static String CONNECT_CHATTING_FETCH = JAIHOO_CONNECT_API + "fetch_connect_chatting_message";
    /**
     * CONNECT_SEND_MESSAGE sends a chat message. The similarly named SEND_MESSAGE under the
     * profile base targets check_otp instead.
     */
    public static String CONNECT_SEND_MESSAGE = JAIHOO_CONNECT_API + "send_connect_chatting_message";
    public static String CONNECT_DELETE_MESSAGE = JAIHOO_CONNECT_API + "delete_connect_chatting_message";
    public static String CONNECT_DELETE_ALL_MESSAGE = JAIHOO_CONNECT_API + "delete_connect_chatting_all_messages";
    public static String CONNECT_CHAT_USERS = JAIHOO_CONNECT_API + "my_connect_chat_list";

    public static String CONNECT_LAST_SEEN = JAIHOO_CONNECT_API + "fetch_last_seen";
    /**
     * CONNECT_LAST_SEEN reads the last-seen value and CONNECT_LAST_SEEN_UPD writes it.
     */
    public static String CONNECT_LAST_SEEN_UPD = JAIHOO_CONNECT_API + "update_last_seen";


    public static String CONNECT_ADD_STORY = JAIHOO_CONNECT_API + "add_connect_story1";
    public static String CONNECT_ALL_STORIES = JAIHOO_CONNECT_API + "fetch_connect_story";
    public static String CONNECT_MY_STORIES = JAIHOO_CONNECT_API + "fetch_my_connect_story";


    /**
     * Registers and removes a device's FCM token, both on the connect base.
     */
    public static String ADD_FCM = JAIHOO_CONNECT_API + "insert_fcm";
    public static String DELETE_FCM = JAIHOO_CONNECT_API + "delete_fcm";


    /**
     * Wallet base. REDEEM_MONEY fetches redeem_info, while REDEEM performs the redeem segment.
     */
    public static String JAIHOO_WALLET_API = origin("https://media-portal.example") + "/app_API/wallet/";

    public static String MY_WALLET = JAIHOO_WALLET_API + "my_wallet";
    public static String ADD_MONEY = JAIHOO_WALLET_API + "add_money";
    public static String SEND_MONEY = JAIHOO_WALLET_API + "send_money";
    public static String REDEEM_MONEY = JAIHOO_WALLET_API + "redeem_info";
    public static String REDEEM = JAIHOO_WALLET_API + "redeem";
    public static String MONEY_DETAILS = JAIHOO_WALLET_API + "account_statement";


    /**
     * Profile base, covering proof uploads, profile info, password change and recovery, and OTP
     * checking.
     */
    public static String JAIHOO_PROFILE_API = origin("https://media-portal.example") + "/app_API/profile/";
    public static String UPDATE_BANK_PROOF = JAIHOO_PROFILE_API + "update_bank_proof";
    public static String UPDATE_PAN_PROOF = JAIHOO_PROFILE_API + "update_pan_proof";
    public static String FETCH_PROFILE = JAIHOO_PROFILE_API + "fetch_profile_info";
    public static String UPDATE_PROFILE_INFO = JAIHOO_PROFILE_API + "update_profile_info";
    public static String UPDATE_PROFILE_PASS = JAIHOO_PROFILE_API + "change_password";
    public static String FORGOT_PASS = JAIHOO_PROFILE_API + "forgot_password";
    /**
     * Maps to the check_otp segment, not to a messaging endpoint.
     */
    public static String SEND_MESSAGE = JAIHOO_PROFILE_API + "check_otp";


    /**
     * Blog base, covering categories, lists, details, view counting and channel partner
     * subscriptions.
     */
    public static String JAIHOO_BLOG_API = origin("https://media-portal.example") + "/app_API/blog/";
    public static String LOAD_BLOG_CATEGORY = JAIHOO_BLOG_API + "blog_category";
    public static String LOAD_BLOG = JAIHOO_BLOG_API + "blog_list";
    public static String LOAD_BLOG_BY_CHANNEL = JAIHOO_BLOG_API + "channel_partner_blogs";
    public static String LOAD_BLOG_DETAILS = JAIHOO_BLOG_API + "blog_list_details";
    public static String UPDATE_BLOG_SEEN = JAIHOO_BLOG_API + "add_blog_view";

    public static String LOAD_CHANNELS = JAIHOO_BLOG_API + "channel_partners";
    public static String SUBS_CHANNELS = JAIHOO_BLOG_API + "subscribe_channel";



    /**
     * The bare origin with a single slash and no app_API path; callers append their own path to
     * it.
     */
    public static String BOL_DETAILS = origin("https://media-portal.example") + "/";


}
