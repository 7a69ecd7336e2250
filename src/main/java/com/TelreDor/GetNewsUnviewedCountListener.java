/*
 * Callback delivering the unviewed news count as a short, so at most 32767.
 */
package com.TelreDor;

interface GetNewsUnviewedCountListener {
  void onCompleted(short count);
}
