/*
 * Shows one calendar entry as a conference call screen: title, date, start time in US Eastern and
 * in the device's time zone, dial-in number and pin, and a button that opens the dialer. onCreate
 * sets the layout and action bar, then either fetches the entry from WebServiceHandler by the key
 * held on TelreDor or uses the entry already stored there. Both paths end in SetupConferenceCall,
 * which reads TelreDor.getCurrentCalendarEntry(), so that entry must be set before it runs. The
 * home/up action closes the screen.
 */
package com.TelreDor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ConferenceCall extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    setContentView(R.layout.conference_call);

    SetupActionBar();

    // A non-empty key (set from a push message) means the entry must be fetched first. Otherwise
    // the entry already stored on TelreDor is shown.
    if (!TelreDor.getCurrentCalendarEntryKey().equals("")) {
      // The key is parsed as an int outside any try, so a non-numeric key throws here before any
      // request is made.
      WebServiceHandler.GetCalendarEntry
        (Integer.parseInt(TelreDor.getCurrentCalendarEntryKey()), new GetCalendarEntryListener()
          {
            @Override
            public void onCompleted(CalendarEntryObject calendarEntry)
            {
              // Clearing the key before storing the entry makes a later onCreate show the stored
              // entry instead of fetching again.
              TelreDor.setCurrentCalendarEntryKey("");

              TelreDor.setCurrentCalendarEntry(calendarEntry);

              // Runs only after the entry is stored, because SetupConferenceCall reads it back
              // from TelreDor.
              SetupConferenceCall();
            }
          }, new ErrorListener()
          {
            @Override
            public void onError(Exception ex, ExceptionTypes exceptionType)
            {
              // On failure no entry is stored and SetupConferenceCall is not called, so the views
              // keep their layout defaults.
              TelreDor.HandleError(ex, "");
            }
          });
    }
    else {
      SetupConferenceCall();
    }
  }

  /**
   * Fills every view from the current entry; the number and pin come from its Attributes map under
   * the keys "phone_number" and "pin".
   */
  public void SetupConferenceCall()
  {
    TextView txtTitle;
    TextView txtDate;
    TextView txtTime;
    TextView txtTimeLocal;
    TextView txtNumber;
    TextView txtPin;
    ImageButton ibCall;

    //Get the current calendar entry...
    CalendarEntryObject entry;

    entry = TelreDor.getCurrentCalendarEntry();

    txtTitle = (TextView) findViewById(R.id.txtTitle);
    txtDate = (TextView) findViewById(R.id.txtDate);
    txtTime = (TextView) findViewById(R.id.txtTime);
    txtTimeLocal = (TextView) findViewById(R.id.txtTimeLocal);
    txtNumber = (TextView) findViewById(R.id.txtNumber);
    txtPin = (TextView) findViewById(R.id.txtPin);

    ibCall = (ImageButton) findViewById(R.id.ibCall);

    //Setup the Conference Call...
    txtTitle.setText(entry.Title);

    Calendar c = Calendar.getInstance();

    c.setTime(entry.StartDate);

    // Month name is always English whatever the device locale, the day is not zero-padded (day 5
    // shows as "5"), and because the Calendar uses the default zone this date follows the device
    // time zone.
    txtDate.setText(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + String.valueOf(c.get((Calendar.DAY_OF_MONTH))) + ", " + String.valueOf(c.get(Calendar.YEAR)));

    // One formatter serves both time lines: hour without a leading zero, minutes, AM/PM marker and
    // zone abbreviation, e.g. "2:30 PM EST".
    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a z");

    // Show the time in Eastern time first, then in the device's time zone.
    sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));

    txtTime.setText(sdf.format(c.getTime()));

    // Same instant re-formatted, so the local line differs from the Eastern line only by zone
    // offset and abbreviation.
    sdf.setTimeZone(TimeZone.getDefault());

    txtTimeLocal.setText(sdf.format(c.getTime()));

    txtNumber.setText(entry.Attributes.get("phone_number"));

    txtPin.setText(entry.Attributes.get("pin"));

    ibCall.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try {
          // ACTION_DIAL only opens the dialer with the number filled in and does not place the
          // call; the number is read from the entry at click time.
          Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entry.Attributes.get("phone_number")));

          startActivity(callIntent);
        } catch (Exception ex) {
          TelreDor.HandleError(ex, null);
        }
      }
    });
  }

  /**
   * The up arrow enabled here is handled by onOptionsItemSelected, which finishes the activity.
   */
  public void SetupActionBar() {
    getSupportActionBar().setTitle(R.string.conferencecall_title);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        // Both the app's own home id and the platform's android.R.id.home close the screen, since
        // the two ids differ.
        case R.id.home:
        case android.R.id.home:
          finish();
          return true;
        default:
          return super.onOptionsItemSelected(item);
      }
    } catch (Exception ex) {
      TelreDor.HandleError(ex, null);

      // Returning false reports the menu event as not handled after the error is passed on.
      return false;
    }
  }
}
