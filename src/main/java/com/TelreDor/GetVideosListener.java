/*
 * Callback delivering the VideoCollection once a videos request completes.
 */
package com.TelreDor;

interface GetVideosListener {
  void onCompleted(VideoCollection videos);
}
