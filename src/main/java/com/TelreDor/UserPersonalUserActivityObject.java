/*
 * One activity entry parsed from a JSON object: Gson builds a temporary instance using the
 * builder's date pattern, and the six fields are copied across.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class UserPersonalUserActivityObject implements Serializable
{

    public int ID;
    public String Type;
    public int UserPersonalUserID;
    public String Message;
    /**
     * Parsed from a string in the day-name, day, month-name, year, time and zone pattern; text
     * Gson cannot read as a date makes fromJson throw.
     */
    public Date CreateDate;
    /**
     * A Boolean, so a missing key leaves null rather than false.
     */
    public Boolean IsShareable;

    public UserPersonalUserActivityObject() {
    }

    public UserPersonalUserActivityObject(JSONObject jsonObject) {

        UserPersonalUserActivityObject obj = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss z")
                .create();

        obj = gson.fromJson(jsonObject.toString(), UserPersonalUserActivityObject.class);

        this.ID = obj.ID;
        this.Type = obj.Type;
        this.UserPersonalUserID = obj.UserPersonalUserID;
        this.Message = obj.Message;
        this.CreateDate = obj.CreateDate;
        this.IsShareable = obj.IsShareable;
    }

}
