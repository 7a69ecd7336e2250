/*
 * Holds one news item. The constructor has Gson parse the JSON text, with dates in the builder's
 * pattern, into a temporary object and copies its five fields across, leaving null any field the
 * JSON omits.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class CompanyNewsObject implements Serializable {
	
	public Integer ID;
	public String Title;
	public String Description;
	public String LinkURL;
	public Date CreateDate;
	
	public CompanyNewsObject() {};
	public CompanyNewsObject(JSONObject joCompanyNews) {
		
		Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
		CompanyNewsObject cno = gson.fromJson(joCompanyNews.toString(), CompanyNewsObject.class);	
		
		//set values
		ID= cno.ID; 					
		Title= cno.Title;
		Description= cno.Description;
		LinkURL= cno.LinkURL;
		CreateDate= cno.CreateDate;
				
	}
	
}
