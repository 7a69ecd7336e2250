/*
 * Describes one training item, including its title, link targets, icon and how to open it, and is
 * built by Gson from a JSON object.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class TrainingItemObject implements Serializable {
    public Integer ID;
    public String CategoryCode;
    public String Title;
    public String Description;
    public String Url;
    public String ImageURL;
    public short DisplayOrder;
    public String OpenTypeCode;
    public String BrowserUrl;

    public TrainingItemObject ()
    {}
    public TrainingItemObject (JSONObject jsonObject)
    {
        Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
        // Gson matches JSON keys to these field names; absent keys leave ID and the strings null
        // and DisplayOrder 0, and each value is then copied onto this instance.
        TrainingItemObject infoObj = gson.fromJson(jsonObject.toString(), TrainingItemObject.class);
        this.ID = infoObj.ID;
        this.CategoryCode = infoObj.CategoryCode;
        this.Title = infoObj.Title;
        this.Description = infoObj.Description;
        this.Url = infoObj.Url;
        this.ImageURL = infoObj.ImageURL;
        this.DisplayOrder = infoObj.DisplayOrder;
        this.OpenTypeCode = infoObj.OpenTypeCode;
        this.BrowserUrl = infoObj.BrowserUrl;
    }
}
