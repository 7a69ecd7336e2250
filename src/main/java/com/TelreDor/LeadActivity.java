/*
 * Lists the tracking entries of the lead held in TelreDor, one row per entry, each row pairing the
 * lead's name and contact buttons with that entry's message and age. onCreate inflates the layout,
 * stores the ListView in a static field, sets up the toolbar, hides the footer and then starts the
 * list setup, which puts up a blocking spinner held in the static pd. The list is bound by
 * LoadLeadActivity, either at once from the cache or from the web service callback after the
 * result has been cached. The adapter keeps no copy of the data and reads TelreDor on every call.
 * pd is dismissed on success, on error, when binding and when the activity is destroyed.
 */
package com.TelreDor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows the activity history of the current lead as a list. The data comes from TelreDor's
 * cached lead activity, which is fetched only when nothing is cached.
 */
public class LeadActivity extends AppCompatActivity {
    /**
     * Static, so the callbacks and LoadLeadActivity reach it through the class name. Each onCreate
     * reassigns it, so it points at the list of the most recently created instance.
     */
    static ListView leadActivityList;

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// on create
    /// </summary>
    // --------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The try also covers super.onCreate and setContentView, so any failure while building the
        // screen is routed to TelreDor.HandleError instead of propagating out of onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.leads);
            // Must be assigned before SetupLeadsListView runs, because on a cache hit
            // LoadLeadActivity binds the adapter to this field synchronously.
            leadActivityList = findViewById(R.id.leadActivityResults);

