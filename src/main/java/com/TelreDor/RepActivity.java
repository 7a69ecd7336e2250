/*
 * Displays one personal user's activity list, with contact and share actions on each row. onCreate
 * picks a path: when a pending personal-user key is stored in TelreDor, it first fetches that
 * user, stores it and clears any cached activity, then continues into SetupRepsListView; otherwise
 * it goes there directly. SetupRepsListView fetches the activity collection only when none is
 * cached and stores it in TelreDor. LoadRepActivity then attaches a fresh adapter that reads the
 * user and the collection back from TelreDor for every row. The one progress dialog in pd is
 * shared across these steps and is dismissed on success, on error and in onDestroy.
 */
package com.TelreDor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Shows the current personal user's activity feed as a list. The list, the adapter and the
 * progress dialog belong to this instance, and the data is read from TelreDor state rather than
 * kept in this activity.
 */
public class RepActivity extends AppCompatActivity {
    ListView repActivityResults;
    RepActivityAdapter repAdapter;
    /**
     * Spinner shared by the user fetch, the activity fetch and LoadRepActivity; it may hold an
     * already dismissed dialog, which SetupRepsListView detects with isShowing before deciding
     * whether to reuse it.
     */
    public ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception from setup ends here and goes to HandleError with no custom message,
        // including a NumberFormatException from parsing the stored key in
        // SetupRepsListViewFromNotification.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.reps);

            ImageView ivBack = (ImageView)findViewById(R.id.ivRepBackground);
            ivBack.setImageBitmap(TelreDor.getBackround(R.drawable.street_background_50));

            // Must be looked up before either load path runs, because LoadRepActivity sets the
            // adapter on this field and is called straight away when the activity collection is
            // already cached.
            repActivityResults = (ListView) findViewById(R.id.repResults);

            // init action bar
            SetupActionBar();

            // A stored key means the screen is for a user whose object is not loaded yet, so that
            // user is fetched first; otherwise the personal user already held in TelreDor is used.
            if(!TelreDor.getCurrentUserPersonalUserKey().equals("")) {
                SetupRepsListViewFromNotification();
            }
            else {
                SetupRepsListView();
            }

