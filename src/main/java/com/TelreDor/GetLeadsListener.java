/*
 * Callback delivering the LeadCollection once a leads request completes.
 */
package com.TelreDor;

interface GetLeadsListener {
  void onCompleted(LeadCollection leads);
}
