/*
 * Plain data holder for one story, made of an identifier, an image reference and a date, all kept
 * as strings. The constructor sets all three at once, and each value can be read or replaced later
 * through its getter and setter without any checks.
 */
package com.fenretro.connect.modal;

public class Stories {
     /**
      * The values are package-private, so code in the same package can also read or write them
      * directly.
      */
     String connect_story_id;
     String connect_story_image;
     String connect_story_date;

    public Stories(String connect_story_id, String connect_story_image, String connect_story_date) {
        this.connect_story_id = connect_story_id;
        this.connect_story_image = connect_story_image;
        this.connect_story_date = connect_story_date;
    }

    public String getConnect_story_id() {
        return connect_story_id;
    }

    public void setConnect_story_id(String connect_story_id) {
        this.connect_story_id = connect_story_id;
    }

    public String getConnect_story_image() {
        return connect_story_image;
    }

    public void setConnect_story_image(String connect_story_image) {
        this.connect_story_image = connect_story_image;
    }

    public String getConnect_story_date() {
        return connect_story_date;
    }

    public void setConnect_story_date(String connect_story_date) {
        this.connect_story_date = connect_story_date;
    }
}
