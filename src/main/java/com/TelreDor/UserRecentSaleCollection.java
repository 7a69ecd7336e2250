/*
 * Holds recent sales in an array. Load rebuilds the array from a JSON array, one
 * UserRecentSaleObject per element, and Add appends another collection's items to it.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class UserRecentSaleCollection implements Serializable{

	public UserRecentSaleObject[] Items = new UserRecentSaleObject[0];

	public UserRecentSaleCollection (){
		
	}

	public void Load(JSONArray jItems) throws JSONException {
		
		Items = new UserRecentSaleObject[jItems.length()];
		
		for (int i = 0; i < jItems.length(); i++){
			Items[i] = new UserRecentSaleObject(jItems.getJSONObject(i));
		}
		
	}

	public void Add(UserRecentSaleCollection items) {
		
		// A null argument changes nothing. Otherwise the argument's Items must be non-null, which
		// its initial empty array provides.
		if (items == null) return;
		
		UserRecentSaleObject[] arrSavedItems = this.Items;
		this.Items = new UserRecentSaleObject[arrSavedItems.length + items.Items.length];
		for (int i = 0; i < arrSavedItems.length; i++){
			Items[i] = arrSavedItems[i];
		}
		for (int i = 0; i < items.Items.length; i++){
			Items[arrSavedItems.length + i] = items.Items[i];
		}
		
	}

}
