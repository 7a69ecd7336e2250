/*
 * Callback reporting whether hiding or unhiding leads succeeded, as a boxed Boolean.
 */
package com.TelreDor;

interface HideUnhideLeadsListener {
  void onCompleted(Boolean success);
}
