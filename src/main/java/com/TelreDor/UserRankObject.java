/*
 * Holds one ranked user with sponsor and director contact details. It is parsed from a JSONObject
 * through Gson and copied field by field.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

public class UserRankObject implements Serializable {
	/**
	 * Rank is a primitive, so it stays 0 if the key is missing.
	 */
	public int Rank;
	public String GenesisUniqueID, FirstName, LastName;
	public String City, State, Country;
	public String SponsorGenesisID, SponsorFirstName, SponsorLastName, SponsorPhoneNumber, SponsorEmailAddress;
	public String DirectorGenesisID, DirectorFirstName, DirectorLastName, DirectorPhoneNumber, DirectorEmailAddress;
	public String ProfileImageURL;
	
	public UserRankObject() {}
	
	public UserRankObject(JSONObject jUser) {
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The class has no Date field, so this pattern has no effect here.
		gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");											
		Gson gson = gsonBuilder.create();
		
		// Unlike UserPersonalUserObject, nothing catches a parse failure here. A malformed object
		// makes this constructor throw, which aborts UserRankCollection.Load partway and leaves
		// its Items array partly filled with nulls.
		UserRankObject tmp = gson.fromJson(jUser.toString(), UserRankObject.class);
		
		Rank = tmp.Rank;
		GenesisUniqueID = tmp.GenesisUniqueID;
		FirstName = tmp.FirstName;
		LastName = tmp.LastName;
		
		City = tmp.City;
		State = tmp.State;
		Country = tmp.Country;
		
		SponsorGenesisID = tmp.SponsorGenesisID;
		SponsorFirstName = tmp.SponsorFirstName;
		SponsorLastName = tmp.SponsorLastName;
		SponsorPhoneNumber = tmp.SponsorPhoneNumber;
		SponsorEmailAddress = tmp.SponsorEmailAddress;
		
		DirectorGenesisID = tmp.DirectorGenesisID;
		DirectorFirstName = tmp.DirectorFirstName;
		DirectorLastName = tmp.DirectorLastName;
		DirectorPhoneNumber = tmp.DirectorPhoneNumber;
		DirectorEmailAddress = tmp.DirectorEmailAddress;
		
		ProfileImageURL = tmp.ProfileImageURL;
		
	}
}
