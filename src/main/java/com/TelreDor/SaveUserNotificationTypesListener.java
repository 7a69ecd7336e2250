/*
 * Callback interface whose one method receives a Boolean success flag on completion.
 */
package com.TelreDor;

interface SaveUserNotificationTypesListener {
     void onCompleted (Boolean successful);
}
