package com.fenretro.connect.chatting.modal;

/**
 * One chat message as the server lists it; my_message is "1" for one the user sent.
 */
public class ChatModal {
    String id;
    String message;
    String status;
    String my_message;
    String date;
    String message_seen;

    public ChatModal(String id, String message, String status, String my_message, String date, String message_seen) {
        this.id = id;
        this.message = message;
        this.status = status;
        this.my_message = my_message;
        this.date = date;
        this.message_seen = message_seen;
    }

    public String getId() {
        return id;
    }

    public void setMessage_seen(String message_seen) {
        this.message_seen = message_seen;
    }
}
