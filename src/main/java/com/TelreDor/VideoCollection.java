package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Unlike the other collections, Items stays null until Load or a caller assigns it.
 */
class VideoCollection implements Serializable{

	public VideoObject[] Items;

	public VideoCollection (){
		
	}

	/**
	 * Replaces any current items. Throws JSONException if an element is not a JSON object.
	 */
	public void Load(JSONArray jItems) throws JSONException {
		
		Items = new VideoObject[jItems.length()];
		
		for (int i = 0; i < jItems.length(); i++){
			Items[i] = new VideoObject(jItems.getJSONObject(i));
		}
		
	}

	/**
	 * Builds a new array with the current items first, then the other's. A null argument changes
	 * nothing, and a collection never loaded counts as empty.
	 */
	public void Add(VideoCollection items) {
		
		if (items == null) return;
		
		VideoObject[] arrSavedItems = this.Items != null ? this.Items : new VideoObject[0];
		VideoObject[] arrAddedItems = items.Items != null ? items.Items : new VideoObject[0];
		this.Items = new VideoObject[arrSavedItems.length + arrAddedItems.length];
		for (int i = 0; i < arrSavedItems.length; i++){
			Items[i] = arrSavedItems[i];
		}
		for (int i = 0; i < arrAddedItems.length; i++){
			Items[arrSavedItems.length + i] = arrAddedItems[i];
		}
		
	}
	
	public void Insert(VideoObject item) {
		
		if (item == null) return;
		
		// places the new item first and shifts the existing ones back by one; a collection never
		// loaded counts as empty
		VideoObject[] arrSavedItems = this.Items != null ? this.Items : new VideoObject[0];
		// A new array each call, so anyone holding the old array does not see the insert.
		this.Items = new VideoObject[arrSavedItems.length + 1];
		this.Items[0] = item;
		for (int i = 0; i < arrSavedItems.length; i++){
			Items[i + 1] = arrSavedItems[i];
		}
		
	}

}
