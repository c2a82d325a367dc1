/*
 * Holds one channel as read from the channel list response: its id, display name, photo URL and
 * subscription flag, all as strings. The adapter reads these to draw a row, and the activity flips
 * the flag in place when the user taps the follow button.
 */
package com.fenretro.connect.blogs.Channels;

public class ChannelModal {

    String channel_partner_id;
    String channel_partner_name;
    String channel_partner_photo;

    public ChannelModal(String channel_partner_id, String channel_partner_name, String channel_partner_photo, String is_subscribed) {
        this.channel_partner_id = channel_partner_id;
        this.channel_partner_name = channel_partner_name;
        this.channel_partner_photo = channel_partner_photo;
        this.is_subscribed = is_subscribed;
    }

    /**
     * Readers compare it only against "0", and the activity writes "0" or "1" on each toggle.
     */
    String is_subscribed;

    public String getChannel_partner_id() {
        return channel_partner_id;
    }

    public void setChannel_partner_id(String channel_partner_id) {
        this.channel_partner_id = channel_partner_id;
    }

    public String getChannel_partner_name() {
        return channel_partner_name;
    }

    public void setChannel_partner_name(String channel_partner_name) {
        this.channel_partner_name = channel_partner_name;
    }

    public String getChannel_partner_photo() {
        return channel_partner_photo;
    }

    public void setChannel_partner_photo(String channel_partner_photo) {
        this.channel_partner_photo = channel_partner_photo;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }
}
