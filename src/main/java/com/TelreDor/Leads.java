/*
 * Shows the signed-in user's leads in a list and lets the user act on them, filter them and hide
 * or unhide them. Rows come from the lead collection cached in TelreDor. SetupLeadsListView reuses
 * that cache or fetches through WebServiceHandler.GetLeads, and it fetches the next page when the
 * last row is bound. The footer either opens a filter dialog or confirms hiding and unhiding. The
 * filter's video and site spinners are loaded first, and its OK button stores a LeadSearchObject
 * as the current search and reloads the list. Fields such as bGetMore, bLastPage, exclusions,
 * hideMode and selectedLeads carry state between these steps, and onCreateOptionsMenu must run
 * before hide mode can be toggled.
 */
package com.TelreDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implementing View.OnClickListener lets SetupFilter hand the filter dialog's OK and Cancel
 * buttons to this activity, and onClick tells them apart by view ID.
 */
public class Leads extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each instance of this screen has its own list, adapter and dialogs.
     */
    MyLeadsAdapter leadActivityAdapter;
    /**
     * Holds the latest "no leads" or "no search results" alert so onDestroy can dismiss it if it
     * is still showing.
     */
    public AlertDialog alert;
    /**
     * One progress dialog reference is shared by list loading and filter loading. Each load
     * assigns a new dialog here, and every completion or error callback dismisses whatever dialog
     * the field holds when it fires.
     */
    public ProgressDialog pd;
    /**
     * The ListView that shows lead rows; LoadLeadActivity either gives it a new MyLeadsAdapter or
     * notifies the current one.
     */
    ListView leadActivityList;
    /**
     * Reads TelreDor.getCurrentLeads() on every call instead of keeping its own array. Appended
     * pages or removed leads in the cached collection therefore show up after
     * notifyDataSetChanged, with no new adapter needed.
     */
    private class MyLeadsAdapter extends BaseAdapter{

        /**
         * Nothing to set up; all data is read from the cached collection when it is needed.
         */
        public MyLeadsAdapter() {
            super();

        }

        @Override
        public int getCount() {
            // If no collection is cached, the access throws inside the try. The error goes to
            // HandleError and the list reports zero rows instead of failing.
            try{
                return TelreDor.getCurrentLeads().Leads.length;
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                // A position outside the array or a missing collection is reported and gives null.
                return TelreDor.getCurrentLeads().Leads[position];
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are array positions, so an ID points to a different lead once leads are
            // removed or a new list is loaded.
            return  position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stays null if inflation fails, and getView then returns null.
            View v = null;
            try{
                // Every call inflates a fresh row and ignores convertView, so the listeners
                // attached below always capture the lead for this position and never one left over
                // from an earlier bind.
                v = getLayoutInflater().inflate(R.layout.lead_item, null, true);
                // Declared final so the anonymous listeners below can capture it. Each of them
                // acts on this lead only.
                final LeadObject lead = TelreDor.getCurrentLeads().Leads[position];
                TextView txtName = (TextView)v.findViewById(R.id.txtName);
                // A null first or last name is shown as empty text. For example, FirstName set and
                // LastName null gives the first name followed by a single space.
                txtName.setText(((lead.FirstName != null) ? lead.FirstName : "") + " " + ((lead.LastName != null) ? lead.LastName : ""));
                TextView txtActivityDetail = (TextView)v.findViewById(R.id.txtActivityDetail);
                // If there is no last activity, the detail line keeps whatever text the row layout
                // supplies.
                if(lead.LastActivity != null){
                    txtActivityDetail.setText(lead.LastActivity.Message);
                }
                TextView txtITAStatus = (TextView)v.findViewById(R.id.txtITAStatus);
                // The time-ago label is measured from LastActivityDate when a last activity exists
                // and from CreateDate otherwise, so a lead with no activity shows how long ago it
                // was created.
                if(lead.LastActivity != null){
                    txtITAStatus.setText(TelreDor.getTimeAgo(lead.LastActivityDate));
                }
                else{
                    txtITAStatus.setText(TelreDor.getTimeAgo(lead.CreateDate));
                }

                // ACTIVITY
                Button btnLeadActivity = (Button)v.findViewById(R.id.btnLeadActivity);
                btnLeadActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Both shared values are set before startActivity. The intent carries
                            // no extras, so TelreDor is the only place the chosen lead can be
                            // passed through.
                            TelreDor.setCurrentLead(lead);
                            TelreDor.setCurrentLeadActivity(null);
                            Intent intent = new Intent(Leads.this, LeadActivity.class);
                            startActivity(intent);
                        }
                        catch (Exception e){
                            TelreDor.HandleError(e, null);
                        }
                    }
                });

                // SHARE
                Button btnLeadShare = (Button)v.findViewById(R.id.btnLeadShare);
                btnLeadShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The lead is stored before the chooser opens. Neither the SelectVideo
                            // nor the SelectSite intent carries it, so the shared current lead is
                            // what links the choice to this row.
                            TelreDor.setCurrentLead(lead);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Leads.this);
                            builder.setTitle(R.string.select_option);
                            String[] items = getResources().getStringArray(R.array.leadShareOptions);
                            // The index into leadShareOptions picks the target screen. Index 0
                            // opens SelectVideo, index 1 opens SelectSite, and any other index
                            // closes the chooser without acting.
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (which == 0) {
                                            // Send Video
                                            Intent intent = new Intent(Leads.this, SelectVideo.class);
                                            startActivity(intent);
                                        }
                                        else if (which == 1) {
                                            Intent intent = new Intent(Leads.this, SelectSite.class);
                                            startActivity(intent);
                                        }
                                    }
                                    catch(Exception e){
                                        TelreDor.HandleError(e, null);
                                    }
                                }
                            });
                            // Builds a new chooser for each tap; it is not kept in a field, so
                            // onDestroy does not dismiss it.
                            builder.create().show();
                        }
                        catch (Exception e){
                            TelreDor.HandleError(e, null);
                        }
                    }
                });

                // EMAIL
                ImageButton btnLeadEmail = (ImageButton)v.findViewById(R.id.btnLeadEmail);
                // Trimming means an address made only of spaces counts as missing, and the button
                // is greyed out in the else branch.
                if((lead.EmailAddress != null) && !(lead.EmailAddress.trim().equals(""))){
                    btnLeadEmail.setVisibility(View.VISIBLE);
                    btnLeadEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Uri.fromParts builds a mailto URI from the raw address. The
                                // chooser lets the user pick a mail app, titled with the
                                // send_email string.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", lead.EmailAddress, null));
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
                            }
                            catch (Exception e){
                                TelreDor.HandleError(e, null);
                            }
                        }
                    });
                }
                else {
                    // The button stays in the layout but at half opacity and disabled, and no
                    // click listener is attached.
                    btnLeadEmail.setAlpha(0.5f);
                    btnLeadEmail.setEnabled(false);
                }

                // TELEPHONE
                ImageButton btnLeadCall = (ImageButton)v.findViewById(R.id.btnLeadCall);
                ImageButton btnLeadSMS = (ImageButton)v.findViewById(R.id.btnLeadSMS);
                // One phone check drives both the call and the SMS buttons, so they are always
                // enabled or greyed out together.
                if((lead.PhoneNumber != null) && !(lead.PhoneNumber.trim().equals(""))){
                    btnLeadCall.setVisibility(View.VISIBLE);
                    btnLeadSMS.setVisibility(View.VISIBLE);
                    btnLeadCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call, so the user still has to press call.
                                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + lead.PhoneNumber));
                                startActivity(i);
                            }
                            catch(Exception e){
                                TelreDor.HandleError(e, null);
                            }
                        }
                    });
                    btnLeadSMS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // ACTION_SENDTO with an sms: URI opens a messaging app with this
                                // number as recipient and no message body.
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + lead.PhoneNumber));
                                startActivity(sendIntent);
                            }
                            catch(Exception e){
                                TelreDor.HandleError(e, null);
                            }
                        }
                    });
                }
                else{
                    btnLeadCall.setAlpha(0.5f);
                    btnLeadCall.setEnabled(false);
                    btnLeadSMS.setAlpha(0.5f);
                    btnLeadSMS.setEnabled(false);
                }

                // Final so the row click listener below can toggle it.
                final CheckBox cbHide = (CheckBox)v.findViewById(R.id.cbHide);
                // The checkbox appears only in hide mode. Rows are rebuilt on each bind, so
                // flipping hideMode and calling notifyDataSetChanged shows or hides the checkboxes
                // on every visible row.
                if(hideMode){
                    cbHide.setVisibility(View.VISIBLE);
                }
                else{
                    cbHide.setVisibility(View.GONE);
                }
                // The listener is attached after the visibility is set, so building the row does
                // not add anything to selectedLeads. Only a user toggle or the row click below
                // does.
                cbHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try{
                            // Creates the list again if it is null, even though onCreate already
                            // sets it before any row is bound.
                            if(selectedLeads == null){
                                selectedLeads = new ArrayList<>();
                            }
                            // Checking adds this lead's ID and unchecking removes it.
                            // updateSelectedCount then redraws the title and footer from the new
                            // size.
                            if(isChecked){
                                selectedLeads.add(lead.ID);
                            }
                            else{
                                selectedLeads.remove(lead.ID);
                            }
                            updateSelectedCount();
                        }
                        catch(Exception e){
                            TelreDor.HandleError(e, null);
                        }
                    }
                });

                // In hide mode a tap anywhere on the row flips the checkbox, which fires the
                // change listener above. Outside hide mode a row tap does nothing.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(hideMode){
                                if(cbHide.isChecked()){
                                    cbHide.setChecked(false);
                                }
                                else{
                                    cbHide.setChecked(true);
                                }
                            }
                        }
                        catch(Exception e){
                            TelreDor.HandleError(e, null);
                        }
                    }
                });

                // Paging rule: this runs only when the last row is bound. If the count is a
                // multiple of 10 (for example 20 or 30), another page may exist, so the next page
                // is requested. A count of 23 is taken as the end. The current collection is
                // passed to GetLeads as exclusions. Paging is skipped in hide mode, while a page is
                // on its way and after an empty one.
                if(position == (TelreDor.getCurrentLeads().Leads.length-1)){
                    // End of list is reached...
                    if(TelreDor.getCurrentLeads().Leads.length % 10 == 0 && !bGetMore && !bLastPage) {
                        if(!hideMode) {
                            // The flag is set before the call so SetupLeadsListView takes its
                            // fetch branch even though leads are cached. On completion it also
                            // makes the result append to the cache instead of replacing it.
                            bGetMore = true;
                            exclusions = TelreDor.getCurrentLeads();
                            // Starts the next-page fetch from inside getView; the progress dialog
                            // appears while the list is still being laid out.
                            SetupLeadsListView();
                        }
                    }
                }
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
            }
            // Returns the filled row, or null if inflation failed before v was set.
            return v;
        }
    }
    Activity activity;
    /**
     * The toolbar title. Besides the screen title it shows the selected count in hide mode and the
     * hidden-leads title after a hidden-only search.
     */
    public TextView txtActionBarTitle;
    /**
     * The label next to the percent-watched seek bar, updated as the bar moves.
     */
    public TextView txtPercentWatched;
    /**
     * Not assigned anywhere in the shown code.
     */
    public ImageView ivBlock;
    /**
     * The filter layout is inflated once in onCreate and reused by the filter dialog, SetupFilter
     * and SearchLeads. Checkbox, spinner and text states therefore persist between openings of the
     * filter.
     */
    public View layoutView;
    /**
     * Created on the first footer tap outside hide mode and then reused. It is dismissed only when
     * a search returns leads, when Cancel is pressed, or in onDestroy.
     */
    public AlertDialog filterDialog;
    /**
     * Set in onCreateOptionsMenu. enableHideMode and disableHideMode swap this item's visibility
     * with hideSelectedLeads.
     */
    MenuItem hideItem;
    MenuItem hideSelectedLeads;
    /**
     * True while rows show checkboxes and the footer acts as a hide or unhide button instead of
     * opening the filter.
     */
    public boolean hideMode = false;
    /**
     * Set in enableHideMode from the first lead's IsHidden. True makes the footer confirm and call
     * HideLeads; false makes it call UnhideLeads.
     */
    public boolean hideModeHideLeads = true;
    /**
     * IDs of the rows checked in hide mode. It is sent to the web service as is and cleared
     * whenever hide mode is entered or left.
     */
    public ArrayList<Integer> selectedLeads;
    /**
     * Non-null only while a next-page request is being built. It is set to the cached collection
     * just before SetupLeadsListView and cleared when GetLeads completes.
     */
    public LeadCollection exclusions = null;
    /**
     * True while a next page is pending. It makes SetupLeadsListView fetch despite cached leads,
     * makes the completion append instead of replace, and makes LoadLeadActivity notify the
     * existing adapter. LoadLeadActivity clears it.
     */
    public boolean bGetMore = false;
    /** Set when a next page came back empty; a fresh list clears it. */
    public boolean bLastPage = false;
    public boolean bSort = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.leads);
            // Created before any row can be bound, so checkbox listeners and the footer always
            // find a list.
            selectedLeads = new ArrayList<Integer>();
            // The filter layout is inflated here, once, so the SetupFilter call in each onResume
            // wires the same widgets that SearchLeads later reads.
            layoutView = getLayoutInflater().inflate(R.layout.lead_filter, null);
            leadActivityList = (ListView)findViewById(R.id.leadActivityResults);
            txtActionBarTitle = (TextView)findViewById(R.id.txtActionBarTitle);

            Bundle extras = getIntent().getExtras();
            if(extras != null){
                // An intent whose "type" extra is "notification" clears the cached search and
                // leads, so the SetupLeadsListView call in onResume finds no cache and fetches a
                // fresh, unfiltered list.
                if(extras.get("type") != null){
                    if(extras.get("type").equals("notification")){
                        // Clear out the current leads so they get reloaded.
                        TelreDor.setCurrentSearch(null);
                        TelreDor.setCurrentLeads(null);
                    }
                }
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }

    @Override
    public void onResume() {
        try{
            // Without a current user, the screen starts Login with FLAG_ACTIVITY_CLEAR_TOP and
            // sets up nothing. Otherwise it builds the toolbar, list, footer and filter, in that
            // order, on every resume.
            if(TelreDor.getCurrentUser() != null) {
                SetupActionBar();
                SetupLeadsListView();
                SetupFooter();
                SetupFilter();
            }
            else{
                Intent i = new Intent(this, Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            super.onResume();
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Reuses the cached leads only when all three hold: a collection is cached, no next page is
     * pending, and no search is set. While a search is set, every resume fetches again with that
     * search. For example, a user who filters, opens a lead and comes back sees the search run
     * again instead of the cache.
     */
    private void SetupLeadsListView(){
        if((TelreDor.getCurrentLeads() != null) && (!bGetMore) && (TelreDor.getCurrentSearch() == null)){
            // We already have them.
            LoadLeadActivity();
        }
        else{
            // With no cached leads there is nothing to append to, so the paging flag is reset
            // before fetching. The search is kept: the dashboard sets one before opening Leads.
            if(TelreDor.getCurrentLeads() == null){
                bGetMore = false;
            }

            // Go out to the API and load the leads. A dialog still up from an earlier load is
            // dismissed first, since only the newest one is kept.
            if (pd != null) {
                pd.dismiss();
            }
            pd = new ProgressDialog(this, R.style.MyTheme);
            // Not cancelable, so the user waits until the completion or error callback dismisses
            // it.
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();

            // Passes the current search, null for an unfiltered list, and the exclusions, which
            // are non-null only when fetching the next page.
            WebServiceHandler.GetLeads(TelreDor.getCurrentSearch(), exclusions, new GetLeadsListener() {
                @Override
                public void onCompleted(LeadCollection lc) {
                    try {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        // Cleared as soon as a response arrives, whether or not it holds leads, so
                        // an ordinary load that follows sends no exclusions.
                        if(exclusions != null){
                            exclusions = null;
                        }
                        String noLeadsTitle = null;
                        String noLeadsText = null;
                        // A non-empty result is cached and shown. An empty one either ends paging
                        // or raises an alert, and in both cases the rows already shown are left
                        // unchanged.
                        if (lc.Leads.length > 0) {
                            // With a search in effect, the filter dialog is closed only when
                            // matches exist. A search with no matches therefore leaves the dialog
                            // open behind the "no results" alert.
                            if(TelreDor.getCurrentSearch() != null) {
                                // Since we found leads, lets dismiss the filter window:
                                if (filterDialog != null) {
                                    filterDialog.dismiss();
                                }
                                // Check to see if we are viewing hidden leads, and if so,
                                // set the action bar title to "Hidden Leads"
                                if(TelreDor.getCurrentSearch().ShowHiddenOnly != null) {
                                    if (TelreDor.getCurrentSearch().ShowHiddenOnly) {
                                        txtActionBarTitle.setText(R.string.leads_title_hidden_leads);
                                    } else {
                                        txtActionBarTitle.setText(getResources().getString(R.string.leads_title));
                                    }
                                }
                            }
                            // Set the current leads collection, whether it is all, or the searched leads.
                            if(bGetMore){
                                // bGetMore is still true here, so LoadLeadActivity takes its
                                // notify branch with the existing adapter and clears the flag
                                // afterwards.
                                TelreDor.getCurrentLeads().Add(lc);
                            }
                            else {
                                TelreDor.setCurrentLeads(lc);
                                bLastPage = false;
                            }
                            // Load up all the leads, and return.
                            LoadLeadActivity();
                            return;
                        } else {
                            if(bGetMore){
                                // if there are no leads, and it's on a get more, deactivate the get more...
                                bGetMore = false;
                                // Marking the last page makes the paging check in getView stop
                                // asking for more until a non-empty fresh list resets bLastPage.
                                bLastPage = true;
                                // Returns without an alert; the progress dialog was already
                                // dismissed at the top of this callback.
                                return;
                            }
                            // Check to see if we have done any searching (if we have, it's probably no search results...)
                            if (TelreDor.getCurrentSearch() != null) {
                                noLeadsTitle = getResources().getString(R.string.leads_no_search_results);
                                noLeadsText = getResources().getString(R.string.leads_no_search_results_msg);
                            } else {
                                noLeadsTitle = getResources().getString(R.string.leads_no_active_leads);
                                noLeadsText = getResources().getString(R.string.leads_no_active_leads_msg);
                            }
                            // Only reached when a fresh load, not a page, is empty. The cached
                            // collection is not replaced, so the rows from before stay on screen
                            // under the alert.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Leads.this);
                            builder.setTitle(noLeadsTitle);
                            builder.setMessage(noLeadsText);
                            builder.setNeutralButton(R.string.OK, null);
                            // Kept in a field so onDestroy can dismiss it if the activity ends
                            // while it is showing.
                            alert = builder.create();
                            alert.show();
                            return;
                        }
                    }
                    catch(Exception e){
                        TelreDor.HandleError(e, null);
                        return;
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes exceptionType) {
                    // Dismisses the progress dialog, but bGetMore and exclusions keep the values
                    // they had when the request was sent.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // A connection failure is reported with the noconn string; every other failure
                    // type is reported with no extra message.
                    if(exceptionType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    }
                    else{
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        }
    }
    /**
     * Makes the layout's toolbar the action bar with home and up shown. Presses on it reach
     * onOptionsItemSelected as android.R.id.home, which finishes the screen.
     */
    private void SetupActionBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * One footer serves two modes. In hide mode it confirms and sends the hide or unhide request
     * for the checked leads; otherwise it opens the filter dialog.
     */
    private void SetupFooter(){
        LinearLayout llFooter = (LinearLayout)findViewById(R.id.llLeadsFooter);
        llFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(hideMode){
                        // With nothing checked, a footer tap in hide mode does nothing.
                        if(selectedLeads.size() > 0){
                            String message = "";
                            String title = "";
                            if(hideModeHideLeads){
                                message = getResources().getString(R.string.leads_are_you_sure_hide);
                                // The confirmation text is a prefix, the count and a suffix. For
                                // example, 3 checked leads give the prefix, then "3 ", then the
                                // leads_are_you_sure_leads string.
                                message += String.valueOf(selectedLeads.size()) + " " + getResources().getString(R.string.leads_are_you_sure_leads);
                                title = getResources().getString(R.string.leads_hide);
                            }
                            else{
                                message = getResources().getString(R.string.leads_are_you_sure_unhide);
                                message += String.valueOf(selectedLeads.size()) + " " + getResources().getString(R.string.leads_are_you_sure_leads);
                                title = getResources().getString(R.string.leads_unhide);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(Leads.this);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            builder.setNegativeButton(R.string.cancel, null);
                            // The confirm button uses the same label as the dialog title, either
                            // leads_hide or leads_unhide.
                            builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        if(hideModeHideLeads){
                                            // Only the hide branch calls this before the request.
                                            // With bGetMore false it gives the list a new adapter
                                            // over the cached leads and dismisses any progress
                                            // dialog.
                                            LoadLeadActivity();
                                            WebServiceHandler.HideLeads(selectedLeads, new HideUnhideLeadsListener() {
                                                @Override
                                                public void onCompleted(Boolean success) {
                                                    try{
                                                        // UpdateCurrentLeads must run before
                                                        // disableHideMode, because disableHideMode clears
                                                        // selectedLeads and the removal needs the IDs. The
                                                        // success value passed to this callback is not read.
                                                        UpdateCurrentLeads(selectedLeads);
                                                        disableHideMode();
                                                        Toast.makeText(Leads.this, getResources().getString(R.string.leads_leads_hidden), Toast.LENGTH_SHORT).show();
                                                    }
                                                    catch(Exception e){
                                                        TelreDor.HandleError(e, null);
                                                    }
                                                }
                                            }, new ErrorListener() {
                                                // On failure hide mode stays on and selectedLeads
                                                // keeps its IDs, so the user can confirm again.
                                                @Override
                                                public void onError(Exception e, ExceptionTypes exceptionType) {
                                                    if(exceptionType == ExceptionTypes.IOException) {
                                                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                                                    }
                                                    else{
                                                        TelreDor.HandleError(e, null);
                                                    }
                                                }
                                            });
                                        }
                                        else{
                                            WebServiceHandler.UnhideLeads(selectedLeads, new HideUnhideLeadsListener() {
                                                @Override
                                                public void onCompleted(Boolean success) {
                                                    try{
                                                        // Unhidden leads are also removed from the cached
                                                        // collection, since the list on screen holds the
                                                        // opposite kind of lead to what they now are.
                                                        UpdateCurrentLeads(selectedLeads);
                                                        disableHideMode();
                                                        Toast.makeText(Leads.this, getResources().getString(R.string.leads_leads_unhidden), Toast.LENGTH_SHORT).show();
                                                    }
                                                    catch(Exception e){
                                                        TelreDor.HandleError(e, null);
                                                    }
                                                }
                                            }, new ErrorListener() {
                                                @Override
                                                public void onError(Exception e, ExceptionTypes exceptionType) {
                                                    if(exceptionType == ExceptionTypes.IOException) {
                                                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                                                    }
                                                    else{
                                                        TelreDor.HandleError(e, null);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    catch(Exception e){
                                        TelreDor.HandleError(e, null);
                                    }
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        // hide/unhide
                    }
                    else{
                        // Filter scenario.
                        if(filterDialog != null){
                            // Reuses the dialog built on the first tap, along with the filter
                            // choices left in layoutView.
                            ShowFilterDialog(filterDialog);
                        }
                        else {
                            // The first tap builds the dialog around layoutView, the view
                            // SetupFilter wired. ShowFilterDialog shows it once the spinners are
                            // loaded.
                            filterDialog = new AlertDialog.Builder(Leads.this).create();
                            filterDialog.setView(layoutView);
                            ShowFilterDialog(filterDialog);
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            // Sizes the window to 95% of the screen in each direction, for example
                            // 1026 by 1824 on a 1080 by 1920 display. ShowFilterDialog has already
                            // set the same size.
                            filterDialog.getWindow().setLayout((int) ((double)width * 0.95), (int) ((double)height * 0.95));
                        }
                    }
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }
        });
    }
    /**
     * Shows a spinner, makes sure the video list and then the site list are loaded into their
     * drop-downs, and only then shows the dialog. The progress dialog is dismissed on the site
     * step or on any error. A new ProgressDialog replaces pd here without dismissing the one held
     * before.
     */
    public void ShowFilterDialog(final AlertDialog filterDialog) {
        pd = new ProgressDialog(Leads.this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        // Videos are fetched only when none are cached; afterwards each opening of the filter
        // reuses the cached collection.
        if (TelreDor.getCurrentVideos() == null) {
            // Load Videos
            WebServiceHandler.GetVideos(new GetVideosListener() {
                @Override
                public void onCompleted(VideoCollection vc) {
                    try {
                        TelreDor.setCurrentVideos(vc);
                        LoadVideoDropDown();
                        // The site step runs only after videos are stored. Since that step shows
                        // the dialog, both spinners have adapters by the time the user sees it.
                        SetupSiteDropDown(filterDialog); // Nested!
                    }
                    catch (Exception e) {
                        // A failure here dismisses the progress dialog and reports it; the filter
                        // dialog is not shown.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        TelreDor.HandleError(e, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes exceptionType) {
                    if (pd != null) {
                        pd.dismiss();
                    }

                    if(exceptionType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    }
                    else{
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        }
        else {
            LoadVideoDropDown();
            SetupSiteDropDown(filterDialog);
        }
        // Runs right after the load starts. When loading goes through the network, the dialog is
        // not yet showing. For example, a 720 by 1280 screen gives a 684 by 1216 window.
        int width = getResources().getDisplayMetrics().widthPixels; //specify the width
        double widthDb = (double)width;
        double heightDb = (double)getResources().getDisplayMetrics().heightPixels;
        filterDialog.getWindow().setLayout((int) (widthDb * 0.95), (int) (heightDb * 0.95));
    }
    /**
     * Follows the same pattern as the video step. It uses cached sites or fetches them, fills the
     * site spinner, dismisses the progress dialog and shows the filter dialog. It is called only
     * after the video drop-down is loaded.
     */
    private void SetupSiteDropDown(final AlertDialog filterDialog){
        if(TelreDor.getCurrentSites() == null) {
            WebServiceHandler.GetSites(new GetSitesListener() {
                @Override
                public void onCompleted(SiteCollection sites) {
                    try{
                        // Caches the sites so later openings take the else branch with no network
                        // call.
                        TelreDor.setCurrentSites(sites);
                        LoadSiteDropDown();
                        if(pd != null){
                            pd.dismiss();
                        }
                        // Shown only after LoadSiteDropDown and the dismissal, so the spinner
                        // never covers the dialog.
                        filterDialog.show();
                    }
                    catch(Exception e) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        TelreDor.HandleError(e, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes exceptionType) {
                    if (pd != null) {
                        pd.dismiss();
                    }

                    if(exceptionType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    }
                    else{
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        }
        else{
            LoadSiteDropDown();
            if(pd != null){
                pd.dismiss();
            }
            filterDialog.show();
        }
    }
    /**
     * Removes each given ID from the cached collection with RemoveByID, stores the collection back
     * in TelreDor and redraws through the adapter. With no cached leads the loop throws,
     * HandleError reports it and the list is left as it was.
     */
    private void UpdateCurrentLeads(ArrayList<Integer> leadIDs){
        try{
            LeadCollection leads = TelreDor.getCurrentLeads();
            for(int i = 0; i < leadIDs.size(); i++){
                leads.RemoveByID(leadIDs.get(i));
            }
            TelreDor.setCurrentLeads(leads);
            leadActivityAdapter.notifyDataSetChanged();
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Wires the filter widgets in layoutView. Watched Video enables the seek bar and video
     * spinner, and Visited Site enables the site spinner. Checking Watched Video, Visited Site or
     * Opt In unchecks Pending Leads, and changing Pending Leads unchecks the other three. Runs on
     * every resume, replacing the listeners each time.
     */
    private void SetupFilter(){
        txtPercentWatched = (TextView)layoutView.findViewById(R.id.txtPercentWatched);
        final SeekBar sbPercentWatched = (SeekBar)layoutView.findViewById(R.id.sbPercentWatched);
        sbPercentWatched.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Shows the raw progress as a percent, for example 75 becomes "75%".
                    // SearchLeads later divides that value by 100.
                    txtPercentWatched.setText(String.valueOf(progress) + "%");
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        final CheckBox cbOptIn = (CheckBox)layoutView.findViewById(R.id.cbOptIn);
        final CheckBox cbHiddenLeads = (CheckBox)layoutView.findViewById(R.id.cbHiddenLeads);
        final CheckBox cbWatchedVideo = (CheckBox)layoutView.findViewById(R.id.cbWatchedVideo);
        final CheckBox cbVisitedSite = (CheckBox)layoutView.findViewById(R.id.cbVisitedSite);
        final CheckBox cbPendingLeads = (CheckBox)layoutView.findViewById(R.id.cbPendingLeads);
        final Spinner spWatchedVideo = (Spinner)layoutView.findViewById(R.id.spWatchedVideo);
        // The video spinner and the seek bar stay disabled until Watched Video is checked.
        spWatchedVideo.setEnabled(false);
        sbPercentWatched.setEnabled(false);
        // Watched Video
        cbWatchedVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    if(!isChecked){
                        sbPercentWatched.setEnabled(false);
                        spWatchedVideo.setEnabled(false);
                    }
                    else{
                        sbPercentWatched.setEnabled(true);
                        spWatchedVideo.setEnabled(true);
                        // Checking Watched Video unchecks Pending Leads. That change fires the
                        // Pending Leads listener whenever Pending Leads was checked.
                        cbPendingLeads.setChecked(false);
                    }
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }
        });

        // Site Visited
        final Spinner spSiteVisited = (Spinner) layoutView.findViewById(R.id.spSiteVisited);
        // Starts disabled and is enabled only while Visited Site is checked.
        spSiteVisited.setEnabled(false);
        cbVisitedSite.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    if(!isChecked){
                        spSiteVisited.setEnabled(false);
                    }
                    else{
                        spSiteVisited.setEnabled(true);
                        cbPendingLeads.setChecked(false);
                    }
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }
        });
        cbOptIn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    if(isChecked){
                        // Unchecking Opt In leaves Pending Leads alone; only checking it clears
                        // that box.
                        cbPendingLeads.setChecked(false);
                    }
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }
        });

        // Pending Leads
        cbPendingLeads.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try{
                    // Runs on any change of Pending Leads, checked or unchecked. It clears Opt In,
                    // Visited Site and Watched Video and disables the seek bar and both spinners.
                    cbOptIn.setChecked(false);
                    cbVisitedSite.setChecked(false);
                    cbWatchedVideo.setChecked(false);
                    sbPercentWatched.setEnabled(false);
                    spWatchedVideo.setEnabled(false);
                    spSiteVisited.setEnabled(false);
                }
                catch(Exception e){
                    TelreDor.HandleError(e, null);
                }
            }
        });

        Button btnOK = (Button) layoutView.findViewById(R.id.btnOK);
        // OK and Cancel both go to this activity's onClick, which tells them apart by view ID.
        btnOK.setOnClickListener(this);
        Button btnCancel = (Button) layoutView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }
    /**
     * Gives the video spinner a new adapter on each call. The adapter's constructor adds the "any
     * video" entry only when no title already matches it.
     */
    private void LoadVideoDropDown(){
        try{
            // Load Videos
            Spinner spWatchedVideo = (Spinner) layoutView.findViewById(R.id.spWatchedVideo);
            spWatchedVideo.setAdapter(new VideoDropDownAdapter());
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Same as the video step, for the site spinner and its "any site" entry.
     */
    private void LoadSiteDropDown(){
        try {
            Spinner spSiteVisited = (Spinner) layoutView.findViewById(R.id.spSiteVisited);
            spSiteVisited.setAdapter(new SiteDropDownAdapter());
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    @Override
    public void onClick(View v) {
        try{
            // OK starts a search but does not close the dialog. The dialog closes only when the
            // search returns leads; Cancel closes it at once.
            switch (v.getId()) {
                case R.id.btnOK:
                    SearchLeads();
                    break;
                case R.id.btnCancel:
                    filterDialog.dismiss();
                    break;
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Reads every filter widget in layoutView into a LeadSearchObject, stores it as the current
     * search and calls SetupLeadsListView. With a search set, that method always goes to the
     * network.
     */
    public void SearchLeads() {
        try{
            // first, check to see if the layout is initialized
            if(layoutView == null){
                // Inflates the layout if it is missing. A newly inflated layout has none of the
                // listeners or spinner adapters that SetupFilter and the load steps attach.
                layoutView = getLayoutInflater().inflate(R.layout.lead_filter, null);
            }
            // Free Format Text Box
            TextView txtSearch = (TextView) layoutView.findViewById(R.id.txtSearch);
            // Date Range
            Spinner spDateRange = (Spinner) layoutView.findViewById(R.id.spDateRange);
            // Watched Video
            CheckBox cbWatchedVideo = (CheckBox) layoutView.findViewById(R.id.cbWatchedVideo);
            SeekBar sbPercentWatched = (SeekBar) layoutView.findViewById(R.id.sbPercentWatched);
            Spinner spWatchedVideo = (Spinner) layoutView.findViewById(R.id.spWatchedVideo);
            // Visited Site
            CheckBox cbVisitedSite = (CheckBox) layoutView.findViewById(R.id.cbVisitedSite);
            Spinner spSiteVisited = (Spinner) layoutView.findViewById(R.id.spSiteVisited);
            // Has Opted In
            CheckBox cbOptIn = (CheckBox) layoutView.findViewById(R.id.cbOptIn);
            // Show Hidden Leads
            CheckBox cbHiddenLeads = (CheckBox) layoutView.findViewById(R.id.cbHiddenLeads);
            // Pending Leads
            CheckBox cbPendingLeads = (CheckBox) layoutView.findViewById(R.id.cbPendingLeads);
            // Business Card Viewed
            CheckBox cbBusinessCardViewed = (CheckBox) layoutView.findViewById(R.id.cbBusinessCardViewed);

            // First we have to gather the information
            String searchString = txtSearch.getText().toString();
            String dateRangeString = spDateRange.getSelectedItem().toString();
            // The selected position maps to DateRangeDays as follows: 0 gives null, 1 gives 0, 2
            // gives 1, 3 gives 6, 4 gives 29 and 5 gives 59. Any other position leaves it null.
            int selectedPosition = spDateRange.getSelectedItemPosition();
            Integer dateRange = null;
            if (selectedPosition == 0) dateRange = null;
            else if (selectedPosition == 1) dateRange = 0;
            else if (selectedPosition == 2) dateRange = 1;
            else if (selectedPosition == 3) dateRange = 6;
            else if (selectedPosition == 4) dateRange = 29;
            else if (selectedPosition == 5) dateRange = 59;

            Integer watchedVideoID = null;
            // Stays 0, and the video ID null, unless Watched Video is checked. With Watched Video
            // unchecked, VideoWatchedPercentage comes out as 0.
            Integer percentWatched = 0;
            if (cbWatchedVideo.isChecked()) {
                percentWatched = sbPercentWatched.getProgress();
                // Reads the video ID from the tag that VideoDropDownAdapter.getView set on the
                // selected row view.
                watchedVideoID = (Integer) spWatchedVideo.getSelectedView().getTag();
            }
            Integer siteVisitedID = null;
            if (cbVisitedSite.isChecked()) {
                // Reads the site ID from the tag that SiteDropDownAdapter.getView set on the
                // selected row view.
                siteVisitedID = (Integer) spSiteVisited.getSelectedView().getTag();
            }

            LeadSearchObject lso = new LeadSearchObject();
            lso.SearchString = searchString;
            lso.DateRangeDays = dateRange;
            lso.VideoWatchedID = watchedVideoID;
            lso.SiteVisitedID = siteVisitedID;
            lso.SiteVisited = cbVisitedSite.isChecked();
            lso.VideoWatched = cbWatchedVideo.isChecked();
            lso.HasOptedIn = cbOptIn.isChecked();
            lso.ShowHiddenOnly = cbHiddenLeads.isChecked();
            lso.ShowPendingLeads = cbPendingLeads.isChecked();
            // Turns the 0 to 100 progress into a fraction, for example 75 becomes 0.75.
            lso.VideoWatchedPercentage = (float)percentWatched / 100f;
            lso.BusinessCardsViewed = cbBusinessCardViewed.isChecked();

            // The search must be stored before SetupLeadsListView runs, because that method
            // decides whether to fetch by checking for a current search.
            TelreDor.setCurrentSearch(lso);
            SetupLeadsListView();
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Leaves hide mode. It resets the title, using the hidden-leads title when the current search
     * is hidden-only. It then swaps the menu items back, restores the search icon, text and footer
     * colour, and clears the selection.
     */
    public void disableHideMode(){
        try {
            txtActionBarTitle.setText(R.string.leads_title);
            if (TelreDor.getCurrentSearch() != null) {
                if (TelreDor.getCurrentSearch().ShowHiddenOnly != null) {
                    if (TelreDor.getCurrentSearch().ShowHiddenOnly) {
                        txtActionBarTitle.setText(R.string.leads_title_hidden_leads);
                    } else {
                        txtActionBarTitle.setText(R.string.leads_title);
                    }
                }
            }
            // The list redraws after this method returns, by which time hideMode is false, so the
            // rebuilt rows have their checkboxes removed.
            leadActivityAdapter.notifyDataSetChanged();
            hideMode = false;
            // Needs onCreateOptionsMenu to have set hideItem. If it has not, this throws,
            // HandleError reports it, and the steps after it do not run.
            hideItem.setVisible(true);
            hideSelectedLeads.setVisible(false);
            ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
            ivSearch.setVisibility(View.VISIBLE);
            ivSearch.setImageResource(R.drawable.magnifying_glass);
            ivSearch.requestLayout();
            TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
            txtSearch.setText(R.string.leads_search_filter);
            LinearLayout llFooter = (LinearLayout) findViewById(R.id.llLeadsFooter);
            llFooter.setBackgroundResource(R.drawable.square_orange_button);
            // Clear out all selected leads
            selectedLeads.clear();
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Enters hide mode only when at least one lead is cached; with a null collection, null array
     * or empty array it returns without changing anything.
     */
    public void enableHideMode(){
        try {
            if (TelreDor.getCurrentLeads() == null) {
                return;
            }
            if (TelreDor.getCurrentLeads().Leads == null) {
                return;
            }
            if (TelreDor.getCurrentLeads().Leads.length == 0) {
                return;
            }
            txtActionBarTitle.setText(R.string.leads_title_0_selected);
            leadActivityAdapter.notifyDataSetChanged();
            hideMode = true;
            hideItem.setVisible(false);
            hideSelectedLeads.setVisible(true);
            ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
            ivSearch.setVisibility(View.INVISIBLE);
            ivSearch.requestLayout();
            TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
            // The mode is taken from the first lead alone. If that lead is hidden the footer
            // unhides, otherwise it hides, whatever the other rows are.
            if (TelreDor.getCurrentLeads().Leads[0].IsHidden) {
                txtSearch.setText(R.string.leads_unhide_selected);
                hideModeHideLeads = false;
            } else {
                hideModeHideLeads = true;
                txtSearch.setText(R.string.leads_hide_selected);
            }
            LinearLayout llFooter = (LinearLayout) findViewById(R.id.llLeadsFooter);
            // The dark footer signals that nothing is selected yet; updateSelectedCount switches
            // it to the light one once a lead is checked.
            llFooter.setBackgroundResource(R.drawable.square_orange_button_dark);
            // Starts each hide session with no IDs, even if an earlier session ended without
            // clearing them.
            selectedLeads.clear();
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Shows the count followed by a space and the leads_title_selected string, for example "2 "
     * and then that string. The footer is light when at least one lead is checked and dark at
     * zero.
     */
    public void updateSelectedCount(){
        try{
            txtActionBarTitle.setText(String.valueOf(selectedLeads.size()) + " " + getResources().getString(R.string.leads_title_selected));
            if(selectedLeads.size() > 0){
                LinearLayout llFooter = (LinearLayout) findViewById(R.id.llLeadsFooter);
                llFooter.setBackgroundResource(R.drawable.square_orange_button);
            }
            else{
                LinearLayout llFooter = (LinearLayout) findViewById(R.id.llLeadsFooter);
                llFooter.setBackgroundResource(R.drawable.square_orange_button_dark);
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // In hide mode any menu press, including home and up, only leaves hide mode and does
            // not finish the screen.
            if (hideMode) {
                disableHideMode();
                return true;
            }

            switch (item.getItemId()) {
                case R.id.itemHideLeads:
                    enableHideMode();
                    return true;
                // Both the app's own home ID and the platform's android.R.id.home finish the
                // screen.
                case R.id.home:
                case android.R.id.home:
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.leads_menu, menu);
            hideItem = menu.findItem(R.id.itemHideLeads);
            hideSelectedLeads = menu.findItem(R.id.itemHideSelectedLeads);

        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lists the cached videos for the filter's video spinner, with an extra "any video" entry
     * whose title is the leads_any_video_check string. A new adapter is built each time the filter
     * loads its spinners.
     */
    private class VideoDropDownAdapter extends BaseAdapter{
        private VideoCollection videos;
        public VideoDropDownAdapter(){
            try{
                videos = TelreDor.getCurrentVideos();
                boolean bFound = false;
                // Checks every title against the "any video" string, so an existing match stops a
                // second entry from being inserted when the adapter is built again.
                for(int i = 0; i < TelreDor.getCurrentVideos().Items.length; i++){
                    if(TelreDor.getCurrentVideos().Items[i].Title.equals(getResources().getString(R.string.leads_any_video_check))){
                        bFound = true;
                        break;
                    }
                }
                if(!bFound){
                    VideoObject any = new VideoObject();
                    any.Title = getResources().getString(R.string.leads_any_video_check);
                    videos.Insert(any);
                }
            }
            catch(Exception e){
                // The inner try keeps a failure inside HandleError from escaping the constructor;
                // such a failure is dropped.
                try{
                    TelreDor.HandleError(e, null);
                }
                catch(Exception e2){
                }
            }
        }

        @Override
        public int getCount() {
            try{
                // Counts the collection including any inserted "any video" entry; a null
                // collection is reported and counts as zero.
                return videos.Items.length;
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try{
                return videos.Items[position];
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            try{
                v = getLayoutInflater().inflate(R.layout.spinner_item, null, true);
                VideoObject video = videos.Items[position];
                TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
                txtTitle.setText(video.Title);
                // The tag carries the video's ID, which SearchLeads reads back from the spinner's
                // selected view as the watched-video filter.
                v.setTag(video.ID);
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
            }
            return v;
        }
    }
    /**
     * Does for sites what VideoDropDownAdapter does for videos, with an "any site" entry whose
     * title is the leads_any_site_check string.
     */
    private class SiteDropDownAdapter extends BaseAdapter{
        private SiteCollection sites;
        public SiteDropDownAdapter(){
            try{
                sites = TelreDor.getCurrentSites();
                boolean bFound = false;
                // Checks every site title against the "any site" string; a match means nothing is
                // inserted.
                for(int i = 0; i < TelreDor.getCurrentSites().Items.length; i++){
                    if(TelreDor.getCurrentSites().Items[i].Title.equals(getResources().getString(R.string.leads_any_site_check))){
                        bFound = true;
                        break;
                    }
                }
                if(!bFound){
                    SiteObject any = new SiteObject();
                    any.Title = getResources().getString(R.string.leads_any_site_check);
                    sites.Insert(any);
                }
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
            }
        }

        @Override
        public int getCount() {
            try{
                return sites.Items.length;
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try{
                return sites.Items[position];
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            try{
                v = getLayoutInflater().inflate(R.layout.spinner_item, null, true);
                SiteObject site = sites.Items[position];
                TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
                txtTitle.setText(site.Title);
                // The tag carries the site's ID, which SearchLeads reads back from the spinner's
                // selected view as the visited-site filter.
                v.setTag(site.ID);
            }
            catch(Exception e){
                TelreDor.HandleError(e, null);
            }
            return v;
        }
    }

    /**
     * Shows the cached leads in one of two ways. After a page fetch it clears bGetMore and
     * notifies the adapter already in place. Otherwise it builds a new MyLeadsAdapter and sets it
     * on the list, which starts the list again from its first row.
     */
    public void LoadLeadActivity() {
        try {
            // Fill lead activity ListView
            if(pd != null){
                // Dismisses any progress dialog first, since both the cached path and the
                // completion callback end here.
                pd.dismiss();
            }

            // The page-fetch completion depends on bGetMore still being true at this point;
            // clearing it here is what allows the next page check in getView.
            if (bGetMore) {
                bGetMore = false;
                leadActivityAdapter.notifyDataSetChanged();
            } else {
                leadActivityAdapter = new MyLeadsAdapter();
                leadActivityList.setAdapter(leadActivityAdapter);
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Dismisses the alert, the filter dialog and the progress dialog if they exist, so none of
     * them stays attached to a window after the activity is destroyed. super.onDestroy runs after
     * the try, even if a dismissal throws.
     */
    @Override
    public void onDestroy() {
        try{
            if(alert != null){
                alert.dismiss();
            }
            if(filterDialog != null){
                filterDialog.dismiss();
            }
            if(pd != null){
                pd.dismiss();
            }
        }
        catch(Exception e){
            TelreDor.HandleError(e, null);
        }
        super.onDestroy();
    }

}
