/*
 * Callback delivering the UserRecentSaleCollection once a recent sales request completes.
 */
package com.TelreDor;

interface GetUserRecentSalesListener {
  void onCompleted(UserRecentSaleCollection userRecentSales);
}
