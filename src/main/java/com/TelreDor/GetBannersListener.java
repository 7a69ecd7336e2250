/*
 * Callback delivering the BannerCollection once a banner request completes.
 */
package com.TelreDor;

interface GetBannersListener {
  void onCompleted(BannerCollection banners);
}
