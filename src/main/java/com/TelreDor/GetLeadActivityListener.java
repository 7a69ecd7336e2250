/*
 * Callback delivering a lead's activity as a TrackingCollection once the request completes.
 */
package com.TelreDor;

interface GetLeadActivityListener {
  void onCompleted(TrackingCollection trackings);
}
