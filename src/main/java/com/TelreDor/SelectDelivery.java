/*
 * Lets the user pick the current lead's email address or phone number and send a share to it. The
 * order in onCreate matters: SetupShareMore copies the lead's name into TelreDor generic strings
 * and rebuilds the shared contact list, SetupName then reads that name, and the adapter reads the
 * same list on every call. Tapping a row's button records the chosen address and asks the web
 * service to create the share. On success it opens an email or text chooser filled from the
 * returned ShareObject.
 */
package com.TelreDor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectDelivery extends AppCompatActivity {

	public ListView lvContactEntries;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The whole setup runs in one try, so an exception in an early step skips the later ones
		// and goes to HandleError.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.select_delivery);

			SetupShareMore();

			SetupActionBar();

			SetupName();

			SetupContactListView();

			SetupFooter();

		} catch (Exception ex) {
			TelreDor.HandleError(ex, null);
		}
	}

	private void SetupFooter() {
		LinearLayout llSelectDeliveryFooter = (LinearLayout) findViewById(R.id.llSelectDeliveryFooter);
		llSelectDeliveryFooter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Intent goHomeIntent = new Intent(SelectDelivery.this, Home.class);
					// If Home is already in the task, CLEAR_TOP finishes the activities above it
					// rather than stacking a second Home.
					goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goHomeIntent);
				} catch (Exception ex) {
					TelreDor.HandleError(ex, null);
				}
			}
		});
	}

	private void SetupShareMore(){
		// Without a current lead nothing is rebuilt, so the name and contact rows come from
		// whatever TelreDor already held.
		if (TelreDor.getCurrentLead() != null){

			TelreDor.setGenericString("FirstName", TelreDor.getCurrentLead().FirstName);
			TelreDor.setGenericString("LastName", TelreDor.getCurrentLead().LastName);

			ContactObject contactEntry;
			// A new empty list replaces the previous entries so rows from an earlier lead do not
			// remain; email is added before phone, so when both exist the email row comes first.
			TelreDor.setCurrentContactEntries(new ArrayList<ContactObject>());

			// Null, empty or whitespace-only values are skipped, so a lead with neither address
			// gives an empty list and no rows.
			if (TelreDor.getCurrentLead().EmailAddress != null && !TelreDor.getCurrentLead().EmailAddress.trim().equals("")) {
				contactEntry = new ContactObject("email", TelreDor.getCurrentLead().EmailAddress);
				TelreDor.getCurrentContactEntries().add(contactEntry);
			}

			if (TelreDor.getCurrentLead().PhoneNumber != null && !TelreDor.getCurrentLead().PhoneNumber.trim().equals("")) {
				contactEntry = new ContactObject("phone", TelreDor.getCurrentLead().PhoneNumber);
				TelreDor.getCurrentContactEntries().add(contactEntry);
			}

			TelreDor.setCurrentContactEntries(TelreDor.getCurrentContactEntries());
		}
	}

	private void SetupActionBar(){
		Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void SetupName(){
		TextView txtShareWithName = (TextView) findViewById(R.id.txtShareWithName);
		txtShareWithName.setText(TelreDor.getGenericString("FirstName") + " " + TelreDor.getGenericString("LastName"));
	}

	private void SetupContactListView(){
		ContactEntriesAdapter adapter = new ContactEntriesAdapter();
		((ListView) findViewById(R.id.lvContactEntries)).setAdapter(adapter);
	}

	/**
	 * Reads TelreDor.getCurrentContactEntries() afresh on each call instead of keeping its own
	 * copy; a failing lookup is reported through HandleError and yields zero rows or a null item.
	 */
	private class ContactEntriesAdapter extends BaseAdapter {

		private Activity context;
		private LeadCollection leads;
		private ArrayList<String> content;

		public ContactEntriesAdapter() {
		}

		public int getCount() {
			try {
				return TelreDor.getCurrentContactEntries().size();
			} catch (Exception ex) {
				TelreDor.HandleError(ex, null);
				return 0;
			}
		}

		public Object getItem(int position) {
			try {
				return TelreDor.getCurrentContactEntries().get(position);
			} catch (Exception ex) {
				TelreDor.HandleError(ex, null);
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {

			View rowView = null;

			try {

				final ContactObject contact = TelreDor.getCurrentContactEntries().get(position);
				// A new row is inflated for every position; the entry's type decides both the
				// button icon and which kind of share is sent.
				rowView = getLayoutInflater().inflate(R.layout.select_delivery_item, null, true);

				EditText txtEmailPhone = (EditText)rowView.findViewById(R.id.txtEmailPhone);
				txtEmailPhone.setText(contact.value);

				final ImageButton ibEmailText = (ImageButton)rowView.findViewById(R.id.ibEmailText);
				if (contact.type.equals("email"))
					ibEmailText.setImageResource(R.drawable.rep_detail_email_99);
				else
					ibEmailText.setImageResource(R.drawable.rep_detail_txt);
				ibEmailText.requestLayout();

				ibEmailText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						try {
							// The tapped value is stored under its own key and the other key is
							// emptied before TelreDor.Share() is called.
							if (contact.type.equals("email")){
								TelreDor.setGenericString("EmailAddress", contact.value);
								TelreDor.setGenericString("PhoneNumber", "");
							}
							else {
								TelreDor.setGenericString("PhoneNumber", contact.value);
								TelreDor.setGenericString("EmailAddress", "");
							}

							ShareObject quickShareObject = TelreDor.Share();

							// share_type is email for email rows and text for phone rows, recorded
							// in the object sent to the web service.
							if (contact.type.equals("email"))
								quickShareObject.Attributes.put("share_type", "email");
							else
								quickShareObject.Attributes.put("share_type", "text");

							// The chooser opens only from the success callback, and it uses the
							// ShareObject passed to that callback rather than the one sent.
							WebServiceHandler.CreateShare(quickShareObject, new CreateShareListener() {
                                @Override
                                public void onCompleted(ShareObject quickShareObject) {
                                    try {
                                        // Both intents are built, but only the one matching the
                                        // row's type is started: phone rows get an sms: URI with
                                        // the phone attribute and SMSBody, email rows a mailto:
                                        // URI with the email attribute.
                                        Intent intentSMS = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + quickShareObject.Attributes.get("phone")));
                                        intentSMS.putExtra("sms_body", quickShareObject.SMSBody);

                                        Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
                                        // Html.fromHtml turns the HTML email body into text before
                                        // it goes, encoded like the subject, into the mailto query.
                                        intentEmail.setData(Uri.parse("mailto:" + quickShareObject.Attributes.get("email") + "?subject=" + Uri.encode(quickShareObject.Subject) + "&body=" + Uri.encode(Html.fromHtml(quickShareObject.EmailBody).toString())));

                                        if (contact.type.equals("email"))
                                            startActivity(Intent.createChooser(intentEmail, getResources().getString(R.string.send_email)));
                                        else
                                            startActivity(Intent.createChooser(intentSMS, getResources().getString(R.string.send_txt)));
                                    } catch (Exception ex) {
                                        TelreDor.HandleError(ex, null);
                                    }
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(Exception ex, ExceptionTypes exceptionType) {
                                    // An IOException is reported with the noconn message; other
                                    // errors go to HandleError with no message.
                                    if (exceptionType == ExceptionTypes.IOException)
                                        TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
                                    else
                                        TelreDor.HandleError(ex, null);
                                }
                            });

						}
						catch (Exception ex1){
							TelreDor.HandleError(ex1, null);
						}

					}
				});
			}
			catch (Exception ex){
				TelreDor.HandleError(ex, null);
			}

			return rowView;
		}
	}

}
