package com.TelreDor;

/**
 * Callback for a user update: which parts changed, plus a message.
 */
interface UpdateUserListener {

    void onCompleted(Boolean UserInfoChanged, Boolean PhysicalAddressChanged, Boolean NotificationSettingsChanged, Boolean EmailChanged, String message);
}
