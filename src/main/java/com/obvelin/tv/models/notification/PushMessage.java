package com.obvelin.tv.models.notification;

import org.json.JSONObject;

/**
 * A push notification. postid routes the tap (see MyFirebaseMessagingService.showNotification);
 * version is the app version an update notification announces, 0 when absent.
 */
public class PushMessage {
    public String postid;
    public String title;
    public String body;
    public int version;

    public PushMessage(JSONObject data, String title, String body) {
        this.postid = data.optString("postid", null);
        this.version = data.optInt("version", 0);
        this.title = title;
        this.body = body;
    }
}
