/*
 * Plain holder for one chat-partner row, filled through the constructor and read by
 * AdapterListBasic through its getters. Every field is a String, including the unread count and
 * the message_by_you flag. The adapter parses both as integers when binding, falling back to a
 * zero count or an unchanged, hidden marker when parsing fails.
 */
package com.fenretro.connect.chatting.modal;

public class PeopleModal {
    String userID;
    String userName;
    String pic;
    String doIFollow;
    String unread;
    String last_message;
    String message_by_you;

    /**
     * Arguments are assigned in the order given, so callers must pass unread before last_message
     * and message_by_you last; all of them are Strings, so a swapped pair still compiles.
     */
    public PeopleModal(String userID, String userName, String pic,
                       String doIFollow, String unread, String last_message,String message_by_you) {
        this.userID = userID;
        this.userName = userName;
        this.pic = pic;
        this.doIFollow = doIFollow;
        this.unread = unread;
        this.last_message = last_message;
        this.message_by_you = message_by_you;

    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDoIFollow() {
        return doIFollow;
    }

    public void setDoIFollow(String doIFollow) {
        this.doIFollow = doIFollow;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public String getMessage_by_you() {
        return message_by_you;
    }

    public void setMessage_by_you(String message_by_you) {
        this.message_by_you = message_by_you;
    }
}
