package com.fenretro.connect.modal;

/**
 * One notification; landing_page names the screen a tap opens and id the thing it shows.
 */
public class NotificationModal {
    String title;
    String body;
    String landing_page;
    String id;
    String date;

    public NotificationModal(String title, String body, String landing_page, String id, String date) {
        this.title = title;
        this.body = body;
        this.landing_page = landing_page;
        this.id = id;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLanding_page() {
        return landing_page;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
