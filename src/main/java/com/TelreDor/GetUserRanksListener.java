/*
 * Callback delivering the UserRankCollection once a ranks request completes.
 */
package com.TelreDor;

interface GetUserRanksListener {
  void onCompleted(UserRankCollection userRanks);
}
