/*
 * Holds one lead's fields, either set directly or filled from a JSONObject. The JSON constructor
 * turns the object back into text, lets Gson build a temporary LeadObject with a fixed date
 * pattern, and copies every field across, including the nested LastActivity.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

// -----------------------------------------------------------------------------
/// <Summary>
/// Class to hold lead object details
/// </summary>
// -----------------------------------------------------------------------------
public class LeadObject implements Serializable {

	public Integer ID;
	public Integer UserID;

	public boolean IsPending;
	public Date CompletionDate;

	public String FirstName;
	public String LastName;
	public String EmailAddress;
	public String PhoneNumber;
	
	public boolean HasBeenViewed;
	public boolean IsHidden;

	public Date LastActivityDate;
	public Integer LastTrackingID;
	public Date CreateDate;
	public Date UpdateDate;

    // -----------------------------------------------------------------------------
    /// <Summary>
    /// Last activity of the lead
    /// </summary>
    // -----------------------------------------------------------------------------
    public TrackingObject LastActivity;

    // -----------------------------------------------------------------------------
    /// <Summary>
    /// New Object without data
    /// </summary>
    // -----------------------------------------------------------------------------
    public LeadObject() { }

    // -----------------------------------------------------------------------------
    /// <Summary>
    /// New object with data
    /// </summary>
    // -----------------------------------------------------------------------------
    public LeadObject(JSONObject item) {
		GsonBuilder gsonb = new GsonBuilder();
		// Every date field in the JSON must follow this pattern: weekday name, day, month name,
		// year, 24-hour time and time zone. Dates in other formats make fromJson throw.
		gsonb.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
		Gson gson = gsonb.create();
		// Gson matches JSON keys to field names exactly, with no naming policy. Missing keys leave
		// Integer, Date and String fields null and booleans false.
		LeadObject tmp = gson.fromJson(item.toString(), LeadObject.class);
		// Gson returns a new instance rather than filling this one, so each field has to be copied
		// by hand; a field added later must also be copied here.
		this.ID = tmp.ID;
		this.UserID = tmp.UserID;
		this.IsPending = tmp.IsPending;
		this.CompletionDate = tmp.CompletionDate;
		this.FirstName = tmp.FirstName;
		this.LastName = tmp.LastName;
		this.EmailAddress = tmp.EmailAddress;
		this.PhoneNumber = tmp.PhoneNumber;
		this.HasBeenViewed = tmp.HasBeenViewed;
		this.IsHidden = tmp.IsHidden;
		this.LastActivityDate = tmp.LastActivityDate;
		this.LastTrackingID = tmp.LastTrackingID;
		this.CreateDate = tmp.CreateDate;
		this.UpdateDate = tmp.UpdateDate;

		// Copies the reference to the TrackingObject that Gson built from the nested object; it is
		// not cloned.
		this.LastActivity = tmp.LastActivity;
    }
}
