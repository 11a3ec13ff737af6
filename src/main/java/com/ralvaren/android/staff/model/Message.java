package com.ralvaren.android.staff.model;

/**
 * One received push as kept in the message history: its text, the time it arrived and the page it
 * opens.
 */
public class Message {
    private String text;
    private String time;
    private String url;

    public Message(String text, String time, String url) {
        this.text = text;
        this.time = time;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
