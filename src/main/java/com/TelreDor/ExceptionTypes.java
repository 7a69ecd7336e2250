/*
 * Categories passed alongside exceptions to ErrorListener.onError: IOException or general
 * Exception.
 */
package com.TelreDor;

public enum ExceptionTypes {
  IOException,
  Exception
}
