package com.obvelin.tv.models.notification;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.services.MyFirebaseMessagingService;

/**
 * Gson maps the server's Name field to topic; Code is the key used for both subscription and the
 * cached registration state.
 */
public class NotificationTopicItem {
    @SerializedName("Name")
    public String topic;

    @SerializedName("Code")
    public String Code;

    private boolean _isRegistered;

    /**
     * Return boolean value if the current topic is registered in the corresponding user device.
     * @return
     * <ul>
     *     <li><strong>isRegistered</strong>: True if exists in the user device, otherwise return false</li>
     * </ul>
     */
    public boolean isRegistered() {
        // The answer comes from the cache keyed by Code.
        return CacheHelper.getTopic(Code);
    }

    /**
     * Register the topic to the corresponding user device
     */
    public void Register() {
        _isRegistered = true;
        // Subscribes using Code, not the topic name.
        MyFirebaseMessagingService.Register(Code);
    }

    /**
     * UnRegister the topic from the corresponding user device
     */
    public void Unregister() {
        _isRegistered = false;
        MyFirebaseMessagingService.Unregister(Code);
    }
}
