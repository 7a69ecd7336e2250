package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class TrackingCollection implements Serializable {

	//Class Properties
	public TrackingObject[] Items;

	//Empty Constructor
	public TrackingCollection() { }

	//Load from JSON
	public void Load(JSONArray items) throws JSONException {
		// Items has exactly one entry per JSON element, so an empty array gives an empty Items,
		// not null.
		Items = new TrackingObject[items.length()];
		for(int i = 0; i < items.length(); i++) {
			Items[i] = new TrackingObject(items.getJSONObject(i));
		}
	}

	//Append the items of another collection
    /**
     * @param trackingCollection collection whose items are appended
     */
	public void Add(TrackingCollection trackingCollection){
		// A null argument leaves Items unchanged. Otherwise both Items arrays must be non-null.
		if(trackingCollection != null){
			TrackingObject[] tmpItems=Items;
			// Existing items keep their indices and the argument's follow them: 4 + 1 items give
			// 5, with the new one at index 4.
			Items = new TrackingObject[Items.length + trackingCollection.Items.length];
			for(int i = 0; i < tmpItems.length; i++){
				Items[i]=tmpItems[i];
			}
			for(int j = 0;j<trackingCollection.Items.length;j++){
				Items[tmpItems.length + j]=trackingCollection.Items[j];
			}
		}
	}
}