            // The toolbar and footer are set up before the list, so the screen frame is complete
            // before the spinner appears over it.
            SetupActionBar();
            SetupFooter();
            SetupLeadsListView();
        } catch (Exception ex) { TelreDor.HandleError(ex, null); }
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// sets up the page footers and buttons
    /// </summary>
    // --------------------------------------------------------------------------------
    public void SetupFooter() {
        // -- hide the footer --
        LinearLayout buttonBar = findViewById(R.id.llLeadsFooter);
        // GONE rather than INVISIBLE, so the footer takes no layout space and the list can use the
        // full height.
        buttonBar.setVisibility(View.GONE);
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// sets up the leads list view
    /// </summary>
    // --------------------------------------------------------------------------------

    public static ProgressDialog pd;
    /**
     * Shows the spinner first, then either fetches the lead's activity by the current lead's ID or
     * binds straight from the cache; every path ends with pd dismissed.
     */
    public void SetupLeadsListView()
    {
        // -- set up progress bar --
        pd = new ProgressDialog(LeadActivity.this, R.style.MyTheme);
        // Not cancelable, so the spinner closes only when one of the dismiss calls below runs.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown even when the data is already cached; in that case LoadLeadActivity dismisses it
        // almost at once.
        pd.show();

        // Only null triggers a fetch. A non-null collection with zero items counts as cached and
        // binds an empty list.
        if (TelreDor.getCurrentLeadActivity() == null) {
            // -- load the lead activity and display results --
            WebServiceHandler.GetLeadActivity(TelreDor.getCurrentLead().ID, new GetLeadActivityListener() {
                // Runs when the web service returns. Any exception thrown while caching or binding
                // is caught here so the spinner is still dismissed.
                public void onCompleted(TrackingCollection results) {
                    try {
                        // -- dismiss the prgress bar --
                        if (pd != null) pd.dismiss();

                        // Must be cached before LoadLeadActivity, because the adapter reads
                        // getCurrentLeadActivity on every call; binding first would make getCount
                        // fail, report the error and return 0.
                        TelreDor.setCurrentLeadActivity(results);
                        LoadLeadActivity();
                    } catch (Exception ex) {
                        // -- dismiss the prgress bar --
                        if (pd != null) pd.dismiss();
                        // Reports with a null message, so HandleError is given no user-facing text
                        // for this failure.
                        TelreDor.HandleError(ex, null);
                    }
                }
            }, new ErrorListener() {
                public void onError(Exception ex, ExceptionTypes exceptionType) {
                    // -- dismiss the prgress bar --
                    if (pd != null) pd.dismiss();

                    // A connection failure (IOException type) is shown with the no-connection
                    // string; every other exception type is passed with a null message.
                    if (exceptionType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(ex, null);
                    }
                }
            });
        } else {
            // Cache hit: no request is made and the cached collection is bound directly.
            LoadLeadActivity();
        }
    }
    // --------------------------------------------------------------------------------
    /// <Summary>
    /// Binds the loaded lead activity results to the list
    /// </summary>
    // --------------------------------------------------------------------------------
    public void LoadLeadActivity() {
        // Dismisses pd again because this is also reached on the cache-hit path, where nothing
        // else has closed it.
        try {
            // -- dismiss the prgress bar --
            if (pd != null) pd.dismiss();

            // -- bind the list --
            MyEventsListAdapter adapter = new MyEventsListAdapter();
            // A fresh adapter is created on each call; since it reads TelreDor directly, rebinding
            // is enough to show whatever collection is currently cached.
            LeadActivity.leadActivityList.setAdapter(adapter);
        } catch (Exception ex) { TelreDor.HandleError(ex, null); }
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// Run when this activity is destroyed
    /// </summary>
    // --------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        try{
            // Dismisses any spinner still showing so the dialog does not outlive this activity's
            // window, for example when the user leaves during a fetch.
            if (pd != null) pd.dismiss();
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        // Called outside the try, so the base teardown runs even if dismissing the dialog throws.
        super.onDestroy();
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// MyEventsListAdapter class
    /// </summary>
    // --------------------------------------------------------------------------------
    private class MyEventsListAdapter extends BaseAdapter {
        /**
         * Holds no data of its own. Every call reads TelreDor's current lead activity, so
         * a changed cache shows on the next redraw.
         */
        public MyEventsListAdapter() {
            // --------------------------------------------------------------------------------
            /// <Summary>
            /// Constructor
            /// </summary>
            // --------------------------------------------------------------------------------
            super();
        }

        // --------------------------------------------------------------------------------
        /// <Summary>
        /// Get item count
        /// </summary>
        // --------------------------------------------------------------------------------
        @Override
        public int getCount() {
            // If no collection is cached, the null access throws; the error is reported and the
            // list shows zero rows.
            try {
                return TelreDor.getCurrentLeadActivity().Items.length;
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
                return 0;
            }
        }

        // --------------------------------------------------------------------------------
        /// <Summary>
        /// Get item by position
        /// </summary>
        /// <param name="position"></param>
        // --------------------------------------------------------------------------------
        public Object getItem(int position)
        {
            try {
                // An unknown position or an empty cache is reported and yields null.
                return TelreDor.getCurrentLeadActivity().Items[position];
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
                return null;
            }
        }

        // --------------------------------------------------------------------------------
        /// <Summary>
        /// Get item id by positions
        /// </summary>
        /// <param name="position"></param>
        // --------------------------------------------------------------------------------
        public long getItemId(int position)
        {
            // The row position doubles as its id, so ids are only stable while the cached
            // collection stays the same.
            return position;
        }

        /**
         * Builds each row from scratch. The lead fields are the same on every row, and only the
         * message and time come from the tracking entry at this position.
         */
        @Override
        public View getView(final int position,
                            View view, ViewGroup parent) {
            // Stays null if anything below throws, so a failed row is returned as null after the
            // error is reported.
            View itemView = null;

            // -- get the activity from the list --
            try {
                // -- get the current lead --
                final LeadObject lead = TelreDor.getCurrentLead();
                // Indexed straight from the cache, so the position must be below getCount's value.
                final TrackingObject trackingItem = TelreDor.getCurrentLeadActivity().Items[position];

                // A new row is inflated on every call and the recycled view argument is ignored.
                // With a null root, the attach flag has no effect.
                itemView = getLayoutInflater().inflate(R.layout.lead_item, null, true);

                // -- bind to the textbox --
                TextView txtName = itemView.findViewById(R.id.txtName);
                // Null names become empty strings. For example, FirstName "Ann" with a null
                // LastName shows "Ann " and two nulls show a single space.
                txtName.setText((lead.FirstName != null ? lead.FirstName : "") + " " + (lead.LastName != null ? lead.LastName : ""));
                TextView textView = itemView.findViewById(R.id.txtActivityDetail);
                // A null message leaves the text from the row layout unchanged.
                if (trackingItem.Message != null) textView.setText(trackingItem.Message);
                textView = itemView.findViewById(R.id.txtITAStatus);
                // getTimeAgo turns the entry's creation date into relative text; a null date
                // leaves the layout text as is.
                if (trackingItem.CreateDate != null) textView.setText(TelreDor.getTimeAgo(trackingItem.CreateDate));

                // -- hide the non applicable buttons --
                final Button btnLeadActivity = itemView.findViewById(R.id.btnLeadActivity);
                // The activity and share buttons in the shared row layout do not apply here, so
                // they are removed from the layout.
                btnLeadActivity.setVisibility(View.GONE);
                final Button btnShareLead = itemView.findViewById(R.id.btnLeadShare);
                btnShareLead.setVisibility(View.GONE);

                final ImageButton btnEmail = itemView.findViewById(R.id.btnLeadEmail);
                // A null address, or one that is empty after trimming, makes the button INVISIBLE;
                // it still takes its space, so the buttons keep their positions across rows.
                if(lead.EmailAddress != null) {
                    if (!lead.EmailAddress.trim().equals("")) {
                        btnEmail.setVisibility(View.VISIBLE);
                        btnEmail.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    // Uri.fromParts builds a mailto URI with the address as its
                                    // scheme-specific part, and SENDTO limits handlers to
                                    // messaging apps.
                                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", lead.EmailAddress, null));
                                    // The chooser lets the user pick among the installed mail apps
                                    // each time.
                                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });
                    } else { btnEmail.setVisibility(View.INVISIBLE); }
                } else {
                    btnEmail.setVisibility(View.INVISIBLE);
                }

                final ImageButton btnCall = itemView.findViewById(R.id.btnLeadCall);
                final ImageButton btnSMS = itemView.findViewById(R.id.btnLeadSMS);
                // Call and SMS share one check: both appear only for a non-blank number and are
                // otherwise INVISIBLE.
                if(lead.PhoneNumber != null) {
                    if (!lead.PhoneNumber.trim().equals("")) {
                        btnCall.setVisibility(View.VISIBLE);
                        btnSMS.setVisibility(View.VISIBLE);
                        btnCall.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        try {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in and leaves placing the call to the user.
                                            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lead.PhoneNumber));
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            TelreDor.HandleError(ex, null);
                                        }
                                    }
                                });
                        btnSMS.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View view) {
                                        try {
                                            // SENDTO with an sms: URI opens a messaging app
                                            // addressed to the number.
                                            final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:" + lead.PhoneNumber));
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            TelreDor.HandleError(ex, null);
                                        }
                                    }
                                });
                    } else { btnCall.setVisibility(View.INVISIBLE); btnSMS.setVisibility(View.INVISIBLE); }
                } else { btnCall.setVisibility(View.INVISIBLE); btnSMS.setVisibility(View.INVISIBLE); }

            } catch (Exception ex) { TelreDor.HandleError(ex, null); }

            // Null when an exception was caught above.
            return itemView;
        }
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// sets up the top action bar and buttons
    /// </summary>
    // --------------------------------------------------------------------------------
    public void SetupActionBar() {
        // The layout supplies its own Toolbar, which replaces the default action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getDrawable(int) without a theme is the older Resources overload and loads the bar
        // background drawable.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the up arrow beside the home icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     }

}
