/*
 * Callback delivering a UserObject; its method is onGetUserCompleted, not onCompleted.
 */
package com.TelreDor;

interface GetUserListener {
  void onGetUserCompleted(UserObject user);
}
