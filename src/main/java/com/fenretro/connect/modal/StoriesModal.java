package com.fenretro.connect.modal;

import java.util.ArrayList;

/**
 * One entry of the home stories strip: a user and their stories; user_id "-1" is the add entry.
 */
public class StoriesModal {
    String user_id;
    String user_name;
    String user_profile_pic;
    ArrayList<Stories> stories;

    public StoriesModal(String user_id, String user_name, String user_profile_pic, ArrayList<Stories> stories) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_profile_pic = user_profile_pic;
        this.stories = stories;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public ArrayList<Stories> getStories() {
        return stories;
    }
}
