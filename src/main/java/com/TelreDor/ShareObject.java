/*
 * Holds one share record from the share web service: recipient Attributes plus the subject, bodies
 * and link the server builds. The JSON constructor has Gson parse into a temporary instance and
 * then copies every field across.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareObject implements Serializable
{
	public Integer ID;
	public Integer LeadID;
	public String ShareTypeCode;
	/**
	 * Share puts "share_type" here before sending and reads "phone" and "email" back from the
	 * server's copy.
	 */
	public Map<String, String> Attributes;
	public String Subject;
	public String EmailBody;
	public String SMSBody;
	public String PublicBody;
	public String ShareURL;

	public ShareObject()
	{
		// Starts with an empty map so callers can add share_type right away.
		Attributes = new HashMap<String, String>();
	}

	public ShareObject(JSONObject jsonObject)
	{
		Gson gson = new GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss z").create();
		ShareObject newShareObject = gson.fromJson(jsonObject.toString(), ShareObject.class);

		ID = newShareObject.ID;
		LeadID = newShareObject.LeadID;
		ShareTypeCode = newShareObject.ShareTypeCode;
		Attributes = newShareObject.Attributes;
		Subject = newShareObject.Subject;
		EmailBody = newShareObject.EmailBody;
		SMSBody = newShareObject.SMSBody;
		PublicBody = newShareObject.PublicBody;
		ShareURL = newShareObject.ShareURL;
	}
}
