/*
 * Callback receiving the ShareObject produced once a share is created.
 */
package com.TelreDor;

interface CreateShareListener {
  void onCompleted(ShareObject share);
}
