/*
 * Holds one calendar entry. The constructor has Gson parse the JSON text into a temporary instance
 * and copies each field across.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class CalendarEntryObject implements Serializable {
	
	public Integer ID;
	public String Title;
	public String Description;
	public String Details;
	public String URL;
	public Date StartDate;
	public Date EndDate;
	public Map<String, String> Attributes;
	public String TypeCode;  
	
	public CalendarEntryObject() {};
	public CalendarEntryObject(JSONObject joCalendarEntry) {
		
		// Date strings must match this pattern for Gson to parse them, and keys absent from the
		// JSON leave the matching fields null.
		Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
		CalendarEntryObject ceo = gson.fromJson(joCalendarEntry.toString(), CalendarEntryObject.class);	
		
		//set values
		ID = ceo.ID ; 					
		Title = ceo.Title;
		Description = ceo.Description;
		Details = ceo.Details;
		URL = ceo.URL;
		StartDate = ceo.StartDate;
		EndDate = ceo.EndDate;
		Attributes = ceo.Attributes;
		TypeCode = ceo.TypeCode;
	}
}
