/*
 * Describes one training category and is built by Gson from a JSON object.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class TrainingCategoryObject implements Serializable {
    public String Code;
    public String ImageURL;
    public String Name;
    public String Description;
    public short DisplayOrder;

    public TrainingCategoryObject ()
    {}
    public TrainingCategoryObject (JSONObject jsonObject)
    {
        Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
        // Gson matches JSON keys to these field names; absent keys leave strings null and
        // DisplayOrder 0, and the values are then copied onto this instance.
        TrainingCategoryObject infoObj = gson.fromJson(jsonObject.toString(), TrainingCategoryObject.class);
        this.Code = infoObj.Code;
        this.ImageURL = infoObj.ImageURL;
        this.Name = infoObj.Name;
        this.Description = infoObj.Description;
        this.DisplayOrder = infoObj.DisplayOrder;
    }
}
