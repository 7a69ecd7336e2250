/*
 * Holds one banner. The constructor has Gson parse the JSON text into a temporary instance and
 * copies its fields across, so missing keys leave ID and the strings null, DisplayOrder 0 and
 * IsActive false.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerObject implements Serializable {
	
	public Integer ID;
	public String ImageURL;
	public String ClickURL;
	public short DisplayOrder;
	public boolean IsActive;
	
	public BannerObject() {};
	public BannerObject(JSONObject joBanner) {
		
		Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
		BannerObject bo = gson.fromJson(joBanner.toString(), BannerObject.class);	
		
		//set values
		ID = bo.ID ; 					
		ImageURL = bo.ImageURL;
		ClickURL = bo.ClickURL;
		DisplayOrder = bo.DisplayOrder;
		IsActive = bo.IsActive;
				
	}
}
