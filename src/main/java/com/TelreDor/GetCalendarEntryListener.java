/*
 * Callback delivering one CalendarEntryObject; ConferenceCall uses it after fetching an entry by
 * key.
 */
package com.TelreDor;

interface GetCalendarEntryListener {
  void onCompleted(CalendarEntryObject calendarEntry);
}
