/*
 * Shows a month's calendar entries in a list, next to a web calendar page, and two buttons switch
 * between the two. onCreate looks up the views, then sets up the action bar, the web view and the
 * month, the buttons and the events. The arrow buttons move iMonth and iYear and reload the list.
 * The full entry set is fetched once into TelreDor, and each month's subset is filtered into the
 * static events field, which CalendarAdapter reads to build one row per entry.
 */
package com.TelreDor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class CalendarActivity extends AppCompatActivity  {
	
	/**
	 * Each instance has its own views. The adapter reads events, which holds only the entries for
	 * the month on screen.
	 */
	static CalendarEntryCollection events;
	/**
	 * The two toggle buttons each show one of these views and hide the other.
	 */
	WebView wvCalendar;
	RelativeLayout rlCalendarMain;
	ListView calendarResults;
	/**
	 * The month shown, 0 to 11 as in Calendar.MONTH, and its year. The iCurrent pair keeps the
	 * launch month so the back arrow can be hidden there.
	 */
	private int iMonth;
	private int iYear;
	private int iCurrentMonth;
	private int iCurrentYear;
	CalendarAdapter calendarAdapter;
	/**
	 * Indexed by iMonth, so the array resource must hold at least twelve names, the first for
	 * month index 0.
	 */
	private String[] months;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		
		//get a reference to the ListView holding the event calendar items.
		calendarResults = (ListView)findViewById(R.id.calendarResults);
		
		//get a reference to the webview that holds the real calendar
		wvCalendar = (WebView)findViewById(R.id.wvCalendar);
		
		//get a reference to the Relativelayout that holds the conference call ui items
		rlCalendarMain = (RelativeLayout)findViewById(R.id.rlCalendarMain);
		
	
		// Order matters: SetupCalendar sets iMonth, iYear and months, which SetupEvents later
		// reads through LoadEvents and UpdateMonthYear.
		SetupActionBar(); //initilaizes the custom action bar with returning back arrow.
		SetupCalendar(); //loads the webview with the web based calendar from the company
		SetupButtons(); //setup button listeners.
		SetupEvents(); // 1st checks for the current events object and if null calls webservice to retrieve them.
		
		
		} catch(Exception e) {
			TelreDor.HandleError(e, null);
		}
		
	}
	
	private void SetupCalendar()
	{
		try {
			WebView calendar = (WebView)findViewById(R.id.wvCalendar);
			calendar.getSettings().setPluginState(WebSettings.PluginState.ON);
			calendar.getSettings().setJavaScriptEnabled(true);
			calendar.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			calendar.getSettings().setSupportMultipleWindows(false);
			calendar.getSettings().setSupportZoom(false);
			calendar.setVerticalScrollBarEnabled(true);
			calendar.setHorizontalScrollBarEnabled(false);
			calendar.loadUrl("https://mobile.company.example/calendar.htm");
			
			
			// The shown month starts at today's month, and that month is also kept as the launch
			// month for the back arrow.
			Calendar now = Calendar.getInstance();
			iMonth = now.get(Calendar.MONTH);
			iYear = now.get(Calendar.YEAR);
			iCurrentMonth = iMonth;
			iCurrentYear = iYear;
			months = getResources().getStringArray(R.array.months);
			UpdateMonthYear();
			
		} catch (Exception e) {	
			TelreDor.HandleError(e, null);
		}
		
	}
	
	private void SetupActionBar()
	{
		try {
			setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch(Exception e){
			TelreDor.HandleError(e, null);
		}
		
		
	}
	
	
	private void UpdateMonthYear()
	{
		try {
			TextView txtMonthYear = (TextView)findViewById(R.id.txtMonthYear);
			// For example, iMonth 2 shows the third name in months followed by the year.
			txtMonthYear.setText(months[iMonth] + " " + String.valueOf(iYear));
		}catch(Exception e) {
			TelreDor.HandleError(e, null);
		}
	}
	
	private void GoBackMonth()
	{
		try {
			// Stepping back from month 0 wraps to 11 and lowers the year by one.
			if (iMonth == 0) {
				iMonth = 11;
				iYear--;
			} else {
				iMonth--;
			}
			
			UpdateMonthYear();
			
			ImageButton btnLeftArrow = (ImageButton) findViewById(R.id.ibLeftArrow);
			
			// Landing on the launch month hides the back arrow, which stops further backward steps
			// from there.
			if(iMonth == iCurrentMonth && iYear == iCurrentYear) {
				btnLeftArrow.setVisibility(View.GONE);
			} else {
				btnLeftArrow.setVisibility(View.VISIBLE);
			}
			
			
			LoadEvents();
			
		} catch (Exception e) {
			TelreDor.HandleError(e, null);
		}
		
	}
	
	private void GoFowardMonth()
	{
		try {
			
			// Month 11 wraps to 0 and the year goes up by one.
			if (iMonth == 11) {
				iMonth = 0;
				iYear++;
			} else {
				iMonth++;
			}
			
			
			ImageButton btnLeftArrow = (ImageButton) findViewById(R.id.ibLeftArrow);
			
			// Reaching any month other than the launch month shows the back arrow; this method
			// never hides it.
			if(iMonth != iCurrentMonth || iYear != iCurrentYear) {
				btnLeftArrow.setVisibility(View.VISIBLE);
			} 
			
			
			UpdateMonthYear();
			LoadEvents();
			
		} catch (Exception e) {
			TelreDor.HandleError(e, null);
		}
		
		
	}
	
	
	private void SetupButtons()
	{
		try {
			
			// ImageButton Listeners
			ImageButton ibLeftArrow = (ImageButton)findViewById(R.id.ibLeftArrow);
			// Each arrow handler catches its own exceptions, so a failed step is reported and does
			// not escape the click callback.
			ibLeftArrow.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					try	{
						GoBackMonth();
						
					} catch(Exception e) {
						TelreDor.HandleError(e, null);
					}
					
					
				}
				
			
			});
			
			ImageButton ibRightArrow = (ImageButton)findViewById(R.id.ibRightArrow);
			ibRightArrow.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					try	{
						GoFowardMonth();
						
					} catch(Exception e) {
						TelreDor.HandleError(e, null);
					}
					
					
				}
				
			
			});
			
			
			
			
			//Calendar buttons & listeners
			Button btnConferenceCalls = (Button)findViewById(R.id.btnConferenceCalls);
			Button btnCalendar = (Button)findViewById(R.id.btnCalendar);
			// These two handlers only toggle visibility. The web view keeps the page loaded in
			// SetupCalendar and is not reloaded.
			btnConferenceCalls.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//hid webview
					wvCalendar.setVisibility(View.GONE);
					//show the relativelayout
					rlCalendarMain.setVisibility(View.VISIBLE);
					
									
				}
			});
				
			
			btnCalendar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//show webview
					wvCalendar.setVisibility(View.VISIBLE);
					// Re-applies the web view settings on each click, this time with vertical
					// scrolling turned off as well.
					wvCalendar.getSettings().setPluginState(WebSettings.PluginState.ON);
					wvCalendar.getSettings().setJavaScriptEnabled(true);
					wvCalendar.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
					wvCalendar.getSettings().setSupportMultipleWindows(false);
					wvCalendar.getSettings().setSupportZoom(false);
					wvCalendar.setVerticalScrollBarEnabled(false);
					wvCalendar.setHorizontalScrollBarEnabled(false);
					//hide the relativelayout
					rlCalendarMain.setVisibility(View.GONE);
									
				}
			});
		}catch(Exception e){
			TelreDor.HandleError(e, null);
		}
	}
	
	/**
	 * Fetches all entries once and caches them in TelreDor; later calls reuse the cache
	 * and only filter it again.
	 */
	private void SetupEvents()
	{
		try {
			//check if events object is null. 
			if(TelreDor.getCurrentEvents()==null) {
				//call web service to retrieve all calendar entries.
				WebServiceHandler.GetCalendarEntries(new GetCalendarEntriesListener(){

					@Override
					public void onCompleted(CalendarEntryCollection entries) {
						// The entries are cached before LoadEvents runs so it finds them.
						// Filtering uses the month shown when the fetch finishes, not the month
						// shown when it started.
						try	{
							TelreDor.setCurrentEvents(entries);
							LoadEvents();
						} catch (Exception e) {
							TelreDor.HandleError(e, null);
						}
						
						
					}
			
					
				}, new ErrorListener(){

					@Override
					public void onError(Exception ex,
							ExceptionTypes exType) {
						
						// A connection failure gets the noconn message; every other error gets the
						// default handling.
						if(exType == ExceptionTypes.IOException) {
							TelreDor.HandleError(ex, CalendarActivity.this.getResources().getString(R.string.noconn));
						} else {
							TelreDor.HandleError(ex, null);
						}

						
					}
					
				});
				
			}  else {
				
				// events all ready loaded.
				LoadEvents();
				
			}
		}catch (Exception e) {
			TelreDor.HandleError(e, null);
		}
		
		
	}
	
	private void LoadEvents()
	{

		try{
				
			// With no cache yet, SetupEvents starts the fetch, and its callback calls LoadEvents
			// again once the entries arrive.
			if(TelreDor.getCurrentEvents()!=null) {
				//load the events for the selected month and year
				events = TelreDor.getCurrentEvents().FilterByStartDateMonthYear(iMonth, iYear);
				// A new adapter is set on every month change, so the list rebuilds from the newly
				// filtered events.
				calendarResults.setAdapter(new CalendarAdapter());
			} else {
				SetupEvents();
			}
			
		}catch(Exception e) {
			TelreDor.HandleError(e, null);
		}			
	}                 
	
	/**
	 * Reads the static events field on every call, so it reflects whatever LoadEvents assigned
	 * last.
	 */
	private class CalendarAdapter extends BaseAdapter {
		public CalendarAdapter(){}
		
		@Override
		public int getCount() {
			try{
				// While events is still null, the resulting exception is caught and reported, and
				// the count is 0.
				return events.Items.length;
			} catch (Exception e) {
				TelreDor.HandleError(e, null);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				return events.Items[position];
			} catch (Exception e) {
				TelreDor.HandleError(e, null);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so the same id refers to a different entry after a month
			// change.
			return position;
		}

		@Override
		public View getView(int pos, View convertView,
				ViewGroup parent) {
		
			View itemView = null;
			
			try {
				// A new row is inflated for every position; convertView is not reused.
				itemView = getLayoutInflater().inflate(R.layout.calendar_item, null, true);
								
				
				// Declared final so the click handlers below can capture this entry.
				final CalendarEntryObject event = events.Items[pos];
				//Format date
				Calendar cal = Calendar.getInstance();
				cal.setTime(event.StartDate);
				TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
				// The date reads as the short US English month name, the day of the month and the
				// year, separated by spaces.
				txtDate.setText( cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(cal.get(Calendar.YEAR)));
				
				//Set up Title and Details
				TextView txtEventName = (TextView) itemView.findViewById(R.id.txtEventName);
				txtEventName.setText(event.Title);
				TextView txtEventDetail1 = (TextView) itemView.findViewById(R.id.txtEventDetail1);
				txtEventDetail1.setText(event.Description);
				TextView txtEventDetail2 = (TextView) itemView.findViewById(R.id.txtEventDetail2);
				txtEventDetail2.setText(event.Details);
				
				//Configure Screen
				//show image only when a conference call or event url exists and hook up listener.
				ImageButton ibCalendar = (ImageButton) itemView.findViewById(R.id.ibCalendar);
				
				int attributes = event.Attributes.size();
				
				
				
				
				// A conference call takes precedence over a URL and opens ConferenceCall.
				// Otherwise a non-empty URL opens in a viewing app, and with neither the button is
				// hidden. A null TypeCode throws here, and the catch returns the row with the
				// fields set so far.
				if(event.TypeCode.equals("ConferenceCall")) {
					
					ibCalendar.setVisibility(View.VISIBLE);
					ibCalendar.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							try {								
								// The entry is stored in TelreDor before ConferenceCall starts.
								TelreDor.setCurrentCalendarEntry(event);
								Intent newActivity = new Intent(CalendarActivity.this, ConferenceCall.class );
								CalendarActivity.this.startActivity(newActivity);
							} catch (Exception e) {
								TelreDor.HandleError(e, null);
								
							}

							
						}
					});
				
				} else if(!TextUtils.isEmpty(event.URL)){
					ibCalendar.setVisibility(View.VISIBLE);
					
					ibCalendar.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							try {
								
								// ACTION_VIEW lets the system pick an app for the URL. If no app
								// can handle it, startActivity throws and the catch reports it.
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(event.URL));
								CalendarActivity.this.startActivity(i);
								
							} catch (Exception e) {
								TelreDor.HandleError(e, null);
								
							}

							
						}
					});
					
				} else {
					ibCalendar.setVisibility(View.GONE);
				}
				

				
				
				
			} catch (Exception e) {
				TelreDor.HandleError(e, null);
			}
			
			
			
			
			return itemView;
		}
	
		
		
		
	}


	
}
