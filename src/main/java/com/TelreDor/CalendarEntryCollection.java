/*
 * Holds an array of calendar entries built from a JSON array. It can append another collection and
 * can return a new collection holding only the entries that start in a given month and year.
 */
package com.TelreDor;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

class CalendarEntryCollection implements Serializable {

	public CalendarEntryObject[] Items;
	
	public CalendarEntryCollection(){	}
	/**
	 * Replaces Items with one entry per JSON element, in array order; a bad element throws
	 * JSONException.
	 */
	public void Load(JSONArray jaCalendarEntries) throws JSONException {
		
	
			//load calendar entries
			this.Items =  new CalendarEntryObject[jaCalendarEntries.length()];
			for(int x=0; x<jaCalendarEntries.length(); x++){
				this.Items[x] = new CalendarEntryObject(jaCalendarEntries.getJSONObject(x));
			}
	}
	
	public void Add(CalendarEntryCollection events) {
		if(events!=null) {
			// Builds a larger array with the existing entries first and the other collection's
			// entries after them, so 4 plus 3 gives 7.
			CalendarEntryObject[] temp = this.Items;
			this.Items = new CalendarEntryObject[temp.length + events.Items.length];
			
			for (int x=0; x<temp.length; x++) {
				this.Items[x] = temp[x]; 
			}
			for (int x=0; x<events.Items.length; x++) {
				this.Items[temp.length + x] = events.Items[x];
			}
			
		}
	}
	
	
	/**
	 * The month is 0-based, as in Calendar.MONTH. The first pass counts matches so the result
	 * array has exactly the right size, and the second pass fills it in the original order. For
	 * example, 5 entries with 2 in the month give a two-item collection sharing those objects, and
	 * no match gives an empty array.
	 */
	public CalendarEntryCollection FilterByStartDateMonthYear(int iMonth, int iYear){
		int matchCount = 0;
		
		//first get the matchcount
		for(int x=0; x<this.Items.length; x++) {
			
			// StartDate is read in the default time zone, so the month tested is the local one.
			Calendar cal = Calendar.getInstance();
			cal.setTime(this.Items[x].StartDate);
	
			if(cal.get(Calendar.MONTH) == iMonth && cal.get(Calendar.YEAR) == iYear){
				matchCount++;
			}
			
		}
		
		
		// then build out the matching calendar entry array
		int innerX = 0;
		CalendarEntryObject[] events = new CalendarEntryObject[matchCount];
		for(int x=0; x<this.Items.length; x++) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(this.Items[x].StartDate);
		
			
			if(cal.get(Calendar.MONTH) == iMonth && cal.get(Calendar.YEAR) == iYear){
				events[innerX] = this.Items[x];
				innerX++;
			}
			
		}
		
		//make a new calendar entry collection object
		CalendarEntryCollection filteredCalendarEntries = new CalendarEntryCollection();
		
		//assign it to the matched calendar entry array
		filteredCalendarEntries.Items = events;
		return filteredCalendarEntries;
		
		
	}
	
	
	
}
