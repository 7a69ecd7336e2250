/*
 * Holds one tracking record, filled from a JSON object: Gson parses the object's text into a
 * temporary instance and every field is copied across, with missing keys left null. CreateDate
 * text is read with the date pattern set on the builder. Gson builds the nested Attributes and
 * Share objects itself by reflection, without calling the TrackingAttributeObject(JSONObject)
 * constructor.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class TrackingObject implements Serializable {

    //Class Properties
    public Integer ID;
    public Integer LeadID;
    public String TrackingTypeCode;
    public Date CreateDate;
    public Integer ShareID;
    public TrackingAttributeObject[] Attributes;
    public ShareObject Share;
    public String Message;

    public TrackingObject() { }

    public TrackingObject(JSONObject trackObj) {
        //JSON CONVERTER
        Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
        //Create an instance from the JSON string
        TrackingObject parsed = gson.fromJson(trackObj.toString(), TrackingObject.class);

        ID = parsed.ID;
        LeadID = parsed.LeadID;
        ShareID = parsed.ShareID;
        TrackingTypeCode = parsed.TrackingTypeCode;
        CreateDate = parsed.CreateDate;
        Attributes = parsed.Attributes;
        Share = parsed.Share;
        Message = parsed.Message;
    }
}
