/*
 * Holds one comment's values as passed to its constructor. Only isLike and totalLike change
 * afterwards, through their setters, so a like toggle can update a shown comment in place.
 */
package com.fenretro.connect.modal;

import java.util.ArrayList;

/**
 * One comment or reply. isLike is "1" or "0" for a comment the user liked or not, "-2" for a reply.
 */
public class CommentsModal {
    String id;
    String userID;
    String name;
    String pic;
    String comment;
    String date;
    String isLike;
    /**
     * The like count is kept as text, so changing it means parsing the string and writing a new
     * one back.
     */
    String totalLike;
    /**
     * The likers of this comment. The getter returns this same list object, so changes made
     * through it show here too.
     */
    ArrayList<CommentsLike> commentsLikes;
    String post_user;

    /**
     * Takes ten arguments in a fixed order, nine of them strings; swapping two strings still
     * compiles, so callers must keep the order exactly.
     */
    public CommentsModal(String id, String userID, String name, String pic, String comment, String date, String isLike, String totalLike, ArrayList<CommentsLike> commentsLikes, String post_user) {
        this.id = id;
        this.userID = userID;
        this.name = name;
        this.pic = pic;
        this.comment = comment;
        this.date = date;
        this.isLike = isLike;
        this.totalLike = totalLike;
        this.commentsLikes = commentsLikes;
        this.post_user = post_user;
    }

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(String totalLike) {
        this.totalLike = totalLike;
    }

    public ArrayList<CommentsLike> getCommentsLikes() {
        return commentsLikes;
    }

    public String getPost_user() {
        return post_user;
    }
}
