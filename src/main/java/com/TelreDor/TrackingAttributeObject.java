/*
 * Holds one tracking attribute with ID, name and value. It is filled from a JSON object: Gson
 * parses the object's text into a temporary instance and the three fields are copied across, so
 * keys missing from the JSON leave their fields null.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class TrackingAttributeObject implements Serializable {

    //Class Properties
    public Integer ID;
    public String Name;
    public String Value;

    public TrackingAttributeObject() { }

    public TrackingAttributeObject(JSONObject attribute) {
        //JSON CONVERTER
        Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
        //Create an instance from the JSON string
        TrackingAttributeObject parsed = gson.fromJson(attribute.toString(), TrackingAttributeObject.class);
        //Set properties
        ID = parsed.ID;
        Name = parsed.Name;
        Value = parsed.Value;
    }
}
