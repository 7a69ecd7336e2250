/*
 * Callback delivering the SiteCollection once a sites request completes.
 */
package com.TelreDor;

interface GetSitesListener {
  void onCompleted(SiteCollection sites);
}
