/*
 * Callback for failed requests, giving the exception and its ExceptionTypes category.
 */
package com.TelreDor;

interface ErrorListener {
  void onError(Exception ex, ExceptionTypes exceptionType);
}
