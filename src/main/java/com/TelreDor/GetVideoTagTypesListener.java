/*
 * Callback receiving video tag types as a raw JSONArray rather than a typed collection.
 */
package com.TelreDor;

import org.json.JSONArray;

interface GetVideoTagTypesListener {
  void onCompleted(JSONArray json);
}
