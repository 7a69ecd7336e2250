/*
 * Shows the current user's name, a contact line and a title chosen from their rank, with a button
 * that opens the Share screen. onCreate stores the share content type in TelreDor and then builds
 * the screen. Any exception from SetupScreen goes to HandleError with an empty message.
 */
package com.TelreDor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BusinessCard extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_card);
		
		// Stored before the screen is built, so it is set even when SetupScreen fails.
		TelreDor.setGenericString("ShareContentType", "BusinessCard");
		
		try {
			SetupScreen();
			
		} catch (Exception e) {
			TelreDor.HandleError(e, "");
		}
		
		
	}
	
	public void SetupScreen(){
	
		setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//get a reference to all the textviews
		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtContactInfo = (TextView) findViewById(R.id.txtContactInfo);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		Button btnShareCard = (Button) findViewById(R.id.btnShareCard);
		
		//Set values on card based on current user object
		txtName.setText(TelreDor.getCurrentUser().FirstName + " " + TelreDor.getCurrentUser().LastName);
		txtContactInfo.setText(TelreDor.getCurrentUser().CellNumber + " " + TelreDor.getCurrentUser().EmailAddress);
		
		// RepLevel text maps to a number: One to Six Star give 1 to 6, Director gives 0 and any
		// other text gives -1. A null RepLevel makes the string switch throw, which onCreate's
		// catch reports.
		String repLevel = TelreDor.getCurrentUser().RepLevel;
	    int levelNumber; 
	    switch(repLevel)
	    {
	        case "Two Star":
	        {
	            levelNumber = 2;
	            break;
	        }
	        case "Three Star":
	        {
	            levelNumber = 3;
	            break;
	        }
	        case "Four Star":
	        {
	            levelNumber = 4;
	            break;
	        }
	        case "Five Star":
	        {
	            levelNumber = 5;
	            break;
	        }
	        case "Six Star":
	        {
	            levelNumber = 6;
	            break;
	        }
	        case "One Star":
	        {
	            levelNumber = 1;
	            break;
	        }
	        case "Director":
	        {
	            levelNumber = 0;
	            break;
	        }
	        default:
	            levelNumber = -1;
	    }
	    // Every mapped level from 0 to 6 gets the director title; only -1, an unrecognised level,
	    // gets the rep title.
	    switch(levelNumber)
	    {
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 6:
	        case 0:
	        	txtTitle.setText(R.string.businesscard_director);
	            break;
	        default:
	        	txtTitle.setText(R.string.businesscard_rep);
	            break;
	    }

	    // set Listener for share button
		btnShareCard.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				try {				
				
					// Share starts with no extras; the content type was already stored in TelreDor
					// by onCreate.
					Intent newActivity = new Intent(BusinessCard.this, Share.class );
					BusinessCard.this.startActivity(newActivity);
					
				} catch (Exception e) {
					TelreDor.HandleError(e, null);
				}
			}
		});

		
		
	
		}
	
}
