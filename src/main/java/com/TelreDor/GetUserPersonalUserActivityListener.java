/*
 * Callback delivering a personal user's activity as a UserPersonalUserActivityCollection.
 */
package com.TelreDor;

interface GetUserPersonalUserActivityListener {
  void onCompleted(UserPersonalUserActivityCollection userPersonalUserActivityCollection);
}
