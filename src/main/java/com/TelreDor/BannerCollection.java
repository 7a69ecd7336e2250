package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class BannerCollection implements Serializable {

	public BannerObject[] Items;
	
	public BannerCollection(){	}
	/**
	 * Replaces Items with one banner per JSON array element, in array order; an empty array gives
	 * an empty Items.
	 */
	public void Load(JSONArray jaBanners) throws JSONException {

	
			//load banners
			this.Items =  new BannerObject[jaBanners.length()];
			for(int x=0; x<jaBanners.length(); x++){
				this.Items[x] = new BannerObject(jaBanners.getJSONObject(x));
			}
	}
	
	/**
	 * Appends the given banners after the existing ones; a null argument leaves Items as it is,
	 * and a collection never loaded counts as empty. For example, 3 items plus 2 gives 5.
	 */
	public void Add(BannerCollection banners) {
		if(banners!=null) {
			BannerObject[] temp = this.Items != null ? this.Items : new BannerObject[0];
			BannerObject[] added = banners.Items != null ? banners.Items : new BannerObject[0];
			this.Items = new BannerObject[temp.length + added.length];
			
			for (int x=0; x<temp.length; x++) {
				this.Items[x] = temp[x]; 
			}
			for (int x=0; x<added.length; x++) {
				this.Items[temp.length + x] = added[x];
			}
			
		}
	}
	
}
