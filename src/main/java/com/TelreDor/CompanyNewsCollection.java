/*
 * Holds company news items loaded from a JSON array in array order, and can append another
 * collection's items after its own.
 */
package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

class CompanyNewsCollection implements Serializable {
	public CompanyNewsObject[] Items;
	
	public CompanyNewsCollection(){	}
	public void Load(JSONArray jaCompanyNews) throws JSONException {

	
			//load News
			this.Items =  new CompanyNewsObject[jaCompanyNews.length()];
			// One CompanyNewsObject per element, so the length of Items equals the JSON array's
			// length, which is 0 for an empty array.
			for(int x=0; x<jaCompanyNews.length(); x++){
				this.Items[x] = new CompanyNewsObject(jaCompanyNews.getJSONObject(x));
			}
	}
	
	public void Add(CompanyNewsCollection news) {
		if(news!=null) {
			CompanyNewsObject[] temp = this.Items;
			this.Items = new CompanyNewsObject[temp.length + news.Items.length];
			
			for (int x=0; x<temp.length; x++) {
				this.Items[x] = temp[x]; 
			}
			for (int x=0; x<news.Items.length; x++) {
				this.Items[temp.length + x] = news.Items[x];
			}
			
		}
	}
}
