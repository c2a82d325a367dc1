/*
 * Holds one post's thirteen string values. Only isLike and likes can change after construction,
 * through their setters, so a like toggle can update a shown post without rebuilding it.
 */
package com.fenretro.connect.modal;

/**
 * One post of the feed or the videos; type is "image", "video", "blog" or "paid_blog", isLike "1"
 * when liked.
 */
public class homeModal {
    String userID;
    String userName;
    String userImage;
    String postID;
    String image;
    String text;
    /**
     * Stored but given no getter, so nothing reads the video address through this class.
     */
    String video;
    String type;
    String isLike;
    /**
     * The like count as text; changing it means parsing it, adding or taking one, and storing the
     * new string with setLikes.
     */
    String likes;
    String comments;
    String time;
    String connect_blog_id;

    /**
     * All thirteen parameters are strings in a fixed order: user, post, content, type, like state,
     * counts, time, blog id. A swapped pair still compiles, so callers must match the order
     * exactly.
     */
    public homeModal(String userID, String userName, String userImage, String postID, String image, String text, String video, String type, String isLike, String likes, String comments, String time, String connect_blog_id) {
        this.userID = userID;
        this.userName = userName;
        this.userImage = userImage;
        this.postID = postID;
        this.image = image;
        this.text = text;
        this.video = video;
        this.type = type;
        this.isLike = isLike;
        this.likes = likes;
        this.comments = comments;
        this.time = time;
        this.connect_blog_id = connect_blog_id;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getPostID() {
        return postID;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public String getTime() {
        return time;
    }

    public String getConnect_blog_id() {
        return connect_blog_id;
    }
}
