/*
 * Sends a share link to one person by email or text, to anyone through a system chooser, or
 * straight to an installed Facebook or Twitter app. Each of these four share paths writes the
 * recipient strings into TelreDor, builds a ShareObject with TelreDor.Share(), tags it with a
 * "share_type" attribute and registers it through WebServiceHandler.CreateShare. The outgoing
 * intent is started only in the completion callback, using text the server returned. The contact
 * picker is a separate path: GetPermissions requests READ_CONTACTS with request code 2 or opens
 * the picker with request code 1, and onActivityResult copies the picked contact's emails, phones
 * and name into shared TelreDor state before opening SelectDelivery. The spinner's choice is kept
 * only in the share button's label, which ShareWithIndividual reads back to pick the mode.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Share extends AppCompatActivity
{
	/**
	 * Any exception while inflating or wiring the screen goes to TelreDor.HandleError with no
	 * message. SetupButtons has to run after setContentView because it looks up views from the
	 * share layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.share);
			SetupActionBar();
			SetupButtons();
		}
		catch (Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}

	/**
	 * Sets up <code>ActionBar</code> customizations and the header bar.
	 */
	public void SetupActionBar()
	{
		// getSupportActionBar is read only after setSupportActionBar, so it returns this toolbar's
		// bar.
		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Asks for READ_CONTACTS with request code 2 only when it is not yet granted. Otherwise it
	 * opens the contact picker at once with request code 1, which is the only code
	 * onActivityResult handles.
	 */
	public void GetPermissions()
	{
		List<String> permissionsNeeded = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			permissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);

		if (permissionsNeeded.size() > 0)
		{
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 2);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first grant result is checked and the request code is not, so a grant opens the
		// picker. A denial or an empty result does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Sets up the buttons on the screen.
	 */
	public void SetupButtons()
	{
		// Final because the spinner listener rewrites its label, and that label is the only record
		// of whether email or text was chosen.
		final Button btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					ShareWithIndividual();
				}
				catch (Exception ex)
				{
					TelreDor.HandleError(ex, null);
				}
			}
		});

		ImageButton btnShareAll = findViewById(R.id.btnShareAll);
		btnShareAll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					ShareWithPublic();
				}
				catch (Exception ex)
				{
					TelreDor.HandleError(ex, null);
				}
			}
		});

		Button buttonFromContacts = findViewById(R.id.btnFromContacts);
		buttonFromContacts.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					GetPermissions();
				}
				catch (Exception ex)
				{
					TelreDor.HandleError(ex, null);
				}
			}

		});

		final EditText txtPhone = findViewById(R.id.txtPhone);
		final EditText txtEmail = findViewById(R.id.txtEmail);

		final Spinner spEmailSMS = findViewById(R.id.spEmailSMS);
		spEmailSMS.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// Position 0 selects email and position 1 selects text message; any other
					// position leaves the label and hints as they were. ShareWithIndividual
					// compares the label to share_share_via_email, so editing these strings
					// changes the mode check.
					switch (spEmailSMS.getSelectedItemPosition())
					{
						case 0:
							btnShare.setText(R.string.share_share_via_email);
							txtPhone.setHint(R.string.share_via_email_phone_hint);
							txtEmail.setHint(R.string.share_via_email_email_hint);
							break;
						case 1:
							btnShare.setText(R.string.share_via_text_msg);
							txtPhone.setHint(R.string.share_via_txt_phone_hint);
							txtEmail.setHint(R.string.share_via_txt_email_hint);
							break;
						default:
							break;
					}
				}
				catch (Exception ex)
				{
					TelreDor.HandleError(ex, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		final TextView txtOrLabel = findViewById(R.id.txtOrLabel);
		final ImageButton fbButton = findViewById(R.id.fbButton);
		final ImageButton twButton = findViewById(R.id.twButton);

		// Both social buttons start hidden and are shown only when an activity in a matching
		// package answers a plain-text ACTION_SEND. txtOrLabel is only ever shown here, so its
		// starting visibility comes from the layout.
		fbButton.setVisibility(View.GONE);
		twButton.setVisibility(View.GONE);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "");

		// Lists every activity that can take the plain-text send, so one package can match more
		// than once. Each match sets a new click listener, and the last one set stays.
		final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(sendIntent, 0);
		for (final ResolveInfo app : apps)
		{
			// Uses contains rather than equals, so any package name that includes this string
			// counts as a match.
			if (app.activityInfo.packageName.contains("com.facebook.katana"))
			{
				fbButton.setVisibility(View.VISIBLE);
				txtOrLabel.setVisibility(View.VISIBLE);
				fbButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The four recipient strings are set empty before TelreDor.Share() builds
						// the object, in the same way as in ShareWithPublic.
						TelreDor.setGenericString("FirstName", "");
						TelreDor.setGenericString("LastName", "");
						TelreDor.setGenericString("PhoneNumber", "");
						TelreDor.setGenericString("EmailAddress", "");
						final ShareObject shareObject = TelreDor.Share();
						shareObject.Attributes.put("share_type", "facebook");

						WebServiceHandler.CreateShare(shareObject
								, new CreateShareListener()
								{
									@Override
									public void onCompleted(ShareObject shareObject)
									{
										try
										{
											Intent sendIntent = new Intent(Intent.ACTION_SEND);
											sendIntent.setType("text/plain");
											sendIntent.setPackage("com.facebook.katana");
											// Facebook is sent only the ShareURL, while the
											// Twitter path sends PublicBody.
											sendIntent.putExtra(Intent.EXTRA_TEXT, shareObject.ShareURL);
											startActivity(sendIntent);
										}
										catch (Exception ex)
										{
											TelreDor.HandleError(ex, null);
										}
									}
								}
								, new ErrorListener()
								{
									@Override
									public void onError(Exception ex, ExceptionTypes type)
									{
										// An IOException from the web call is reported with the
										// no-connection text; any other type is reported with no
										// message.
										if (type == ExceptionTypes.IOException)
											TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
										else
											TelreDor.HandleError(ex, null);
									}
								}
						);
					}
				});
			}

			if (app.activityInfo.packageName.contains("com.twitter.android"))
			{
				twButton.setVisibility(View.VISIBLE);
				txtOrLabel.setVisibility(View.VISIBLE);
				twButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Captures the matched activity so the callback targets that activity's
						// package rather than a fixed name.
						final ActivityInfo activity = app.activityInfo;

						TelreDor.setGenericString("FirstName", "");
						TelreDor.setGenericString("LastName", "");
						TelreDor.setGenericString("PhoneNumber", "");
						TelreDor.setGenericString("EmailAddress", "");
						final ShareObject shareObject = TelreDor.Share();
						shareObject.Attributes.put("share_type", "twitter");

						WebServiceHandler.CreateShare(shareObject
								, new CreateShareListener()
								{
									@Override
									public void onCompleted(ShareObject shareObject)
									{
										try
										{
											Intent sendIntent = new Intent(Intent.ACTION_SEND);
											sendIntent.setType("text/plain");
											sendIntent.setPackage(activity.applicationInfo.packageName);
											// Twitter gets PublicBody instead of the bare URL.
											sendIntent.putExtra(Intent.EXTRA_TEXT, shareObject.PublicBody);
											startActivity(sendIntent);
										}
										catch (Exception ex)
										{
											TelreDor.HandleError(ex, null);
										}
									}
								}
								, new ErrorListener()
								{
									@Override
									public void onError(Exception ex, ExceptionTypes type)
									{
										if (type == ExceptionTypes.IOException)
											TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
										else
											TelreDor.HandleError(ex, null);
									}
								}
						);
					}
				});
			}
		}
	}

	/**
	 * Handles sharing to the public.
	 */
	public void ShareWithPublic()
	{
		// Every failure, whether thrown here or reported back by the web call, ends in
		// TelreDor.HandleError; nothing is retried.
		try
		{
			TelreDor.setGenericString("FirstName", "");
			TelreDor.setGenericString("LastName", "");
			TelreDor.setGenericString("PhoneNumber", "");
			TelreDor.setGenericString("EmailAddress", "");

			final ShareObject shareObject = TelreDor.Share();
			// "public" is the share_type for this path, next to "facebook", "twitter", "email" and
			// "text" on the other paths.
			shareObject.Attributes.put("share_type", "public");

			WebServiceHandler.CreateShare(shareObject
					, new CreateShareListener()
					{
						@Override
						public void onCompleted(ShareObject shareObject)
						{
							try
							{
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareObject.Subject);
								sendIntent.putExtra(Intent.EXTRA_TEXT, shareObject.ShareURL);
								sendIntent.putExtra("sms_body", shareObject.SMSBody);
								// Subject, link and sms_body are all set so the receiving app can
								// use whichever of them it reads. Request code 2 falls outside
								// onActivityResult's check for 1, so returning from the chooser
								// does nothing.
								startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.reps_select_app)), 2);
							}
							catch (Exception ex)
							{
								TelreDor.HandleError(ex, null);
							}
						}
					}
					, new ErrorListener()
					{
						@Override
						public void onError(Exception ex, ExceptionTypes type)
						{
							if (type == ExceptionTypes.IOException)
								TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
							else
								TelreDor.HandleError(ex, null);
						}
					}
			);
		}
		catch (Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}

	/**
	 * Handles sharing directly with an individual.
	 */
	public void ShareWithIndividual()
	{
		try
		{
			EditText txtFirstName = findViewById(R.id.txtFirstName);
			EditText txtLastName = findViewById(R.id.txtLastName);
			EditText txtPhone = findViewById(R.id.txtPhone);
			EditText txtEmail = findViewById(R.id.txtEmail);

			// Checks run in order: first name, then last name, then either email (non-empty and
			// TelreDor.isEmailValid) or phone (non-empty), depending on the mode. The first
			// failure shows a dialog and returns before anything is stored or sent.
			if (txtFirstName.getText().length() == 0)
			{
				ShowDialog(getResources().getString(R.string.share_valid_first_name));
				return;
			}

			if (txtLastName.getText().length() == 0)
			{
				ShowDialog(getResources().getString(R.string.share_valid_last_name));
				return;
			}

			final Button btnShare = findViewById(R.id.btnShare);
			// An empty email box fails the length test before isEmailValid is called. In text mode
			// the email box is not checked at all.
			if (btnShare.getText().equals(getString(R.string.share_share_via_email)))
			{
				if (txtEmail.getText().length() == 0)
				{
					ShowDialog(getResources().getString(R.string.share_valid_email));
					return;
				}

				if (!TelreDor.isEmailValid(txtEmail.getText().toString()))
				{
					ShowDialog(getResources().getString(R.string.share_valid_email));
					return;
				}
			}
			else
			{
				if (txtPhone.getText().length() == 0)
				{
					ShowDialog(getResources().getString(R.string.share_valid_phone));
					return;
				}
			}

			// All four boxes are stored even when the one the mode does not use is empty.
			TelreDor.setGenericString("FirstName", txtFirstName.getText().toString());
			TelreDor.setGenericString("LastName", txtLastName.getText().toString());
			TelreDor.setGenericString("PhoneNumber", txtPhone.getText().toString());
			TelreDor.setGenericString("EmailAddress", txtEmail.getText().toString());

			final ShareObject shareObject = TelreDor.Share();
			// Worked out again after validation and captured by the callback, so the response is
			// handled with the mode in force at send time.
			final boolean viaEmail = btnShare.getText().equals(getString(R.string.share_share_via_email));
			if (viaEmail)
				shareObject.Attributes.put("share_type", "email");
			else
				shareObject.Attributes.put("share_type", "text");

			WebServiceHandler.CreateShare(shareObject
					, new CreateShareListener()
					{
						@Override
						public void onCompleted(ShareObject shareObject)
						{
							try
							{
								// Both intents are built from the server's Attributes "phone" and
								// "email", not from the text boxes, and only one is started.
								// Subject and body go into the mailto string encoded.
								String uri = "sms:" + shareObject.Attributes.get("phone");
								Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
								sendIntent.putExtra("sms_body", shareObject.SMSBody);


								Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
								// Encoding stops an & or ? in the subject or body from breaking
								// the mailto query. The address is inserted as it is.
								emailIntent.setData(Uri.parse("mailto:" + shareObject.Attributes.get("email") + "?subject=" + Uri.encode(shareObject.Subject) + "&body=" + Uri.encode(shareObject.EmailBody)));


								// The mode is the one the share was recorded with, whatever the
								// button shows when the response arrives.
								if (viaEmail)
									startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
								else
									startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_txt)));
							}
							catch (Exception ex)
							{
								TelreDor.HandleError(ex, null);
							}
						}
					}
					, new ErrorListener()
					{
						@Override
						public void onError(Exception ex, ExceptionTypes type)
						{
							if (type == ExceptionTypes.IOException)
								TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
							else
								TelreDor.HandleError(ex, null);
						}
					}
			);
		}
		catch (Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}

	/**
	 * Shows a dialog message.
	 *
	 * @param message
	 * 		<code>String</code> containing the message to display in the dialog.
	 */
	public void ShowDialog(String message)
	{
		// Uses the share_oops title and one OK button with a null listener, which only closes the
		// dialog.
		try
		{
			// show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.share_oops);
			builder.setMessage(message);
			builder.setNeutralButton(R.string.OK, null);
			builder.show();
		}
		catch (Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}

	/**
	 * Overridden to collect the emails, phone numbers and name of a contact picked from the contacts list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Only a RESULT_OK from the contact picker (request code 1) is handled as a contact pick;
			// the public-share chooser uses 2.
			super.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK && requestCode == 1)
			{
				// Empties the shared contact list, or creates it, so entries from an earlier pick
				// do not mix with this contact's.
				if (TelreDor.getCurrentContactEntries() != null)
					TelreDor.getCurrentContactEntries().clear();
				else
					TelreDor.setCurrentContactEntries(new ArrayList<ContactObject>());

				Uri uri = data.getData();
				// The picked URI ends in the contact ID, for example .../contacts/42 gives "42".
				// That ID filters all three queries that follow.
				String lastPath = uri.getLastPathSegment();
				managedQuery(uri, null, null, null, null);
				String contactNumber = "";
				String emailID;

				//Get contact email information here.
				Cursor cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[]{lastPath}, null);

				// creating column index for email id
				cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY);
				int indexId = cursor.getColumnIndex(Email.DATA);

				// Each email row adds a ContactObject of kind "email". The list read from TelreDor
				// is passed back to setCurrentContactEntries after each add.
				while (cursor.moveToNext())
				{
					emailID = cursor.getString(indexId);
					ContactObject newEmail = new ContactObject("email", emailID);
					TelreDor.getCurrentContactEntries().add(newEmail);
					TelreDor.setCurrentContactEntries(TelreDor.getCurrentContactEntries());
				}

				cursor.close();

				//Get contact phone information here.
				Cursor phones = getContentResolver().query(
						Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + "=?", new String[]{lastPath}, null);
				int indexPhone = phones.getColumnIndex(Phone.NUMBER);
				// Phone rows are added after emails as "phone" entries, so the list holds all
				// emails first and then all phones.
				while (phones.moveToNext())
				{
					contactNumber = phones.getString(indexPhone);
					ContactObject newNumber = new ContactObject("phone", contactNumber);
					TelreDor.getCurrentContactEntries().add(newNumber);
					TelreDor.setCurrentContactEntries(TelreDor.getCurrentContactEntries());
				}

				phones.close();

				//Get contact name information here.
				String contactName = "";
				String contactLastName = "";
				// Selects the contact's structured-name data rows ordered by DATA2. In those rows
				// DATA2 holds the given name and DATA3 the family name.
				String[] selectionArgs = {"vnd.android.cursor.item/name", lastPath};

				//Get the contact name.
				Cursor names = getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						null,
						ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?", selectionArgs,
						ContactsContract.Data.DATA2);

				// Only the first row is read. If the contact has no name row, both names stay
				// empty strings.
				boolean hasName = names.moveToFirst();

				if (hasName)
				{
					int columnIndex = names.getColumnIndex(ContactsContract.Data.DATA2);
					int columnIndexLast = names.getColumnIndex(ContactsContract.Data.DATA3);
					contactName = names.getString(columnIndex);
					contactLastName = names.getString(columnIndexLast);
				}

				names.close();

				// The name goes into the generic strings and the addresses into the contact
				// entries, both stored before SelectDelivery is started.
				TelreDor.setGenericString("FirstName", contactName);
				TelreDor.setGenericString("LastName", contactLastName);
				Intent sendIntent = new Intent(this, SelectDelivery.class);
				startActivity(sendIntent);
			}
		}
		catch (Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}
}
