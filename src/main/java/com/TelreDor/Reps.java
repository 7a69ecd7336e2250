/*
 * Shows the signed-in user's reps for the view named in TelreDor.currentRepView, with a sort
 * dialog, page-by-page loading and contact buttons on each row. onCreate picks a default sort
 * column from that view. onResume either sends the user to Login or sets up the toolbar, the list
 * and the footer's sort handler. SetupRepsListView either requests reps through WebServiceHandler
 * or rebinds the cached list; the response is stored in TelreDor's current-reps collection, which
 * RepsAdapter reads on every call. Binding the last row can ask for the next page, and static
 * helpers clip profile bitmaps to rounded shapes.
 */
package com.TelreDor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Sort state, paging flags and the two dialogs are kept in fields because the dialog handler, the
 * web callbacks and the adapter all run later and share them; pd and alert are static, so every
 * instance shares them.
 */
public class Reps extends AppCompatActivity {

    /**
     * Column name sent with each reps request. SetupDefaultSort sets it from the current view, and
     * a choice in the sort dialog replaces it.
     */
    public String sortColumn;
    /**
     * Sort direction sent with sortColumn. SetupDefaultSort always sets it to true, and each sort
     * dialog choice sets it explicitly.
     */
    public boolean sortDecsending;
    public static String strViewType = "activity";
    /**
     * Labels of the sort dialog that was built last. The click handler indexes this array by the
     * chosen position, so it must be the same array the dialog shows.
     */
    CharSequence[] items;
    /**
     * Set to ActivityDateDesc at construction and again on a notification launch; the request and
     * the sort dialog work from sortColumn and sortDecsending instead.
     */
    public UserPersonalUserSortType sortType = UserPersonalUserSortType.ActivityDateDesc;
    /**
     * Reps already loaded, sent with a next-page request. The last-row check sets it to the whole
     * current collection, and a completed response sets it back to null.
     */
    public UserPersonalUserCollection exclusions = null;
    /**
     * True from the moment the last row asks for another page until LoadReps handles the result or
     * an empty page arrives. While true, the response is appended rather than replacing the list,
     * and no further page is asked for.
     */
    public boolean bGetMore = false;
    /**
     * Static, so it holds the last sort dialog built by any instance; onDestroy dismisses it.
     */
    public static AlertDialog alert;
    /**
     * Set by a sort choice so that SetupRepsListView sends a new request even though a list is
     * cached; it is cleared as soon as that request starts.
     */
    public boolean bSort = false;
    /** Set when a next page came back empty; a fresh list clears it. */
    public boolean bLastPage = false;
    /**
     * This instance's list. onCreate binds repResults to the layout, and LoadReps replaces
     * repAdapter for each fresh list.
     */
    RepsAdapter repAdapter;
    /**
     * Static wait spinner for the current request. onCompleted, onError, LoadReps and onDestroy
     * each dismiss it, after checking for null.
     */
    public static ProgressDialog pd;
    public static MenuItem sponsorItem;
    ListView repResults;

    /**
     * Starts with no sort column and ascending order; onCreate then calls SetupDefaultSort, which
     * sets both.
     */
    public Reps() {
        this.sortColumn = "";
        this.sortDecsending = false;
    }

    //region Lifecycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup goes to TelreDor.HandleError instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.reps);

