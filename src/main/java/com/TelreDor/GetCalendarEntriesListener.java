/*
 * Callback delivering the CalendarEntryCollection once a calendar entries request completes.
 */
package com.TelreDor;

interface GetCalendarEntriesListener {
  void onCompleted(CalendarEntryCollection calendarEntries);
}
