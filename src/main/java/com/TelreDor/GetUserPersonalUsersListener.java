/*
 * Callback delivering a UserPersonalUserCollection once the request completes.
 */
package com.TelreDor;

interface GetUserPersonalUsersListener {
  void onCompleted(UserPersonalUserCollection userPersonalUserCollection);
}