            ImageView imgRepScreen = (ImageView) findViewById(R.id.ivRepBackground);
            // The background bitmap comes from TelreDor.getBackround, which is given the drawable
            // id.
            imgRepScreen.setImageBitmap(TelreDor.getBackround(R.drawable.street_background_50));
            repResults = (ListView) findViewById(R.id.repResults);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // extras.get returns an Object, and a missing key gives null, so the null test
                // comes before equals; the comparison itself is Object.equals against the string.
                if (extras.get("type") != null && extras.get("type").equals("notification")) {
                    //coming from notifications, so sort by latest activity
                    this.sortType = UserPersonalUserSortType.ActivityDateDesc;
                }
            }

            // Runs after the notification check. It sets sortColumn and sortDecsending from the
            // current view and does not read sortType.
            SetupDefaultSort();

        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }

    }

    @Override
    public void onResume() {
        try {

        // The list belongs to the signed-in user, so without a current user nothing is set up and
        // the Login screen is started instead.
        if (TelreDor.getCurrentUser() != null) {
            // All three run on every resume: the toolbar title follows the current view,
            // SetupRepsListView either refetches or rebinds the cached list, and the footer gets a
            // fresh click handler.
            SetupActionBar();
            SetupRepsListView();
            SetupFooter();
        } else {
            //if current user is null, redirect to login
            Intent intent = new Intent(this, Login.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Login instance in the task forward and
            // finishes the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        // Outside the try, so a failing setup cannot skip it.
        super.onResume();
    }
    //endregion


    public void SetupDefaultSort() {
        // Maps the current view to a sort column in two steps: the view name becomes a view-type
        // key, then the key becomes a column. For example, level_gold gives levelgolddesc and then
        // achievement_date. A view that is not listed leaves viewtype empty, which falls through
        // to the default, activity_date.
        String viewtype = "";

        // Every default order is descending; only the sort dialog can choose ascending.
        this.sortDecsending = true;

        switch (TelreDor.currentRepView){
            case "team_all":viewtype = "activitydesc"; break;
            case "team_new":viewtype = "signupdesc";break;
            case "level_bronze":viewtype = "levelbronzedesc"; break;
            case "level_silver":viewtype = "levelsilverdesc"; break;
            case "level_gold":viewtype = "levelgolddesc";break;
            case "level_goldplus":viewtype = "levelgoldplusdesc";break;
            case "level_director":viewtype = "leveldirdesc";break;
            case "progress_bronze": viewtype = "progressbronzedesc";break;
            case "progress_silver":viewtype =  "progresssilverdesc";break;
            case "progress_gold":viewtype =  "progressgolddesc";break;
            case "team_sales_activity":viewtype = "salesdesc";break;
            case "app_activity":viewtype = "appactivitydesc";break;
            case "app_whoneeds":viewtype = "appwhoneeds";break;
            case "achievement_firstita":viewtype = "ach_firstita";break;
            case "achievement_firstrep":viewtype = "ach_firstrep";break;
            case "achievement_2020":viewtype = "ach_2020";break;
        }

        switch (viewtype) {
            case "signupdesc": this.sortColumn = "signup_date"; break;
            case "activitydesc": this.sortColumn = "activity_date"; break;
            case "levelbronzedesc": this.sortColumn = "achievement_date"; break;
            case "levelsilverdesc": this.sortColumn = "achievement_date"; break;
            case "levelgolddesc": this.sortColumn = "achievement_date"; break;
            case "levelgoldplusdesc": this.sortColumn = "achievement_date"; break;
            case "leveldirdesc": this.sortColumn = "achievement_date"; break;
            case "progressbronzedesc": this.sortColumn = "progress_count"; break;
            case "progresssilverdesc": this.sortColumn = "progress_count"; break;
            case "progressgolddesc": this.sortColumn = "progress_count"; break;
            case "salesdesc": this.sortColumn = "most_sales_last_30_days"; break;
            case "appactivitydesc": this.sortColumn = "most_shares_last_30_days"; break;
            case "appwhoneeds": this.sortColumn = "signup_date"; break;
            case "ach_firstita": this.sortColumn = "achievement_date"; break;
            case "ach_firstrep": this.sortColumn = "achievement_date"; break;
            case "ach_2020": this.sortColumn = "achievement_date"; break;
            default: this.sortColumn = "activity_date"; break;
        }

    }

    /**
     * Makes the footer the tap target for the sort dialog. Each tap builds a new dialog, so its
     * choices match the view current at that moment. A failure while finding or wiring the footer
     * is caught and ignored.
     */
    public void SetupFooter() {
        try {

            LinearLayout footer = (LinearLayout) findViewById(R.id.llRepFooter);

            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is kept in the static alert field so that onDestroy can
                        // dismiss it if the activity goes away while it is open.
                        alert = CreateBuilder().create();

                        alert.show();
                    } catch (Exception ex) {
                        TelreDor.HandleError(ex, null);
                    }
                }
            });


        } catch (Exception ex) {
            //TODO handle this exception, log etc
        }
    }

    /**
     * Builds the sort dialog. The labels depend on the current view: the level views offer six,
     * the progress views five, the sales and app views six, the three achievement views the same
     * two, and app_whoneeds and any other view four. The click handler turns the chosen label back
     * into its string resource id, sets sortColumn and sortDecsending from it, and refetches the
     * list.
     */
    public AlertDialog.Builder CreateBuilder() {
        //Create sort list box
        switch (TelreDor.currentRepView) {
            case "level_bronze":
                items = new CharSequence[]{getString(R.string.sort_level_bronze_recent), getString(R.string.sort_level_bronze_longest), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "level_silver":
                items = new CharSequence[]{getString(R.string.sort_level_silver_recent), getString(R.string.sort_level_silver_longest), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "level_gold":
                items = new CharSequence[]{getString(R.string.sort_level_gold_recent), getString(R.string.sort_level_gold_longest), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "level_goldplus":
                items = new CharSequence[]{getString(R.string.sort_level_goldplus_recent), getString(R.string.sort_level_goldplus_longest), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "level_director":
                items = new CharSequence[]{getString(R.string.sort_level_dir_recent), getString(R.string.sort_level_dir_longest), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "progress_bronze":
                items = new CharSequence[]{getString(R.string.sort_progress_bronze), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "progress_silver":
                items = new CharSequence[]{getString(R.string.sort_progress_silver), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "progress_gold":
                items = new CharSequence[]{getString(R.string.sort_progress_gold), getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "team_sales_activity":
                items = new CharSequence[]{getString(R.string.sort_team_sales_30_most), getString(R.string.sort_team_sales_30_fewest), getString(R.string.sort_team_sales_7_most), getString(R.string.sort_team_sales_7_fewest), getString(R.string.sort_team_sales_1_most), getString(R.string.sort_team_sales_1_fewest)};
                break;
            case "app_activity":
                items = new CharSequence[]{getString(R.string.sort_app_30_most), getString(R.string.sort_app_30_fewest), getString(R.string.sort_app_7_most), getString(R.string.sort_app_7_fewest), getString(R.string.sort_app_1_most), getString(R.string.sort_app_1_fewest)};
                break;
            case "achievement_firstita":
                items = new CharSequence[]{getString(R.string.sort_ach_longest), getString(R.string.sort_ach_fewest)};
                break;
            case "achievement_firstrep":
                items = new CharSequence[]{getString(R.string.sort_ach_longest), getString(R.string.sort_ach_fewest)};
                break;
            case "achievement_2020":
                items = new CharSequence[]{getString(R.string.sort_ach_longest), getString(R.string.sort_ach_fewest)};
                break;
            case "app_whoneeds":
                items = new CharSequence[]{getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
            case "team_all":
            case "team_new":
            default:
                items = new CharSequence[]{getResources().getString(R.string.sort_signup_most_recent), getResources().getString(R.string.sort_signup_longest_ago), getResources().getString(R.string.sort_activity_most_recent), getResources().getString(R.string.sort_activity_longest_ago)};
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.sortby);

        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        //switch based on selected item
                        try {
                            // The handler receives only a position, so it reads that label from
                            // items and looks up its resource id by text through getResId. A label
                            // must therefore be distinct among the sort strings to map to its own
                            // case.
                            int resId = getResId(items[item].toString(), R.string.class);
                            // An id that matches no case leaves the sort as it was, but bSort is
                            // still set below and the list is still requested again.
                            switch (resId) {
                                case R.string.sort_activity_most_recent:
                                    sortColumn = "activity_date";
                                    sortDecsending = true;
                                    break;

                                case R.string.sort_activity_longest_ago:
                                    sortColumn = "activity_date";
                                    sortDecsending = false;
                                    break;

                                case R.string.sort_team_sales_30_most:
                                    sortColumn = "most_sales_last_30_days";
                                    sortDecsending = true;
                                    break;

                                case R.string.sort_team_sales_30_fewest:
                                    sortColumn = "most_sales_last_30_days";
                                    sortDecsending = false;
                                    break;

                                case R.string.sort_team_sales_7_most:
                                    sortColumn = "most_sales_last_7_days";
                                    sortDecsending = true;
                                    break;

                                case R.string.sort_team_sales_7_fewest:
                                    sortColumn = "most_sales_last_7_days";
                                    sortDecsending = false;
                                    break;
                                case R.string.sort_team_sales_1_most:
                                    sortColumn = "most_sales_last_1_day";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_team_sales_1_fewest:
                                    sortColumn = "most_sales_last_1_day";
                                    sortDecsending = false;
                                    break;
                                case R.string.sort_app_30_most:
                                    sortColumn = "most_shares_last_30_days";
                                    sortDecsending = true;
                                    break;

                                case R.string.sort_app_30_fewest:
                                    sortColumn = "most_shares_last_30_days";
                                    sortDecsending = false;
                                    break;

                                case R.string.sort_app_7_most:
                                    sortColumn = "most_shares_last_7_days";
                                    sortDecsending = true;
                                    break;

                                case R.string.sort_app_7_fewest:
                                    sortColumn = "most_shares_last_7_days";
                                    sortDecsending = false;
                                    break;
                                case R.string.sort_app_1_most:
                                    sortColumn = "most_shares_last_1_day";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_app_1_fewest:
                                    sortColumn = "most_shares_last_1_day";
                                    sortDecsending = false;
                                    break;
                                case R.string.sort_ach_longest:
                                    sortColumn = "achievement_date";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_ach_fewest:
                                    sortColumn = "achievement_date";
                                    sortDecsending = false;
                                    break;
                                case R.string.sort_signup_most_recent:
                                    sortColumn = "signup_date";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_signup_longest_ago:
                                    sortColumn = "signup_date";
                                    sortDecsending = false;
                                    break;
                                // The progress labels offer only one order, descending by
                                // progress_count.
                                case R.string.sort_progress_bronze:
                                case R.string.sort_progress_silver:
                                case R.string.sort_progress_gold:
                                    sortColumn = "progress_count";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_level_bronze_recent:
                                case R.string.sort_level_silver_recent:
                                case R.string.sort_level_goldplus_recent:
                                case R.string.sort_level_gold_recent:
                                case R.string.sort_level_dir_recent:
                                    sortColumn = "achievement_date";
                                    sortDecsending = true;
                                    break;
                                case R.string.sort_level_bronze_longest:
                                case R.string.sort_level_silver_longest:
                                case R.string.sort_level_goldplus_longest:
                                case R.string.sort_level_gold_longest:
                                case R.string.sort_level_dir_longest:
                                    sortColumn = "achievement_date";
                                    sortDecsending = false;
                                    break;
                            }

                            // bSort makes SetupRepsListView send a request even though a list is
                            // cached. The new order comes back from the server rather than being
                            // applied to the list locally.
                            bSort = true;
                            SetupRepsListView();

                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
        return builder;
    }

    /**
     * Walks the fields of the generated R.string class, looks only at names starting with sort,
     * turns each name into its string id and compares that string's text with label. The loop
     * stops at the first field whose text matches, and that field's id is returned. If no field
     * name starts with sort, the result is -1.
     */
    public int getResId(String label, Class<?> c) {
        Field[] fields = R.string.class.getFields();
        Integer id = -1;
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().startsWith("sort")) {
                // getIdentifier resolves the field name to a string id at run time, so getString
                // can load the text in the current locale and compare it with the label the dialog
                // showed.
                id = getResources().getIdentifier(field.getName(), "string", getPackageName());
                if (getString(id).equals(label)) {
                    break;
                }
            }
        }

        return id;
    }

    /**
     * Makes the layout's toolbar the action bar, with its background and an up arrow, then sets
     * the title text from the current view. Any view not listed gets the default header.
     */
    public void SetupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Title text shown in the toolbar
        TextView title = (TextView) findViewById(R.id.txtActionBarTitle);

        String strTitle = "";
        switch (TelreDor.currentRepView) {
            case "team_all":
                strTitle = getString(R.string.rep_header_team_all);
                break;
            case "team_new":
                strTitle = getString(R.string.rep_header_team_new);
                break;
            case "level_bronze":
                strTitle = getString(R.string.rep_header_bronze_reps);
                break;
            case "level_silver":
                strTitle = getString(R.string.rep_header_silver_reps);
                break;
            case "level_gold":
                strTitle = getString(R.string.rep_header_gold_reps);
                break;
            case "level_director":
                strTitle = getString(R.string.rep_header_dir);
                break;
            case "level_goldplus":
                strTitle = getString(R.string.rep_header_gold_plus_reps);
                break;
            case "progress_bronze":
                strTitle = getString(R.string.rep_header_towards_bronze);
                break;
            case "progress_silver":
                strTitle = getString(R.string.rep_header_towards_silver);
                break;
            case "progress_gold":
                strTitle = getString(R.string.rep_header_towards_gold);
                break;
            case "team_sales_activity":
                strTitle = getString(R.string.rep_header_sales_activity);
                break;
            case "app_activity":
                strTitle = getString(R.string.rep_header_app_activity);
                break;
            case "app_whoneeds":
                strTitle = getString(R.string.rep_header_who_needs);
                break;
            case "achievement_firstita":
                strTitle = getString(R.string.rep_header_first_ita);
                break;
            case "achievement_firstrep":
                strTitle = getString(R.string.rep_header_first_rep);
                break;
            case "achievement_2020":
                strTitle = getString(R.string.rep_header_2020);
                break;
            default:
                strTitle = getString(R.string.rep_header_default);
                break;
        }
        title.setText(strTitle);

    }

    /**
     * Chooses between fetching and rebinding. A request is sent when no list is cached, when a
     * next page is wanted (bGetMore) or when a sort was chosen (bSort); otherwise LoadReps binds
     * the cached list. The request carries the view, the sort column and direction, and the
     * exclusions. Its response either appends to or replaces TelreDor's current reps.
     */
    public void SetupRepsListView() {
        final LinearLayout llRepFooter = (LinearLayout) findViewById(R.id.llRepFooter);

        if (TelreDor.getCurrentReps() == null || bGetMore || bSort) {
            // With no cached list there is nothing to append to, so paging is switched off and the
            // response will replace the list.
            if(TelreDor.getCurrentReps() == null){
                //if null, make sure get more is false so we don't add a list later
                bGetMore = false;
            }

            //clear bSort value
            bSort = false;

            // add show wait dialog
            pd = new ProgressDialog(this, R.style.MyTheme);
            // The spinner cannot be cancelled, so the screen stays blocked until a callback or
            // LoadReps dismisses it.
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();

            // exclusions is read once, here, when the request is built; it is cleared only when
            // the request completes.
            WebServiceHandler.GetUserPersonalReps(TelreDor.currentRepView,sortColumn, sortDecsending, exclusions, new GetUserPersonalUsersListener() {
                @Override
                public void onCompleted(UserPersonalUserCollection reps) {

                    try {

                        //clear exclusions
                        if (exclusions != null) {
                            // Exclusions belong to one request. Clearing them makes a later sort
                            // or fresh load send null.
                            exclusions = null;
                        }
                        // dismiss wait dialog
                        if (pd != null) {
                            pd.dismiss();
                        }

                        //test for data, if there is data, populate reps, else setup alert window

                        if(reps.Items.length > 0){
                            //show the footer
                            llRepFooter.setVisibility(View.VISIBLE);

                            //populate reps
                            if(bGetMore){
                                //add to existing list
                                TelreDor.getCurrentReps().Add(reps);
                            } else{
                                //replace list
                                TelreDor.setCurrentReps(reps);
                                // A fresh list can be paged again, so the end-of-list flag is
                                // cleared.
                                bLastPage = false;
                            }

                            // LoadReps dismisses the spinner once more and, after an append,
                            // resets bGetMore.
                            LoadReps();

                        } else {
                            // An empty page while paging marks the end of the list. The flag is
                            // reset, the rows already shown stay, the footer stays visible and no
                            // dialog appears. bLastPage keeps the last row from asking again.
                            if(bGetMore){
                                //no more to add, so set flag
                                bGetMore = false;
                                bLastPage = true;
                            }
                            else {
                                //hide footer
                                llRepFooter.setVisibility(View.GONE);

                                // no data, so create a new message saying no items here
                                AlertDialog.Builder builder = new AlertDialog.Builder(Reps.this);
                                // A fresh empty result shows a message that closes on OK with no
                                // further action. The footer was hidden just before, so the sort
                                // dialog cannot be opened for an empty list.
                                builder.setTitle(R.string.reps_noreps);
                                builder.setMessage(R.string.reps_norepsmsg);
                                builder.setNeutralButton(R.string.OK, null);
                                builder.show();
                            }
                        }


                    } catch (Exception ex) {
                        // Log exception here
                        if (pd != null) {
                            // Processing can fail after the spinner was already dismissed, so it
                            // is dismissed again here; a second dismiss is guarded only by the
                            // null check.
                            pd.dismiss();
                        }
                        TelreDor.HandleError(ex, null);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception ex, ExceptionTypes type) {
                    // A failed request also ends the wait, so the spinner is dismissed before the
                    // error is reported.
                    if (pd != null) {
                        pd.dismiss();
                    }

                    // An IOException is reported with the no-connection text; any other error type
                    // is passed to HandleError with no message.
                    if(type == ExceptionTypes.IOException){
                        TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
                    }else{
                        TelreDor.HandleError(ex, null);
                    }

                }
            });


        } else {
            // A cached list with no sort or page pending is bound again without a request, for
            // example when the activity resumes after RepDetail.
            LoadReps();
        }
    }

    /**
     * Binds the current reps to the list. After a page append, it resets bGetMore and notifies the
     * existing adapter, so the rows already shown keep their place. Otherwise it attaches a new
     * adapter. It is called from the response handler and directly when the cached list is reused.
     */
    public void LoadReps() {
        try {
            // dismiss wait dialog
            if (pd != null) {
                pd.dismiss();
            }

            // bGetMore is cleared before notifyDataSetChanged, so when the new last row is bound,
            // the paging check can ask for the following page.
            if (bGetMore) {
                bGetMore = false;
                repAdapter.notifyDataSetChanged();

            } else {
                repAdapter = new RepsAdapter();
                repResults.setAdapter(repAdapter);
            }
        } catch (Exception ex) {
            // Log exception here
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Holds no data of its own: every call reads TelreDor.getCurrentReps(), so replacing or
     * appending to that collection is what changes the rows.
     */
    private class RepsAdapter extends BaseAdapter {

        public RepsAdapter() {
        }


        @Override
        public int getCount() {
            try {
                // Any failure here, such as no cached list, is reported and the list shows no
                // rows.
                return TelreDor.getCurrentReps().Items.length;
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the rep at position from the shared collection; a failure is reported
                // and null is returned.
                return TelreDor.getCurrentReps().Items[position];
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            View repRowView = null;

            try {
                LayoutInflater inflater = getLayoutInflater();
                // Final so the click listeners created below can capture this row's rep.
                final UserPersonalUserObject user = TelreDor.getCurrentReps().Items[position];

                // The sales and app-activity views share the reps_item_sales layout. The app view
                // fills the same txtSalesLast* fields with share counts. Each bind inflates a new
                // row and ignores the recycled rowView, whose buttons, icons and padding would carry
                // another rep's state.
                if (TelreDor.currentRepView.equals("team_sales_activity")) {
                    repRowView = inflater.inflate(R.layout.reps_item_sales, null, true);
                } else if (TelreDor.currentRepView.equals("app_activity")) {
                    repRowView = inflater.inflate(R.layout.reps_item_sales, null, true);
                } else {
                    repRowView = inflater.inflate(R.layout.reps_item, null, true);
                }

                TextView txtName = (TextView) repRowView.findViewById(R.id.txtName);


                // A missing first or last name becomes empty text. With only a last name, the row
                // text starts with a space.
                txtName.setText((user.FirstName != null ? user.FirstName : "") + " " + (user.LastName != null ? user.LastName : ""));
                TextView txtLocation = (TextView) repRowView.findViewById(R.id.txtLocation);
                txtLocation.setText(user.City + ", " + user.State);

                final ImageView ivProfilePic2 = (ImageView) repRowView.findViewById(R.id.ivProfilePic2);

                ////create target
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The radius starts at 20 pixels. Every later step overwrites it, and the
                        // density-based value decides the result.
                        float corner = 20f;
                        try {
                            //pick the corner radius by screen density
                            float pixelDensity = getResources().getDisplayMetrics().density;

                            // applyDimension converts 20 dp to pixels at the screen density, and
                            // the cast truncates the result; at density 2.625 this is 52.5, stored
                            // as 52. This value is kept only when density is below 1.
                            corner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

                            // Each branch multiplies a fixed base by the density cast to int. At
                            // density 2.625 the xhdpi branch gives 20 × 2 = 40 pixels. Density 3.5
                            // gives 15 × 3 = 45, density 4 gives 10 × 4 = 40, and density 1.5
                            // gives 25 × 1 = 25.
                            if (pixelDensity >= 4f) {
                                //xxxhdpi
                                corner = 10f * (int) getResources().getDisplayMetrics().density;
                            } else if (pixelDensity >= 3f) {
                                //xxhdpi
                                corner = 15f * (int) getResources().getDisplayMetrics().density;
                            } else if (pixelDensity >= 2f) {
                                //xhdpi
                                corner = 20f * (int) getResources().getDisplayMetrics().density;
                            } else if (pixelDensity >= 1f) {
                                //hdpi
                                corner = 25f * (int) getResources().getDisplayMetrics().density;
                            }

                            // Returns a copy of the same size with the two left-hand corners
                            // rounded by corner pixels and the right-hand corners square; the copy
                            // replaces whatever the view showed.
                            Bitmap bmpWithBorder = getRoundedTopLeftCornerBitmap(bitmap, (int) corner);

                            ivProfilePic2.setImageBitmap(bmpWithBorder);

                        } catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed load is reported, and the image view keeps whatever the layout
                        // gave it.
                        TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Picasso holds a Target only weakly: the row's image view keeps it, so it is not
                // collected before its image arrives and goes with the row.
                ivProfilePic2.setTag(target);

                //check if we have a picture
                if (user.ProfileImageURL != null) {
                    // Only a URL that is not blank is loaded. A blank URL loads nothing and gets
                    // no padding; only a null URL gets the 20-pixel padding below.
                    if (!user.ProfileImageURL.trim().equals("")) {

                        //Use Picasso
                        Picasso.with(getApplicationContext())
                                .load(user.ProfileImageURL)
                                .into(target);

                    }
                } else {
                    //We don't have a picture, so set a padding
                    ivProfilePic2.setPadding(20, 20, 20, 20);
                }

                final ImageView ivCurrentLevel = (ImageView) repRowView.findViewById(R.id.ivCurrentLevel);

                // The info button opens RepDetail for this row's rep.
                Button btnInfo = (Button) repRowView.findViewById(R.id.ivRepMoreInfo);

                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rep is handed over through TelreDor.setCurrentPersonalUser; the
                        // intent itself carries no extras.
                        Intent intent = new Intent(Reps.this, RepDetail.class);
                        TelreDor.setCurrentPersonalUser(user);
                        startActivityForResult(intent, 0);
                    }
                });

                ImageButton btnEmail = (ImageButton) repRowView.findViewById(R.id.btnEmail);

                // Only a non-blank address gets a click handler. A null or blank address dims the
                // button to half opacity and disables it.
                if (user.EmailAddress != null) {
                    if (!user.EmailAddress.trim().equals("")) {
                        btnEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // Uri.fromParts puts the address in the mailto scheme-specific
                                    // part. ACTION_SENDTO with a mailto URI offers apps that
                                    // handle email, and the chooser lets the user pick one.
                                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", user.EmailAddress, null));
                                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });
                    } else {
                        btnEmail.setAlpha(.5f);
                        btnEmail.setEnabled(false);
                    }
                } else {
                    btnEmail.setAlpha(.5f);
                    btnEmail.setEnabled(false);
                }

                ImageButton btnCall = (ImageButton) repRowView.findViewById(R.id.btnCall);
                ImageButton btnSMS = (ImageButton) repRowView.findViewById(R.id.btnSMS);

                // Call and SMS both depend on CellNumber. A non-blank number makes both buttons
                // visible and wires them up. A null or blank number dims and disables both buttons
                // and leaves their visibility as the layout set it.
                if (user.CellNumber != null) {
                    if (!user.CellNumber.trim().equals("")) {

                        btnCall.setVisibility(View.VISIBLE);
                        btnSMS.setVisibility(View.VISIBLE);

                        btnCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // does not place the call itself.
                                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.CellNumber));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });

                        btnSMS.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // ACTION_SENDTO with an sms: URI opens a messaging app
                                    // addressed to the number.
                                    final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + user.CellNumber));
                                    startActivity(smsIntent);
                                } catch (Exception ex) {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });
                    } else {
                        btnCall.setAlpha(.5f);
                        btnCall.setEnabled(false);

                        btnSMS.setAlpha(.5f);
                        btnSMS.setEnabled(false);
                    }

                } else {
                    btnCall.setAlpha(.5f);
                    btnCall.setEnabled(false);

                    btnSMS.setAlpha(.5f);
                    btnSMS.setEnabled(false);
                }


                // Only the sales and app views fill the three period counters; they show the 1-,
                // 7- and 30-day figures as plain numbers.
                if (TelreDor.currentRepView.equals("team_sales_activity")) {
                    //Setup sales level view
                    TextView txtSalesLast1 = (TextView) repRowView.findViewById(R.id.txtSalesLast1);
                    TextView txtSalesLast7 = (TextView) repRowView.findViewById(R.id.txtSalesLast7);
                    TextView txtSalesLast30 = (TextView) repRowView.findViewById(R.id.txtSalesLast30);

                    txtSalesLast1.setText(String.valueOf(user.SalesLast1Day));
                    txtSalesLast7.setText(String.valueOf(user.SalesLast7Days));
                    txtSalesLast30.setText(String.valueOf(user.SalesLast30Days));

                } else if (TelreDor.currentRepView.equals("app_activity")) {
                    //Setup app activity level view
                    TextView txtAppShareLast1 = (TextView) repRowView.findViewById(R.id.txtSalesLast1);
                    TextView txtAppShareLast7 = (TextView) repRowView.findViewById(R.id.txtSalesLast7);
                    TextView txtAppShareLast30 = (TextView) repRowView.findViewById(R.id.txtSalesLast30);

                    txtAppShareLast1.setText(String.valueOf(user.SharesLast1Day));
                    txtAppShareLast7.setText(String.valueOf(user.SharesLast7Days));
                    txtAppShareLast30.setText(String.valueOf(user.SharesLast30Days));

                } else if (!TelreDor.currentRepView.equals("team_sales_activity") && !TelreDor.currentRepView.equals("app_activity")) {
                    // All the remaining views show the latest activity line, the level icons and
                    // the achievements.
                    TextView txtDetail = (TextView) repRowView.findViewById(R.id.txtActivityDetail);

                    // Without an activity message, the detail keeps its layout text. With one, the
                    // time since LastRepActivityDate from TelreDor.getTimeAgo is appended after a
                    // space.
                    if (user.LastRepActivityMessage != null) {
                        txtDetail.setText(user.LastRepActivityMessage + " " + TelreDor.getTimeAgo(user.LastRepActivityDate));
                    }
                    ImageView ivLevel1 = (ImageView) repRowView.findViewById(R.id.ivRepLevel1);
                    ImageView ivLevel2 = (ImageView) repRowView.findViewById(R.id.ivRepLevel2);
                    ImageView ivLevel3 = (ImageView) repRowView.findViewById(R.id.ivRepLevel3);

                    // A null CalculatedLevel is switched on as "", so the row still gets its
                    // achievements and the paging check. Rep to Gold share setLevelIcons with
                    // progress. The top three levels hide the progress icons and show a fixed
                    // badge. Any other level string leaves the layout defaults.
                    switch (user.CalculatedLevel != null ? user.CalculatedLevel : "") {
                        case "Rep":
                            TelreDor.setLevelIcons(user.CalculatedLevel, user.NextLevelProgress, ivLevel1, ivLevel2, ivCurrentLevel);
                            break;
                        case "Bronze":
                            TelreDor.setLevelIcons(user.CalculatedLevel, user.NextLevelProgress, ivLevel1, ivLevel2, ivCurrentLevel);
                            break;
                        case "Silver":
                            TelreDor.setLevelIcons(user.CalculatedLevel, user.NextLevelProgress, ivLevel1, ivLevel2, ivCurrentLevel);
                            break;
                        case "Gold":
                            TelreDor.setLevelIcons(user.CalculatedLevel, user.NextLevelProgress, ivLevel1, ivLevel2, ivCurrentLevel);
                            break;
                        case "GoldPlus":
                            ivCurrentLevel.setImageResource(R.drawable.dashboard_goldplus);
                            ivLevel1.setVisibility(View.GONE);
                            ivLevel2.setVisibility(View.GONE);
                            ivLevel3.setVisibility(View.GONE);
                            break;
                        case "DirectorInTraining":
                            ivCurrentLevel.setImageResource(R.drawable.dashboard_dit);
                            ivLevel1.setVisibility(View.GONE);
                            ivLevel2.setVisibility(View.GONE);
                            ivLevel3.setVisibility(View.GONE);
                            break;
                        case "Director":
                            ivCurrentLevel.setImageResource(R.drawable.dashboard_director);
                            ivLevel1.setVisibility(View.GONE);
                            ivLevel2.setVisibility(View.GONE);
                            ivLevel3.setVisibility(View.GONE);
                            break;
                    }

                    //Setup achievements
                    SetupAchievements(user, repRowView);
                }

                //Set current level icon
                TelreDor.setCurrentLevelIcon(user.CalculatedLevel != null ? user.CalculatedLevel : "", ivCurrentLevel);

                // Binding the last row fetches the next page only when the list length is a
                // multiple of 10, which is taken to mean the last page came back full. With 20
                // reps, binding position 19 asks for more; with 25 it does not. The whole current
                // collection is passed as exclusions, and bGetMore makes the response append to
                // the list rather than replace it. No page is asked for while one is on its way or
                // after an empty one.
                if (position == TelreDor.getCurrentReps().Items.length - 1) {
                    //last row shown and the list is a multiple of 10, so fetch the next page
                    if (TelreDor.getCurrentReps().Items.length % 10 == 0 && !bGetMore && !bLastPage) {
                        // Both are set before the call because SetupRepsListView decides whether
                        // to send a request by testing bGetMore, and it sends exclusions with that
                        // request.
                        bGetMore = true;
                        exclusions = TelreDor.getCurrentReps();
                        SetupRepsListView();
                    }
                }

            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }

            // Each call returns the row inflated for this position; a recycled rowView is never
            // returned.
            return repRowView;
        }

    }

    /**
     * Paints the progress icons with the drawable levelImg according to the signed-in user's
     * NextLevelProgress: 1 fills the first icon, 2 fills the first two, and any other value
     * changes nothing.
     */
    public void setLevelIcons(int levelImg, View levelView) {
        ImageView ivLevel1 = (ImageView) levelView.findViewById(R.id.ivRepLevel1);
        ImageView ivLevel2 = (ImageView) levelView.findViewById(R.id.ivRepLevel2);
        ImageView ivLevel3 = (ImageView) levelView.findViewById(R.id.ivRepLevel3);

        if (TelreDor.getCurrentUser().NextLevelProgress == 1) {
            ivLevel1.setBackgroundResource(levelImg);
        } else if (TelreDor.getCurrentUser().NextLevelProgress == 2) {
            ivLevel1.setBackgroundResource(levelImg);
            ivLevel2.setBackgroundResource(levelImg);
        }
    }

    /**
     * Shows up to five achievement icons in slots found by building the ids ivAchievement1 to
     * ivAchievement5 from the index. Each achievement is a Gson LinkedTreeMap, and its Type entry
     * chooses the icon. With seven achievements only the first five show. Any exception, such as a
     * null list, is swallowed, and the row keeps whatever was set before it.
     */
    public void SetupAchievements(UserPersonalUserObject user, View view) {
        try {
            ArrayList achievements = (ArrayList) user.Achievements;

            for (int i = 0; i < achievements.size(); i++) {
                if (i < 5) {
                    // The slot id is looked up by name at run time, so position i uses the view
                    // named ivAchievement followed by i + 1.
                    ImageView ivAchievement = (ImageView) view.findViewById(getResources().getIdentifier("ivAchievement" + String.valueOf(i + 1), "id", getApplicationContext().getPackageName()));

                    ivAchievement.setVisibility(View.VISIBLE);
                    // The Type value is converted to text and passed to
                    // TelreDor.getAchievementIcon, which supplies the background resource.
                    ivAchievement.setBackgroundResource(TelreDor.getAchievementIcon(((LinkedTreeMap) achievements.get(i)).get("Type").toString()));
                }
            }
        } catch (Exception ex) {
            //TODO handle this exception, log etc
        }
    }

    /**
     * Clips input to a w-by-h rounded rectangle, with chosen quarters squared off. A mask is drawn
     * first, then input is drawn with SRC_IN, so it shows only where the mask has coverage. The
     * radius is pixels times density; 10 at density 3 gives 30 pixels. input is drawn at its own
     * size from the top-left corner and is not scaled to w and h.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps everything outside the mask transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // draw rectangle
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw any square corners
        if (squareTL) {
            //top left corner
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        // Each square flag fills one quarter of the mask with a plain rectangle, covering the
        // rounding of that corner. The halves use integer division, so with w = 101 the left
        // quarters end at 50 and the right quarters start at 50.
        if (squareTR) {
            //top right corner
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }
        if (squareBL) {
            //bottom left corner
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareBR) {
            //bottom right corner
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }

        // From here on, source pixels are kept only where the mask already has coverage, which
        // gives the picture the mask's outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);


        return output;
    }

    /**
     * Rounds all four corners of the picture with a fixed 20-pixel radius that is not scaled for
     * density; the output has the same size as input.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap input) {
        int pixels = 20;
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are the same full rectangle, so the picture is copied
        // without scaling.
        canvas.drawBitmap(input, rect, rect, paint);

        return output;
    }

    /**
     * Rounds the picture with radius rad, then squares the right half, so in the result only the
     * top-left and bottom-left corners are rounded. The output has the same size as input.
     */
    public static Bitmap getRoundedTopLeftCornerBitmap(Bitmap input, int rad) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = rad;
        // Covers the full height of the right half, from integer width / 2 to the right edge; for
        // a width of 99, that is x from 49 to 99.
        final Rect squareRight = new Rect((input.getWidth() / 2), 0, input.getWidth(), input.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawRect(squareRight, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        return output;
    }

    public static Bitmap getRoundedCornerBitmap2(Bitmap input) {
        //create bitmap for the rounded container
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);

        // SRC_IN is set on the paint before any drawing, so both the bitmap and the path below are
        // composited with it against whatever the canvas holds at that point.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawARGB(0, 0, 0, 0);

        final int color = 0xff424242;
        paint.setColor(color);

        canvas.drawBitmap(input, rect, rect, paint);

        Path path = RoundedRect(50, 50, 0, 0, 20, 20, true);
        canvas.drawPath(path, paint);

        return output;
    }

    /**
     * Builds a closed rectangle path with quadratic-curve corners. It starts on the right edge at
     * top + ry and traces the top edge leftwards, then down the left side, along the bottom and up
     * the right side. Negative radii become 0, and each radius is capped at half of its side; a
     * 40-by-30 rectangle with rx 30 and ry 20 uses rx 20 and ry 15.
     */
    public static Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean squareBottom) {

        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float rectWidth = right - left;
        float rectHeight = bottom - top;
        if (rx > rectWidth / 2)
            rx = rectWidth / 2;
        if (ry > rectHeight / 2)
            ry = rectHeight / 2;
        // The straight part of each side left after its two corners. With width 40 and rx 20 this
        // is 0, so the top edge is made of corner curves only.
        float widthMinusCorners = (rectWidth - (2 * rx));
        float heightMinusCorners = (rectHeight - (2 * ry));

        // Every later step is relative, so each segment starts where the previous one ended.
        path.moveTo(right, top + ry);
        //top right corner
        path.rQuadTo(0, -ry, -rx, -ry);
        path.rLineTo(-widthMinusCorners, 0);
        //top left corner
        path.rQuadTo(-rx, 0, -rx, ry);
        path.rLineTo(0, heightMinusCorners);

        //bottom side
        if (squareBottom) {
            // A square bottom replaces the two lower curves with straight steps: ry down, the full
            // width across, then ry up, ending where the right side begins.
            path.rLineTo(0, ry);
            path.rLineTo(rectWidth, 0);
            path.rLineTo(0, -ry);
        } else {
            path.rQuadTo(0, ry, rx, ry);
            path.rLineTo(widthMinusCorners, 0);
            path.rQuadTo(rx, 0, rx, -ry);
        }
        path.rLineTo(0, -heightMinusCorners);

        // close joins the end of the right side back to the starting point.
        path.close();

        return path;
    }

    /**
     * Both dialogs are static and may still be showing, so they are dismissed before the activity
     * is destroyed; the null checks cover an instance that never created them.
     */
    @Override
    public void onDestroy() {
        try{
            if(alert !=null)
            {
                alert.dismiss();
            }

            if (pd!= null)
            {
                pd.dismiss();
            }

        } catch (Exception ex){
            TelreDor.HandleError(ex, null);
        }

        // super.onDestroy is called after the try, so a failure while dismissing does not skip it.
        super.onDestroy();
    }

    /**
     * Clips a picture to the ellipse that fits its bounds and shows it in imageView. With bResize
     * it is first scaled to 100 by 100 pixels without filtering, so the clip becomes a circle. A
     * null bResize throws when it is unboxed, and the catch reports the error.
     */
    public void DisplayProfileCircleImage(Bitmap profilePic, ImageView imageView, Boolean bResize){
        try{

            if(bResize) {
                profilePic = Bitmap.createScaledBitmap(profilePic, 100, 100, false);
            }

            Bitmap output = Bitmap.createBitmap(profilePic.getWidth(), profilePic.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, profilePic.getWidth(), profilePic.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);

            // Only the oval's coverage matters: the SRC_IN draw below keeps picture pixels inside
            // it and leaves the rest transparent.
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(profilePic, rect, rect, paint);
            imageView.setImageBitmap(output);

        } catch (Exception ex){
            TelreDor.HandleError(ex, null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The menu is inflated inside a try, so a failure is reported and the superclass
            // result is still returned.
            getMenuInflater().inflate(R.menu.reps_menu, menu);
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{

            // The toolbar's up arrow arrives as android.R.id.home, and the app's own R.id.home is
            // handled the same way; both close this screen. itemSponsor opens Upline. Any other id
            // goes to the superclass, and an exception makes the method return false.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.home:
                    finish();
                    break;
                case R.id.itemSponsor:
                    Intent intent = new Intent(this, Upline.class);
                    startActivity(intent);
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }

            return true;

        } catch(Exception ex){
            TelreDor.HandleError(ex, null);
        }
        return false;
    }

}
