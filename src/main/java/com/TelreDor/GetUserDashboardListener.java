/*
 * Callback delivering the UserDashboardObject once a dashboard request completes.
 */
package com.TelreDor;

interface GetUserDashboardListener {
  void onCompleted(UserDashboardObject userDashboard);
}
