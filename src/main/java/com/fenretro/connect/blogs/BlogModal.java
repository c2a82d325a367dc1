/*
 * Holds one blog's fields as strings, set once by the constructor and read through getters; the
 * view count and the date stay as the server's text. The section flag is stored but has no getter,
 * so only code in this package can read it.
 */
package com.fenretro.connect.blogs;

/**
 * One blog of a list; is_subscribed is "1" when the user follows its channel.
 */
public class BlogModal {
    /**
     * The fields are package-private and have no setters, so code outside this package can't
     * change a BlogModal once it is built.
     */
    String id;
    String title;
    String details;
    String image;
    String posted_by;
    String post_date;
    String total_views;
    boolean section;
    String is_subscribed;
    String channel_partner_id;

    public BlogModal(String id, String title, String details, String image, String posted_by, String post_date, String total_views, boolean section, String is_subscribed, String channel_partner_id) {
        this.id = id;
        this.title = title;
        this.details = details;
        this.image = image;
        this.posted_by = posted_by;
        this.post_date = post_date;
        this.total_views = total_views;
        this.section = section;
        this.is_subscribed = is_subscribed;
        this.channel_partner_id = channel_partner_id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getImage() {
        return image;
    }

    public String getPosted_by() {
        return posted_by;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getTotal_views() {
        return total_views;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public String getChannel_partner_id() {
        return channel_partner_id;
    }
}
