/*
 * Callback reporting whether a password recovery request succeeded, as a boxed Boolean.
 */
package com.TelreDor;

interface GeneratePasswordRecoveryListener {
  void onCompleted(Boolean success);
}
