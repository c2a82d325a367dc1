/*
 * Holds the display state of one chat row: its text, which side sent it, whether to show the time
 * and the sender's picture, and a seen marker. id and content can be changed after construction;
 * every other field is fixed by the constructor.
 */
package com.fenretro.connect.chatting.modal;

/**
 * One row of AdapterChat; dateShow is true when date is in the app's format and still to be made
 * readable.
 */
public class Message {
    /**
     * A long, unlike ChatModal's string id, so whoever builds a Message from a ChatModal has to
     * convert the id.
     */
    long id;
    String content;
    boolean fromMe;
    boolean showTime;
    String date;
    /**
     * Kept as text exactly as given, not turned into a boolean.
     */
    String seen;
    boolean dateShow;
    String userImage;
    boolean showImage;

    public Message(long id, String content, boolean fromMe, boolean showTime, String date, String seen, boolean dateShow, String userImage, boolean showImage) {
        this.id = id;
        this.content = content;
        this.fromMe = fromMe;
        this.showTime = showTime;
        this.date = date;
        this.seen = seen;
        this.dateShow = dateShow;
        this.userImage = userImage;
        this.showImage = showImage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public String getDate() {
        return date;
    }

    public String getSeen() {
        return seen;
    }

    public boolean isDateShow() {
        return dateShow;
    }

    public String getUserImage() {
        return userImage;
    }

    public boolean isShowImage() {
        return showImage;
    }
}
