/*
 * Describes one site entry (image, title, link, display order, active flag). The JSON constructor
 * has Gson parse into a temporary instance and copies its fields.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class SiteObject implements Serializable
{
	public Integer ID;
	public String ImageURL;
	public String Title;
	public String URL;
	public short DisplayOrder;
	public boolean IsActive;

	public SiteObject()
	{
	}

	/**
	 * Gson matches JSON keys to these field names exactly. A missing key leaves ID, ImageURL,
	 * Title or URL null, DisplayOrder 0 and IsActive false.
	 */
	public SiteObject(JSONObject jsonObject)
	{
		Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
		SiteObject newSiteObject = gson.fromJson(jsonObject.toString(), SiteObject.class);

		ID = newSiteObject.ID;
		ImageURL = newSiteObject.ImageURL;
		Title = newSiteObject.Title;
		URL = newSiteObject.URL;
		DisplayOrder = newSiteObject.DisplayOrder;
		IsActive = newSiteObject.IsActive;
	}
}
