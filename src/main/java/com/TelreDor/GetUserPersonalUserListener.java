/*
 * Callback delivering one UserPersonalUserObject once its request completes.
 */
package com.TelreDor;

interface GetUserPersonalUserListener {
  void onCompleted(UserPersonalUserObject userPersonalUser);
}
