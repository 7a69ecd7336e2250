/*
 * Signs the user in. On success it resets TelreDor's cached lists, records the user for
 * Crashlytics, preloads the profile and banner images, and then opens Home as a new task. Control
 * passes from the login button to the AuthenticateUser callback, then through GetBanners when
 * needed, and into the GetBannerImages task, whose Picasso callbacks count finished fetches in
 * imageLoadCount. When that count reaches the number of banners, or at once when there are none,
 * openHome runs on the UI thread, dismisses pd and starts Home. pd is shared by all these paths,
 * and each failure path dismisses it before reporting through TelreDor.HandleError.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

// --------------------------------------------------------------------------------
/// <Summary>
/// Class to display and handle login
/// </summary>
// --------------------------------------------------------------------------------
public class Login extends Activity {
	
	// --------------------------------------------------------------------------------
	/// <Summary>
	/// On Create
	/// </summary>
	// --------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The layout is set outside the try, because SetupGraphics and SetupButtons look up views
	    // in it.
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.login);

		try {
			SetupGraphics();
			SetupButtons();
		} catch(Exception ex) {
			TelreDor.HandleError(ex, null);
		}
	}

	// --------------------------------------------------------------------------------
	/// <Summary>
	/// On Click of Login
	/// </summary>
	// --------------------------------------------------------------------------------
	public void SetupButtons() {
		// The fields are captured here, but their text is read only when the button is tapped.
		final TextView txtUsername = findViewById(R.id.txtUsername);
		final TextView txtPassword = findViewById(R.id.txtPassword);
		Button btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			try{
				// Each tap replaces pd. The dialog stays up until login fails, an error
				// occurs, or every banner fetch has reported back.
				pd = new ProgressDialog(Login.this, R.style.MyTheme);
				pd.setCancelable(false);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();

				// -- authenticate the user --
				WebServiceHandler.AuthenticateUser(txtUsername.getText().toString(), txtPassword.getText().toString(), new AuthenticateUserListener() {
					// A null user means the credentials were rejected. That case is handled here
					// with a toast and does not reach the ErrorListener.
					public void onAuthenticationCompleted(UserObject userResult) {
					try{
						if(userResult == null) {
							if (pd != null) pd.dismiss();
							// -- the user is not authenticated --
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_invalid), Toast.LENGTH_SHORT).show();
						} else {
							// -- clear out the current lists --
							TelreDor.setCurrentVideos(null);
							TelreDor.setCurrentSites(null);
							TelreDor.setCurrentNews(null);
							TelreDor.setCurrentEvents(null);
							// Banners are cleared along with the other lists, so the
							// getCurrentBanners check below decides again whether to fetch them
							// for this user.
							TelreDor.setCurrentBanners(null);
							TelreDor.setCurrentUserRanks(null);
							TelreDor.setCurrentUserRecentSales(null);

							// -- reset the registration ID --
							TelreDor.RegistrationID = "";

							// Must be set before the Crashlytics calls, which read the user back
							// from TelreDor.
							TelreDor.setCurrentUser(userResult);

							// -- set the crashlytics custom data on the user --
							Crashlytics.setString("username", TelreDor.getCurrentUser().Username);
							// Reads the user back from TelreDor, so it depends on setCurrentUser
							// having run just above.
							Crashlytics.setUserIdentifier(TelreDor.getCurrentUser().UserGuid.toString());
							Crashlytics.setUserName(TelreDor.getCurrentUser().Username);
							Crashlytics.setUserEmail(TelreDor.getCurrentUser().EmailAddress);

							// -- lets preload the current user images --
							if (TextUtils.isEmpty(userResult.ProfileImageUrl) == false) {
								// fetch has no target; it only warms Picasso's cache. Success
								// needs no action, and a failure is reported without stopping the
								// login.
								Picasso.with(getApplicationContext())
										.load(userResult.ProfileImageUrl)
										.fetch(new Callback() {
											@Override
											public void onSuccess() {
											}

											@Override
											public void onError() {
												TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
											}

										});
							}

							// -- get the banners for showing --
							if(TelreDor.getCurrentBanners() == null) {
								// Runs only when nothing is cached. The spinner stays up until
								// GetBannerImages opens Home or an error dismisses it.
								WebServiceHandler.GetBanners(new GetBannersListener() {
									public void onCompleted(BannerCollection banners) {
									try{
										// Stored before the task starts, because GetBannerImages
										// reads the banners back from TelreDor instead of taking
										// them as a parameter.
										TelreDor.setCurrentBanners(banners);
										// -- preload the banner images --
										new GetBannerImages().execute();
									}catch (Exception ex) {
										// -- dismiss the prgress bar --
										if (pd != null) pd.dismiss();
										TelreDor.HandleError(ex, null);
									}
								}}, new ErrorListener () {
									public void onError(Exception ex, ExceptionTypes eType) {
										// -- dismiss the prgress bar --
										if (pd != null) pd.dismiss();

										// Same handling as the login error below: a connection
										// failure shows the no-connection text and any other
										// failure passes a null message.
										if (eType == ExceptionTypes.IOException) {
											TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
										} else {
											TelreDor.HandleError(ex, null);
										}
									}
								});
							}
							else {
								// Banners are already cached, so the image preload starts without
								// a request.
								new GetBannerImages().execute();
							}
						}
					}catch (Exception ex) {
						// -- dismiss the prgress bar --
						if (pd != null) pd.dismiss();
						// Any exception after authentication, such as a null user field in the
						// Crashlytics calls, dismisses the spinner and is reported.
						TelreDor.HandleError(ex, null);
					}
				}}, new ErrorListener () {
					public void onError(Exception ex, ExceptionTypes eType) {
						// -- dismiss the prgress bar --
						if (pd != null) pd.dismiss();

						if (eType == ExceptionTypes.IOException) {
							TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
						} else {
							TelreDor.HandleError(ex, null);
						}
					}			
				});
	
			} catch (Exception ex) {
				// Covers failures while building the dialog or starting the request.
				if(pd != null) pd.dismiss();
				TelreDor.HandleError(ex, null);
			}
		}});
	}

	// --------------------------------------------------------------------------------
	/// <Summary>
	/// Setup Graphics
	/// </summary>
	// --------------------------------------------------------------------------------
	public void SetupGraphics() {
		// Screen width in pixels; the logo is sized from it so that it scales with the device.
		int width = getResources().getDisplayMetrics().widthPixels;
		ImageView ivLogo = (ImageView) Login.this.findViewById(R.id.ivLoginLogo);
		
		int imageHeight = ivLogo.getDrawable().getIntrinsicHeight();
		int imageWidth = ivLogo.getDrawable().getIntrinsicWidth();
		// The logo gets 40% of the screen width, and its height keeps the drawable's aspect ratio.
		// For example, on a 1080 px wide screen with a 500x200 drawable: newWidth = 432 and
		// newHeight = (200/500)*432 = 172.8, truncated to 172.
		int newWidth = (int)((double)width*0.4);
		int newHeight = (int)((((double)imageHeight/(double)imageWidth))*(double)newWidth);
		ivLogo.getLayoutParams().width = newWidth;
		ivLogo.getLayoutParams().height = newHeight;
		// Needed so the changed layout params take effect.
		ivLogo.requestLayout();
	}

	// --------------------------------------------------------------------------------
	/// <Summary>
	/// on destroy
	/// </summary>
	// --------------------------------------------------------------------------------	
	@Override
	public void onDestroy() {
		try {
			// Dismisses a spinner left up by an unfinished login so it does not outlive the
			// activity.
			if(pd != null) pd.dismiss();
			super.onDestroy();
		} catch(Exception ex) { TelreDor.HandleError(ex, null); } 
	}
	

	// --------------------------------------------------------------------------------
	/// <Summary>
	/// Progress dialog for when user is clicking
	/// </summary>
	// --------------------------------------------------------------------------------		
	public ProgressDialog pd;
	/**
	 * Counts banner fetches that have finished, whether they succeeded or failed; it is reset to 0
	 * at the start of each task run.
	 */
	public int imageLoadCount = 0;

	/**
	 * Runs in the background and starts one Picasso fetch per cached banner. The fetches finish
	 * through the callbacks below, not inside doInBackground.
	 */
	class GetBannerImages extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... param) {
		try{
			Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
			Picasso picasso = builder.build();
			builder.listener(new Picasso.Listener() {
				@Override
				public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) { TelreDor.HandleError(e, null); }});
	
			// -- preload all banner images --
			imageLoadCount = 0;
			// Opens Home on the UI thread once the preload is over.
			final Runnable openHome = new Runnable() {
				// Dismisses pd on the UI thread, then starts Home.
				public void run() {
					try {
						if(pd != null) pd.dismiss();
						
						// -- now forward to the home page --
						Intent intent = new Intent(Login.this ,Home.class);  
						// NEW_TASK with CLEAR_TASK removes Login from the back stack, so Back from
						// Home does not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} catch(Exception ex) { TelreDor.HandleError(ex, getResources().getString(R.string.generic_error)); finish(); }
				}
			};
			// With zero banners no fetch callback fires, so Home is opened here right away.
			if (TelreDor.getCurrentBanners().Items.length == 0) {
				Login.this.runOnUiThread(openHome);
			}
			// Each fetch ends in exactly one of onSuccess or onError, and each of those adds one
			// to the count.
			for (int i=0; i<TelreDor.getCurrentBanners().Items.length; i++) {
				Picasso.with(getApplicationContext())
					.load(TelreDor.getCurrentBanners().Items[i].ImageURL)
					.fetch(new Callback() {
						int index = 0;

						@Override
						public void onSuccess() { 
						try{
							// Success counts toward completion. Once the count equals the banner
							// count, Home is opened.
							imageLoadCount ++;
							if (imageLoadCount == TelreDor.getCurrentBanners().Items.length) {
								Login.this.runOnUiThread(openHome);
							}
						} catch (Exception ex) {
							TelreDor.HandleError(ex, null);
						}}

						@Override
						public void onError() {
						try {
							// Failures count the same as successes, so one broken image cannot
							// keep the spinner up. For example, with 3 banners where two load and
							// one fails, the count still reaches 3 and Home opens.
							imageLoadCount ++;
							if (imageLoadCount == TelreDor.getCurrentBanners().Items.length) {
								Login.this.runOnUiThread(openHome);
							}
						} catch (Exception ex) {
							TelreDor.HandleError(ex, null);
						}}});
			}
	
		} catch (Exception ex) {
			// A failure before the fetches start, such as no banners being cached, is reported
			// with the generic message and closes Login.
			TelreDor.HandleError(ex, getResources().getString(R.string.generic_error)); 
			Login.this.finish();
		}
			
		// The task produces no result; completion is signalled only through openHome.
		return null;
	}}}
