/*
 * Shows the user's notification subscriptions as checkboxes and saves changes back through
 * WebServiceHandler. onCreate sets up the toolbar and the Save button. SetupNotifications then
 * fetches the subscription types, stores them with TelreDor.setCurrentNotifications and calls
 * LoadNotifications to tick each checkbox whose type code it knows. Save copies the checkbox
 * states into those same objects and sends the collection. A static ProgressDialog is shared by
 * load and save and is dismissed by whichever callback finishes, and by onDestroy.
 */
package com.TelreDor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

public class Settings extends AppCompatActivity
{	
	/**
	 * Static and shared by load and save; each of them replaces it with a new spinner, so
	 * dismissals act on the latest one.
	 */
	private static ProgressDialog pd;	
	
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.settings);

			// SetupNotifications runs last, once the layout and the Save listener exist;
			// LoadNotifications finds its checkboxes in that layout.
			SetupActionBar();	
			SetupButtons();
			SetupNotifications();
		}
		catch(Exception e)
		{
			TelreDor.HandleError(e, null);
		}
	}
	
	private void SetupNotifications()
	{	
		// The spinner is non-cancelable and stays up until the fetch's completion or error
		// callback dismisses it.
		pd = new ProgressDialog(this, R.style.MyTheme);		
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		
		// The fetched collection is stored in TelreDor first, because LoadNotifications
		// and the save handler both read it from there.
		GetUserNotificationTypesListener getListener = new GetUserNotificationTypesListener()
		{
			
			public void onCompleted(final UserNotificationTypeCollection usertypes)
			{
				try
				{
					if(Settings.this.pd != null)
					{
						Settings.this.pd.dismiss();
					}
					
					TelreDor.setCurrentNotifications(usertypes);
					Settings.this.LoadNotifications();			
				}
				catch(Exception e)
				{
					if(Settings.this.pd != null)
					{
						Settings.this.pd.dismiss();
					}
					
					// Failures while storing or filling the checkboxes are reported after the
					// spinner is closed.
					TelreDor.HandleError(e, null);
				}
			}
			
		};
		
		ErrorListener onError = new ErrorListener()
		{
			
			public void onError(Exception e, ExceptionTypes errorType)
			{
				if(Settings.this.pd != null)
				{
					Settings.this.pd.dismiss();
				}	
				
				// An IOException gets the no-connection message; other error types are reported
				// without one.
				if(errorType == ExceptionTypes.IOException)
				{
					TelreDor.HandleError(e, Settings.this.getResources().getString(R.string.noconn));
				}
				else
				{
					TelreDor.HandleError(e, null);
				}	
			}
			
		};
		
		WebServiceHandler.GetUserNotificationTypes(getListener, onError);
	}
	
	/**
	 * Reads the collection from TelreDor rather than taking it as a parameter, so it shows
	 * whatever was stored last.
	 */
	public void LoadNotifications()
	{
		try
		{
			if(Settings.this.pd != null)
			{
				Settings.this.pd.dismiss();
			}	
			
			CheckBox cbCorporate = (CheckBox)this.findViewById(R.id.cbCorporate);
			CheckBox cbNewITA = (CheckBox)findViewById(R.id.cbNewITA);
			CheckBox cbNewRep = (CheckBox)findViewById(R.id.cbNewRep);
			CheckBox cbITANewActivity = (CheckBox)findViewById(R.id.cbITAActivity);
			CheckBox cbRepNewActivity = (CheckBox)findViewById(R.id.cbRepActivity);
			CheckBox cbLeadNewActivity = (CheckBox)findViewById(R.id.cbLeadNotifications);
			CheckBox cbConference = (CheckBox)this.findViewById(R.id.cbConferenceCalls);
			CheckBox cbMyAchieve = (CheckBox)this.findViewById(R.id.cbMyAchievements);
			CheckBox cbTeamAchieve = (CheckBox)this.findViewById(R.id.cbMyTeamAchievements);
			
			// Each type sets the checkbox mapped to its NotificationTypeCode to its Subscribed
			// value. Codes not listed are ignored, a checkbox with no matching type keeps its
			// current state, and if a code appears twice the later item wins. A null collection
			// throws here and is reported by the catch below.
			for(int i = 0; i < TelreDor.getCurrentNotifications().Items.length; i++)
			{
				UserNotificationTypeObject type = TelreDor.getCurrentNotifications().Items[i];
				
				switch(type.NotificationTypeCode)
				{
					case "CorporateMessage":
						cbCorporate.setChecked(type.Subscribed);							
						break;
					case "NewITASale":
						cbNewITA.setChecked(type.Subscribed);	
						break;
					case "NewRepEnrollment":
						cbNewRep.setChecked(type.Subscribed);	
						break;
					case "ITAActivity":
						cbITANewActivity.setChecked(type.Subscribed);						
						break;
					case "RepActivity":
						cbRepNewActivity.setChecked(type.Subscribed);	
						break;
					case "ConferenceCallStarting":
						cbConference.setChecked(type.Subscribed);
						break;
					case "LeadActivity":
						cbLeadNewActivity.setChecked(type.Subscribed);
						break;
					case "MyAchievements":
						cbMyAchieve.setChecked(type.Subscribed);
						break;
					case "MyTeamsAchievements":
						cbTeamAchieve.setChecked(type.Subscribed);
						break;
				}
			}
		}
		catch(Exception e)
		{
			if(Settings.this.pd != null)
			{
				Settings.this.pd.dismiss();
			}	
			
			TelreDor.HandleError(e, null);
		}
	}
	
	private void SetupActionBar()
	{
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		super.setSupportActionBar(myToolbar);				
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
	}
	
	/**
	 * Wires Save, which copies the checkbox states into the stored notification types and sends
	 * them.
	 */
	private void SetupButtons()
	{
		Button btnSaveSettings = (Button)this.findViewById(R.id.btnSaveSettings);
		
		btnSaveSettings.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// A new spinner replaces the static one and stays up until the save's
					// completion or error callback.
					Settings.pd = new ProgressDialog(Settings.this, R.style.MyTheme);		
					Settings.pd.setCancelable(false);
					Settings.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					Settings.pd.show();
					
					CheckBox cbCorporate = (CheckBox)Settings.this.findViewById(R.id.cbCorporate);
					CheckBox cbNewITA = (CheckBox)Settings.this.findViewById(R.id.cbNewITA);
					CheckBox cbNewRep = (CheckBox)Settings.this.findViewById(R.id.cbNewRep);
					CheckBox cbITANewActivity = (CheckBox)Settings.this.findViewById(R.id.cbITAActivity);
					CheckBox cbRepNewActivity = (CheckBox)Settings.this.findViewById(R.id.cbRepActivity);
					CheckBox cbLeadNewActivity = (CheckBox)Settings.this.findViewById(R.id.cbLeadNotifications);
					CheckBox cbConference = (CheckBox)Settings.this.findViewById(R.id.cbConferenceCalls);
					CheckBox cbMyAchievements = (CheckBox)Settings.this.findViewById(R.id.cbMyAchievements);
					CheckBox cbTeamAchievements = (CheckBox)Settings.this.findViewById(R.id.cbMyTeamAchievements);
					
					// The objects in TelreDor's collection are changed in place, so the stored
					// state changes even if the save later fails.
					UserNotificationTypeCollection types = TelreDor.getCurrentNotifications();
					
					// Uses the same code-to-checkbox mapping as LoadNotifications; a type with an
					// unlisted code keeps its Subscribed value and is still sent.
					for(int i = 0; i < types.Items.length; i++)
					{
						UserNotificationTypeObject type = types.Items[i];
					
						switch(type.NotificationTypeCode)
						{
							case "CorporateMessage":
								type.Subscribed = cbCorporate.isChecked();							
								break;
							case "NewITASale":
								type.Subscribed = cbNewITA.isChecked();	
								break;
							case "NewRepEnrollment":
								type.Subscribed = cbNewRep.isChecked();	
								break;
							case "ITAActivity":
								type.Subscribed = cbITANewActivity.isChecked();						
								break;
							case "RepActivity":
								type.Subscribed = cbRepNewActivity.isChecked();	
								break;
							case "ConferenceCallStarting":
								type.Subscribed = cbConference.isChecked();
								break;
							case "LeadActivity":
								type.Subscribed = cbLeadNewActivity.isChecked();
								break;
							case "MyAchievements":
								type.Subscribed = cbMyAchievements.isChecked();
								break;
							case "MyTeamsAchievements":
								type.Subscribed = cbTeamAchievements.isChecked();
								break;
						}
					}
					
					// Stores the same, now updated, collection back; the save call below reads it
					// from TelreDor.
					TelreDor.setCurrentNotifications(types);
		
					SaveUserNotificationTypesListener saveListener = new SaveUserNotificationTypesListener()
					{					
						
						public void onCompleted(Boolean success)
						{
							if(Settings.this.pd != null)
							{
								Settings.this.pd.dismiss();
							}	
							
							// The confirmation is shown only when the service reports success;
							// otherwise the user is told the save failed.
							Toast success_message = Toast.makeText(Settings.this, Settings.this.getResources().getString(success ? R.string.settings_settings_saved : R.string.settings_settings_save_error), Toast.LENGTH_SHORT);
							success_message.show();
						}					
					};
					
					ErrorListener onError = new ErrorListener()
					{
						
						public void onError(Exception e, ExceptionTypes errorType)
						{
							if(Settings.this.pd != null)
							{
								Settings.this.pd.dismiss();
							}	
							
							// A transport or service error shows the same failure toast as an
							// unsuccessful save, and HandleError is not called.
							Toast err_message = Toast.makeText(Settings.this, Settings.this.getResources().getString(R.string.settings_settings_save_error), Toast.LENGTH_SHORT);
							err_message.show();
						}											
					};
					
					WebServiceHandler.SaveUserNotificationTypes(TelreDor.getCurrentNotifications(), saveListener, onError);
				}
				catch(Exception e)
				{
					// Any failure while building the request, such as no stored collection, closes
					// the spinner and is reported.
					if(Settings.this.pd != null)
					{
						Settings.this.pd.dismiss();
					}	
					
					TelreDor.HandleError(e, null);
				}
			}			
		});
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Closes a spinner still showing from a load or save before the activity goes away.
			if(Settings.this.pd != null)
			{
				Settings.this.pd.dismiss();
			}	
		}
		catch(Exception e)
		{
			TelreDor.HandleError(e, null);
		}
		
		super.onDestroy();
	}
}
