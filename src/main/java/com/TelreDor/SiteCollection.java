package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordered SiteObject array. Items is null until Load runs or it is assigned, and Add and Insert
 * read Items.length.
 */
class SiteCollection implements Serializable
{
	public SiteObject[] Items;

	public SiteCollection()
	{
	}

	/**
	 * Loads a SiteCollection object from a JSONArray.
	 *
	 * @param jsonArray
	 * 		Information to load as a <code>JSONArray</code>.
	 * @throws JSONException
	 * 		Thrown if there is an issue parsing the <code>JSONArray</code> parameter's JSON information.
	 */
	public void Load(JSONArray jsonArray) throws JSONException
	{
		// Each element must be a JSON object or getJSONObject throws JSONException.
		Items = new SiteObject[jsonArray.length()];

		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			Items[i] = new SiteObject(jsonObject);
		}
	}

	public void Add(SiteCollection siteCollection)
	{
		if (siteCollection != null)
		{
			SiteObject[] tempArray = Items;

			// Appends: 3 existing items plus 2 new ones gives 5, with the new ones at indices 3
			// and 4.
			Items = new SiteObject[tempArray.length + siteCollection.Items.length];

			for (int i = 0; i < tempArray.length; i++)
				Items[i] = tempArray[i];

			for (int i = 0; i < siteCollection.Items.length; i++)
				Items[tempArray.length + i] = siteCollection.Items[i];
		}
	}

	public void Insert(SiteObject newSiteObject)
	{
		if (newSiteObject != null)
		{
			SiteObject[] tempArray = Items;

			Items = new SiteObject[tempArray.length + 1];

			// Prepends: the new item goes to index 0 and the old ones each shift up by one.
			Items[0] = newSiteObject;

			for (int i = 0; i < tempArray.length; i++)
				Items[i + 1] = tempArray[i];
		}
	}
}
