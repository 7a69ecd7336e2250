/*
 * Keeps notification types in a plain array. Load replaces the array with one parsed element by
 * element from a JSON array, and Add appends another collection's items behind the current ones.
 * Items has no initial value, so Load must run before Add.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class UserNotificationTypeCollection implements Serializable {

    public UserNotificationTypeObject[] Items;

    public UserNotificationTypeCollection() {
    }

    public void Load(JSONArray jArray) throws JSONException {
        Items = new UserNotificationTypeObject[jArray.length()];
        for (int i = 0; i < jArray.length(); i++) {
            Items[i] = new UserNotificationTypeObject(jArray.getJSONObject(i));
        }
    }

    public void Add(UserNotificationTypeCollection userNotificationTypeCollection) {
        if (userNotificationTypeCollection != null) {

            UserNotificationTypeObject[] oldItems = Items;
            // Sized to both lengths: 2 existing and 3 added gives 5, with the added items at
            // indexes 2 to 4; the item objects are shared, not copied.
            Items = new UserNotificationTypeObject[oldItems.length + userNotificationTypeCollection.Items.length];
            for (int i = 0; i < oldItems.length; i++) {
                Items[i] = oldItems[i];
            }
            for (int i = 0; i < userNotificationTypeCollection.Items.length; i++) {
                Items[oldItems.length + i] = userNotificationTypeCollection.Items[i];
            }
        }

    }
}
