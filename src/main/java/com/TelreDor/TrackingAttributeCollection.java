/*
 * Holds an array of TrackingAttributeObject built from a JSON array, and can grow by having
 * another collection's items appended. Load replaces Items outright, while Add copies both arrays
 * into a new one, so Items must already be set before Add is called.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class TrackingAttributeCollection implements Serializable {

	//Class Properties
	public TrackingAttributeObject[] Items;

	//Empty Constructor
	public TrackingAttributeCollection() { }

	//Load from JSON
	public void Load(JSONArray items) throws JSONException {
		Items = new TrackingAttributeObject[items.length()];
		for(int i = 0; i < items.length(); i++) {
			Items[i] = new TrackingAttributeObject(items.getJSONObject(i));
		}
	}

	//Append the items of another collection
    /**
     * @param trackingAttributeCollection collection whose items are appended
     */
	public void Add(TrackingAttributeCollection trackingAttributeCollection){
		if(trackingAttributeCollection != null){
			TrackingAttributeObject[] tmpItems=Items;
			// With 3 items held and 2 appended the new array has 5: the old items at 0 to 2 and
			// the appended ones at 3 and 4.
			Items = new TrackingAttributeObject[Items.length + trackingAttributeCollection.Items.length];
			for(int i = 0; i < tmpItems.length; i++){
				Items[i]=tmpItems[i];
			}
			for(int j = 0;j<trackingAttributeCollection.Items.length;j++){
				Items[tmpItems.length + j]=trackingAttributeCollection.Items[j];
			}
		}
	}
}
