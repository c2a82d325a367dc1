package com.fenretro.connect.modal;

/**
 * One person in a list of users (likers, search results); doIFollow is "1" when the signed-in user
 * follows them.
 */
public class CommentsLike {
    String userID;
    String userName;
    String pic;
    String doIFollow;

    public CommentsLike(String userID, String userName, String pic, String doIFollow) {
        this.userID = userID;
        this.userName = userName;
        this.pic = pic;
        this.doIFollow = doIFollow;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getPic() {
        return pic;
    }

    public String getDoIFollow() {
        return doIFollow;
    }

    public void setDoIFollow(String doIFollow) {
        this.doIFollow = doIFollow;
    }
}
