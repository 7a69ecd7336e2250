/*
 * Callback receiving achievement data as a raw JSONArray rather than a typed collection.
 */
package com.TelreDor;

import org.json.JSONArray;

interface GetAchievementsListener {
  void onGetAchievementsCompleted(JSONArray json);
}
