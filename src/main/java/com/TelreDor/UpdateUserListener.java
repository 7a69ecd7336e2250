package com.TelreDor;

/**
 * Callback for a user update: the success, authenticated, unique email and unique username flags,
 * plus a message.
 */
interface UpdateUserListener {

    void onCompleted(Boolean success, Boolean authenticated, Boolean uniqueEmail, Boolean uniqueUsername, String message);
}
