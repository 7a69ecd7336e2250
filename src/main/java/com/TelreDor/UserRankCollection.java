/*
 * Holds ranked users in an array that Load replaces from a JSON array and Add extends by
 * concatenation.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class UserRankCollection implements Serializable{

	public UserRankObject[] Items = new UserRankObject[0];

	public UserRankCollection (){
		
	}

	public void Load(JSONArray jItems) throws JSONException {
		
		Items = new UserRankObject[jItems.length()];
		
		for (int i = 0; i < jItems.length(); i++){
			Items[i] = new UserRankObject(jItems.getJSONObject(i));
		}
		
	}

	public void Add(UserRankCollection items) {
		
		if (items == null) return;
		
		UserRankObject[] arrSavedItems = this.Items;
		// For example, 3 saved and 2 added items give a 5-slot array with the added ones at
		// indexes 3 and 4. The entries are the same object references, not copies.
		this.Items = new UserRankObject[arrSavedItems.length + items.Items.length];
		for (int i = 0; i < arrSavedItems.length; i++){
			Items[i] = arrSavedItems[i];
		}
		for (int i = 0; i < items.Items.length; i++){
			Items[arrSavedItems.length + i] = items.Items[i];
		}
		
	}

}
