/*
 * Holds one video entry, parsed from a JSONObject by Gson into a temporary instance whose fields
 * are then copied over.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoObject implements Serializable {
	public Integer ID;
	public String Title, ImageURL, VideoCode;
	/**
	 * Missing keys leave DisplayOrder at 0 and both flags false, while ID, being boxed, stays
	 * null.
	 */
	public short DisplayOrder;
	public boolean IsActive;
	public String DirectURL;
	public boolean IsFavorited;
	
	public VideoObject() {}
	
	public VideoObject(JSONObject jVideo) {		
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		// No Date field exists in this class, so this pattern does not affect parsing.
		gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");											
		Gson gson = gsonBuilder.create();
		
		VideoObject tmp = gson.fromJson(jVideo.toString(), VideoObject.class);
		
		ID = tmp.ID;
		Title = tmp.Title;
		ImageURL = tmp.ImageURL;
		VideoCode = tmp.VideoCode;
		DisplayOrder = tmp.DisplayOrder;
		IsActive = tmp.IsActive;
		DirectURL = tmp.DirectURL;
		IsFavorited = tmp.IsFavorited;
		
	}
	
}