            SetupFooter();
        }
        catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    public void SetupFooter() {
        LinearLayout llFooter = (LinearLayout)findViewById(R.id.llRepFooter);
        // GONE rather than INVISIBLE, so the footer takes no layout space at all.
        llFooter.setVisibility(View.GONE);
    }

    public void SetupActionBar() {
        // display toolbar
        getSupportActionBar().setTitle(R.string.repactivity_title);
        // The up arrow enabled here is delivered as android.R.id.home to onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void SetupRepsListViewFromNotification() {
        pd = new ProgressDialog(RepActivity.this, R.style.MyTheme);
        // Not cancelable, so the user cannot close the spinner while the fetch is pending;
        // SetupRepsListView later finds it still showing and reuses it instead of stacking a
        // second dialog.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

        // The key is stored as a string and parsed here, so a non-numeric key throws before any
        // request is sent and is caught in onCreate.
        WebServiceHandler.GetUserPersonalUser(Integer.parseInt(TelreDor.getCurrentUserPersonalUserKey()),
                new GetUserPersonalUserListener() {
                    @Override
                    public void onCompleted(UserPersonalUserObject user) {
                        // Clearing the key makes a later onCreate take the plain path instead of
                        // fetching again, and clearing the cached activity forces
                        // SetupRepsListView to fetch the list for this newly stored user rather
                        // than show a list left from an earlier user.
                        TelreDor.setCurrentUserPersonalUserKey("");
                        TelreDor.setCurrentPersonalUser(user);
                        TelreDor.setCurrentUserActivity(null);

                        SetupRepsListView();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(Exception e, ExceptionTypes type) {
                        // On failure only the spinner is closed; the list is left without an
                        // adapter.
                        if(pd != null)
                            pd.dismiss();
                        // Connection failures are reported with the localized no-connection
                        // message; every other type passes no message.
                        if (type == ExceptionTypes.IOException) {
                            TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                        }
                        else {
                            TelreDor.HandleError(e, null);
                        }
                    }
                }
        );
    }

    // Load reps activity for person's details
    public void SetupRepsListView() {
        // A dialog still showing from the notification path is reused; a dismissed or missing one
        // is replaced, so one spinner covers both the user fetch and the activity fetch.
        if(pd != null) {
            if(!pd.isShowing()) {
                pd = new ProgressDialog(RepActivity.this, R.style.MyTheme);
                pd.setCancelable(false);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }
        }
        else {
            pd = new ProgressDialog(RepActivity.this, R.style.MyTheme);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
        }

        // A cached collection is shown without a request; null means nothing has been fetched for
        // the current user, which is always the case after the notification path.
        if(TelreDor.getCurrentUserActivity() == null) {
            // The request uses the current personal user's ID, so that user must be stored in
            // TelreDor before this runs.
            WebServiceHandler.GetUserPersonalUserActivityForRep(TelreDor.getCurrentPersonalUser().ID,
                    new GetUserPersonalUserActivityListener() {
                        @Override
                        public void onCompleted(UserPersonalUserActivityCollection result) {
                            try {
                                if(pd != null)
                                    pd.dismiss();

                                // Stored before the adapter is built, because the adapter reads
                                // its rows only from TelreDor.
                                TelreDor.setCurrentUserActivity(result);

                                LoadRepActivity();
                            }
                            catch (Exception ex) {
                                if(pd != null)
                                    pd.dismiss();
                                TelreDor.HandleError(ex, null);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(Exception ex, ExceptionTypes type) {
                            if(pd != null)
                                pd.dismiss();
                            if (type == ExceptionTypes.IOException) {
                                TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
                            }
                            else {
                                TelreDor.HandleError(ex, null);
                            }
                        }
                    });
        }
        else {
            // LoadRepActivity dismisses the spinner that was just shown, so on the cached path it
            // appears only briefly.
            LoadRepActivity();
        }
    }

    /**
     * The adapter reads from TelreDor on every call, so a new adapter always reflects the
     * collection stored most recently.
     */
    public void LoadRepActivity() {
        try {
            if(pd != null) {
                pd.dismiss();
            }

            repAdapter = new RepActivityAdapter();
            // Setting a new adapter makes the list query getCount again and redraw every row from
            // the stored collection.
            repActivityResults.setAdapter(repAdapter);
        }
        catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    // share method
    public void ShareWithPublic(Integer activityID) {
        try
        {
            // These generic values are set just before TelreDor.Share() builds the
            // message. The contact fields are blanked so values from earlier use are not carried
            // into this share.
            TelreDor.setGenericString("FirstName", "");
            TelreDor.setGenericString("LastName", "");
            TelreDor.setGenericString("PhoneNumber", "");
            TelreDor.setGenericString("EmailAddress", "");
            TelreDor.setGenericString("ShareContentType", "PersonalUserActivity");
            TelreDor.setGenericInt("ActivityID", null);
            TelreDor.setGenericInt("ActivityID", null);
            TelreDor.setGenericInt("ActivityID", activityID);
            ShareObject shareMessage = TelreDor.Share();

            // set to public share
            shareMessage.Attributes.put("share_type", "public");

            // The server replies with a ShareObject carrying the subject, URL and SMS text used
            // below; the chooser opens only after this reply, and no spinner is shown while
            // waiting.
            WebServiceHandler.CreateShare(shareMessage, new CreateShareListener() {
                @Override
                public void onCompleted(ShareObject result) {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        // Put subject, share URL and SMS body into intent
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, result.Subject);
                        // The share URL alone forms the text body, so apps that read only
                        // EXTRA_TEXT receive the link; sms_body is a separate extra that messaging
                        // apps can read.
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, result.ShareURL);
                        shareIntent.putExtra("sms_body", result.SMSBody);

                        // createChooser shows the app picker every time instead of opening a
                        // default app; the result comes back under request code 1.
                        startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.reps_select_app)),
                                1);
                    } catch (Exception ex) {
                        TelreDor.HandleError(ex, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes type) {
                    // Same error mapping as the load paths, but no dialog is dismissed because
                    // none is shown for a share.
                    if (type == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        }
        catch(Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    // Crop the bitmap into a circle
    public void DisplayProfileCircleImage(Bitmap bitmap, ImageView img, Boolean resize)
    {
        try {
            // With resize true the bitmap becomes 100 by 100 pixels, which guarantees a circle;
            // otherwise the oval follows the source's shape, so a 200 by 100 image gives an
            // ellipse 200 wide and 100 tall. A null resize fails on unboxing and lands in the
            // catch.
            if(resize)
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);

            // ARGB_8888 gives the output an alpha channel, which is needed so pixels outside the
            // oval can stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // paint image onto canvas
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectf = new RectF(rect);
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the alpha of this paint matters for the mask, so the red never shows in the
            // result.
            paint.setColor(Color.RED);
            canvas.drawOval(rectf, paint);
            // With SRC_IN, the bitmap drawn next is kept only where the oval was painted; in a 100
            // by 100 image the corners lie outside the circle of diameter 100 and become
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            img.setImageBitmap(output);
        }
        catch(Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Dismissing before super.onDestroy keeps the dialog's window from staying attached to
            // a destroyed activity, which Android reports as a leaked window.
            if(pd != null){
                pd.dismiss();
            }
        }
        catch(Exception ex) {
            TelreDor.HandleError(ex, null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Sent by the up arrow enabled in SetupActionBar.
                case android.R.id.home:
                    finish();
                    return true;

                // An app-defined id that also just closes the screen.
                case R.id.home:
                    finish();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        catch(Exception ex) {
            TelreDor.HandleError(ex, null);
            // After an error the item is reported as not handled.
            return false;
        }
    }

    /**
     * Rows come straight from TelreDor.getCurrentUserActivity(). No copy is held here.
     */
    private class RepActivityAdapter extends BaseAdapter {

        public RepActivityAdapter() {
        }

        @Override
        public int getCount() {
            try {
                // With no stored collection the access throws, is reported, and the list shows
                // zero rows.
                return TelreDor.getCurrentUserActivity().Items.length;
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                // The position indexes the stored Items array directly, so rows always match the
                // collection most recently stored in TelreDor.
                return TelreDor.getCurrentUserActivity().Items[position];
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID, since rows carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View thisView = null;

            try {
                // A new row is inflated on each call and convertView is not used, so each row
                // builds its own listeners and image targets.
                thisView = getLayoutInflater().inflate(R.layout.rep_item, null, true);

                // Every row shows the same current user; only the activity differs from one
                // position to the next.
                final UserPersonalUserObject user = TelreDor.getCurrentPersonalUser();
                final UserPersonalUserActivityObject activity = TelreDor.getCurrentUserActivity().Items[position];

                TextView txtName = (TextView) thisView.findViewById(R.id.txtName);
                // Null name parts become empty strings, so a user with only a first name shows
                // that name followed by a space.
                txtName.setText((user.FirstName != null ? user.FirstName : "")
                        + " " + (user.LastName != null ? user.LastName : ""));

                // display user's activity detail
                TextView txtActivityDetail = (TextView) thisView.findViewById(R.id.txtActivityDetail);
                if (activity.Message != null) {
                    // The message is followed by a relative time built from CreateDate; with a
                    // null Message the text view keeps its layout default.
                    txtActivityDetail.setText(activity.Message + " " + TelreDor.getTimeAgo(activity.CreateDate));
                }

                TextView txtLocation = (TextView) thisView.findViewById(R.id.txtLocation);
                txtLocation.setText(user.City + " " + user.State + ", " + user.Country);

                // show flag image when a country is set
                final ImageView ivCountry = (ImageView) thisView.findViewById(R.id.ivCountry);
                if (!user.Country.equals("")) {
                    // The flag URL is built from the country value, so a country value X loads
                    // oldBaseURL followed by images/flag_X.png.
                    Picasso.with(getApplicationContext())
                            .load(TelreDor.oldBaseURL + "images/flag_" + user.Country + ".png")
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    try {
                                        ivCountry.setImageBitmap(bitmap);
                                    } catch (Exception ex) {
                                        TelreDor.HandleError(ex, null);
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // The failure is reported with a fixed message, and the flag
                                    // view keeps whatever the layout shows.
                                    TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    // Picasso holds a Target only weakly; the view keeps it until the image arrives.
                                    ivCountry.setTag(this);
                                }
                            });
                } else {
                    // INVISIBLE keeps the flag's space, so the row layout does not shift for users
                    // without a country.
                    ivCountry.setVisibility(View.INVISIBLE);
                }

                // hide all buttons
                Button btnAll = (Button) thisView.findViewById(R.id.btnAll);
                // Hidden with INVISIBLE so these buttons keep their space but cannot be seen or
                // used.
                btnAll.setVisibility(View.INVISIBLE);
                ImageButton btnDownline = (ImageButton) thisView.findViewById(R.id.btnDownline);
                btnDownline.setVisibility(View.INVISIBLE);

                // button for sharing
                Button btnShare = (Button) thisView.findViewById(R.id.btnShare);
                // An unshareable row keeps the button's layout visibility but disables it and
                // attaches no click listener.
                if (activity.IsShareable) {
                    btnShare.setVisibility(View.VISIBLE);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ShareWithPublic(activity.ID);
                            } catch (Exception ex) {
                                TelreDor.HandleError(ex, null);
                            }
                        }
                    });
                } else {
                    btnShare.setEnabled(false);
                }

                // handle email button
                ImageButton btnEmail = (ImageButton) thisView.findViewById(R.id.btnEmail);
                // Email is offered only for an address that is non-blank after trimming; null and
                // blank addresses both get the dimmed, disabled button.
                if(user.EmailAddress != null) {
                    if(!user.EmailAddress.trim().equals("")) {
                        btnEmail.setVisibility(View.VISIBLE);
                        btnEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try
                                {
                                    // Uri.fromParts encodes the address as the mailto part, and
                                    // ACTION_SENDTO limits the chooser to apps that handle that
                                    // scheme.
                                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto",user.EmailAddress, null));
                                    startActivity(Intent.createChooser(email, getResources().getString(R.string.send_email)));
                                }
                                catch(Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }

                            }
                        });
                    }
                    else {
                        btnEmail.setAlpha(.5f);
                        btnEmail.setEnabled(false);
                    }
                }
                else {
                    btnEmail.setAlpha(.5f);
                    btnEmail.setEnabled(false);
                }

                final ImageButton btnCall = (ImageButton) thisView.findViewById(R.id.btnCall);
                final ImageButton btnSMS = (ImageButton) thisView.findViewById(R.id.btnSMS);
                // Call and SMS depend on the same check, so both are enabled together or both are
                // dimmed together.
                if(user.CellNumber != null) {
                    if(!user.CellNumber.trim().equals("")) {
                        btnCall.setVisibility(View.VISIBLE);
                        btnSMS.setVisibility(View.VISIBLE);

                        btnCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in but
                                    // does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.CellNumber));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });

                        btnSMS.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // SENDTO with an sms: URI opens a messaging app already
                                    // addressed to the number.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + user.CellNumber));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });
                    }
                    else {
                        btnCall.setAlpha(.5f);
                        btnCall.setEnabled(false);

                        btnSMS.setAlpha(.5f);
                        btnSMS.setEnabled(false);
                    }
                }
                else {
                    btnCall.setAlpha(.5f);
                    btnCall.setEnabled(false);

                    btnSMS.setAlpha(.5f);
                    btnSMS.setEnabled(false);
                }

                final ImageView ivProfilePic = (ImageView) thisView.findViewById(R.id.ivProfilePic);
                // The picture is requested only for a non-blank URL; otherwise the view keeps its
                // layout default.
                if(user.ProfileImageURL != null && !user.ProfileImageURL.trim().equals("")) {
                    Picasso.with(getApplicationContext())
                            .load(user.ProfileImageURL)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    try {
                                        // Passing false keeps the downloaded size, so the crop
                                        // follows the image's own aspect ratio.
                                        DisplayProfileCircleImage(bitmap, ivProfilePic, false);
                                    } catch (Exception ex) {
                                        TelreDor.HandleError(ex, null);
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    // Picasso holds a Target only weakly; the view keeps it until the image arrives.
                                    ivProfilePic.setTag(this);
                                }
                            });
                }
            } catch (Exception e) {
                // On any failure the row may be only partly filled, and the view built so far is
                // still returned.
                TelreDor.HandleError(e, null);
            }

            return thisView;
        }
    }

}
