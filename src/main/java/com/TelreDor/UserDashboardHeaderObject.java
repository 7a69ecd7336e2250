/*
 * Holds one Title and Value pair parsed from a JSON object. The constructor turns the object back
 * into text, lets Gson build a temporary instance through the no-argument constructor and copies
 * both fields; keys must match the field names exactly, and a missing key leaves null.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

class UserDashboardHeaderObject implements Serializable {

    public String Title;
    public String Value;

    public UserDashboardHeaderObject() {
    }

    public UserDashboardHeaderObject(JSONObject jsonObject) {

        UserDashboardHeaderObject obj = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss z")
                .create();

        obj = gson.fromJson(jsonObject.toString(), UserDashboardHeaderObject.class);

        this.Title = obj.Title;
        this.Value = obj.Value;

    }

}
