/*
 * Holds one user's profile, activity and sales figures. It is built from a JSONObject by letting
 * Gson fill a temporary instance from the object's text and then copying every field across. Keys
 * must match field names exactly, since no naming policy is set, and dates must follow the pattern
 * set on the builder. Missing keys leave boxed fields null and the two int fields zero.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class UserPersonalUserObject implements Serializable {
	public int ID;
	public int SponsorID;
	public String GenesisUniqueID, FirstName, LastName, EmailAddress, CellNumber;
	public Boolean IsRep, IsITA;
	public String RepLevel;
	public String City, State, Country;
	public String ITAProductType;
	public Integer UserID;
	public String ProfileImageURL;
	
	public Integer LastRepActivityID;
	public String LastRepActivityMessage;
	public Date LastRepActivityDate;
	public Boolean LastRepActivityIsShareable;

	public Integer LastITAActivityID;
	public String LastITAActivityMessage;
	public Date LastITAActivityDate;
	public Boolean LastITAActivityIsShareable;
	
	public Boolean IsActiveITA;
	
	public String CalculatedLevel;
	public Integer PersonalActiveITACount;
	public Integer PersonalActiveRepCount;
	public Integer NextLevelProgress;
	/**
	 * Gson fills an Object field with whatever structure the JSON holds there, such as a map, a
	 * list, a string or a number.
	 */
	public Object Achievements;

	public Date RepSignupDate;

	public Integer SalesLast1Day;
	public Integer SalesLast7Days;
	public Integer SalesLast30Days;
	
	public Integer SharesLast1Day;
	public Integer SharesLast7Days;
	public Integer SharesLast30Days;

	/**
	 * Gson can build the temporary instance through this no-arg constructor.
	 */
	public UserPersonalUserObject() {}
	
	public UserPersonalUserObject(JSONObject jUser) {
		
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			// LastRepActivityDate, LastITAActivityDate and RepSignupDate are parsed with this
			// pattern. A value in another shape makes fromJson throw before any field is copied,
			// so the catch below leaves the whole object at its defaults, not just that date.
			gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");											
			Gson gson = gsonBuilder.create();
			
			// The object goes through its JSON text because Gson reads strings, not org.json
			// objects.
			UserPersonalUserObject tmp = gson.fromJson(jUser.toString(), UserPersonalUserObject.class);
			
			ID = tmp.ID;
			SponsorID = tmp.SponsorID;
			GenesisUniqueID = tmp.GenesisUniqueID;
			FirstName = tmp.FirstName;
			LastName = tmp.LastName;
			EmailAddress = tmp.EmailAddress;
			CellNumber = tmp.CellNumber;
			IsRep = tmp.IsRep;
			IsITA = tmp.IsITA;
			RepLevel = tmp.RepLevel;
			City = tmp.City;
			State = tmp.State;
			Country = tmp.Country;
			ITAProductType = tmp.ITAProductType;
			UserID = tmp.UserID;
			ProfileImageURL = tmp.ProfileImageURL;
			
			LastRepActivityID = tmp.LastRepActivityID;
			LastRepActivityMessage = tmp.LastRepActivityMessage;
			LastRepActivityDate = tmp.LastRepActivityDate;
			LastRepActivityIsShareable = tmp.LastRepActivityIsShareable;
			
			LastITAActivityID = tmp.LastITAActivityID;
			LastITAActivityMessage = tmp.LastITAActivityMessage;
			LastITAActivityDate = tmp.LastITAActivityDate;
			LastITAActivityIsShareable = tmp.LastITAActivityIsShareable;
			
			IsActiveITA = tmp.IsActiveITA;

			CalculatedLevel = tmp.CalculatedLevel;
			PersonalActiveITACount = tmp.PersonalActiveITACount;
			PersonalActiveRepCount = tmp.PersonalActiveRepCount;
			NextLevelProgress = tmp.NextLevelProgress;
			Achievements = tmp.Achievements;

			RepSignupDate = tmp.RepSignupDate;	
			
			SalesLast1Day = tmp.SalesLast1Day;
			SalesLast7Days = tmp.SalesLast7Days;
			SalesLast30Days = tmp.SalesLast30Days;
			
			SharesLast1Day = tmp.SharesLast1Day;
			SharesLast7Days = tmp.SharesLast7Days;
			SharesLast30Days = tmp.SharesLast30Days;
			
		} catch (Exception ex) {
			// on a parse failure the fields keep their defaults
		}
		
	}
}
