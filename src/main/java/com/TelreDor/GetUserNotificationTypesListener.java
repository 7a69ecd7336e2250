/*
 * Callback delivering the user's notification types as a UserNotificationTypeCollection.
 */
package com.TelreDor;

interface GetUserNotificationTypesListener {
  void onCompleted(UserNotificationTypeCollection userNotificationTypeCollection);
}
