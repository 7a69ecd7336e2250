/*
 * One notification type, parsed from a JSON object by Gson into a temporary instance whose six
 * fields are copied onto this one.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class UserNotificationTypeObject implements Serializable {

    /**
     * Subscribed is a primitive, so a missing key reads as false, while UserID is an Integer and
     * stays null.
     */
    public boolean Subscribed;
    public Integer UserID;
    public String NotificationTypeCode;
    public String FriendlyName;
    public String FriendlyDescription;
    /**
     * Read from a JSON number into a short; a missing key leaves 0.
     */
    public short DisplayOrder;

    public UserNotificationTypeObject() {
    }

    public UserNotificationTypeObject(JSONObject jsonObject) {

        UserNotificationTypeObject obj = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss z")
                .create();

        obj = gson.fromJson(jsonObject.toString(), UserNotificationTypeObject.class);

        this.Subscribed = obj.Subscribed;
        this.UserID = obj.UserID;
        this.NotificationTypeCode = obj.NotificationTypeCode;
        this.FriendlyName = obj.FriendlyName;
        this.FriendlyDescription = obj.FriendlyDescription;
        this.DisplayOrder = obj.DisplayOrder;

    }
}
