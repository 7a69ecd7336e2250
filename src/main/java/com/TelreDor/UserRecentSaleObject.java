/*
 * Holds one recent sign-up with its product type and its sponsor and director contacts. Gson fills
 * it from a JSONObject's text, and the values are then copied into this instance field by field.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class UserRecentSaleObject implements Serializable  {
	/**
	 * UplineUserID is a primitive, so it reads as 0 when its key is absent, while every String and
	 * the Date stay null.
	 */
	public int UplineUserID;
	public String GenesisUniqueID, FirstName, LastName, EmailAddress, PhoneNumber;
	public String City, State, Country;
	public Date SignupDate;
	public String ProductType;
	public String SponsorGenesisID, SponsorFirstName, SponsorLastName, SponsorPhoneNumber, SponsorEmailAddress;
	public String DirectorGenesisID, DirectorFirstName, DirectorLastName, DirectorPhoneNumber, DirectorEmailAddress;
	public String SponsorProfileImageURL;
	
	public UserRecentSaleObject() {}
	
	public UserRecentSaleObject(JSONObject jUser) {		
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		// SignupDate is the only Date field and is parsed with this pattern. Any other shape makes
		// fromJson throw out of the constructor, since nothing catches it.
		gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");											
		Gson gson = gsonBuilder.create();
		
		UserRecentSaleObject tmp = gson.fromJson(jUser.toString(), UserRecentSaleObject.class);
		
		UplineUserID = tmp.UplineUserID;
		GenesisUniqueID = tmp.GenesisUniqueID;
		FirstName = tmp.FirstName;
		LastName = tmp.LastName;
		EmailAddress = tmp.EmailAddress;
		PhoneNumber = tmp.PhoneNumber;
		City = tmp.City;
		State = tmp.State;
		Country = tmp.Country;
		SignupDate = tmp.SignupDate;
		ProductType = tmp.ProductType;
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
		SponsorProfileImageURL = tmp.SponsorProfileImageURL;
		
	}
	
}
