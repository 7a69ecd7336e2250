/*
 * Groups three UserDashboardStatsObject values, StatsToday, StatsLast7Days and StatsLast30Days,
 * parsed from one JSON object by way of a temporary Gson instance. Gson fills each nested value
 * straight from its sub-object through the stats class's no-argument constructor, and a missing
 * key leaves that field null.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class UserDashboardObject implements Serializable {

    public UserDashboardStatsObject StatsToday;
    public UserDashboardStatsObject StatsLast7Days;
    public UserDashboardStatsObject StatsLast30Days;

    public UserDashboardObject() {
    }

    public UserDashboardObject(JSONObject jsonObject) {

        UserDashboardObject obj = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss z")
                .create();

        obj = gson.fromJson(jsonObject.toString(), UserDashboardObject.class);

        this.StatsToday = obj.StatsToday;
        this.StatsLast7Days = obj.StatsLast7Days;
        this.StatsLast30Days = obj.StatsLast30Days;

    }

}
