/*
 * Carries six strings passed to its constructor and reads them back through getters; the class has
 * no setters.
 */
package com.fenretro.connect.modal;

/**
 * One story page of StatusViewActivity.
 */
public class StoriesShow {
    String name;
    String date;
    String user_profile;
    String image;
    String id;
    String userID;

    /**
     * All six parameters are strings, in the order name, date, profile, image, id, user id, so a
     * swapped pair compiles unnoticed.
     */
    public StoriesShow(String name, String date, String user_profile, String image, String id, String userID) {
        this.name = name;
        this.date = date;
        this.user_profile = user_profile;
        this.image = image;
        this.id = id;
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getUser_profile() {
        return user_profile;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }
}
