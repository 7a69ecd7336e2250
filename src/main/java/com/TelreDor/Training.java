/*
 * Fetches the training categories and items from the web service, shows one image button per
 * category, and lists the items of the selected category below them. onCreate shows a blocking
 * spinner and calls WebServiceHandler.GetTraining. Its success callback stores both collections in
 * TelreDor, seeds the filtered list with every item and calls SetupTrainingCategories. Each
 * category button and the recent-items button writes a new filtered collection to TelreDor,
 * retitles the action bar and calls SetupTrainingItems. SetupTrainingItems attaches a fresh
 * TrainingItemsAdapter, whose rows start an intent chosen by the item's category when tapped.
 */
package com.TelreDor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists training categories as image buttons and the items of the selected category below them;
 * all data is read from and written to TelreDor statics.
 */
public class Training extends AppCompatActivity {
    /**
     * Replaced by a new instance on every SetupTrainingItems call, so it always refers to the
     * adapter currently bound to the list.
     */
    public TrainingItemsAdapter trainingItemsAdapter;
    public TextView txtItemsLabel;
    /**
     * Picasso holds a Target only weakly, so each category target is added here to stay reachable
     * until its bitmap arrives; the list grows by one per category button built.
     */
    final List<Target> categoryTargets = new ArrayList<Target>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Not cancelable, so the user cannot dismiss it and must wait for the fetch; the success path,
     * the error path, SetupTrainingItems and onDestroy all dismiss it.
     */
    public ProgressDialog pd;
    ListView trainingCategories, trainingItemsResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        // Cleared on every creation so no category starts selected; a category button later sets
        // it to that category's code.
        TelreDor.TrainingItemSort = "";
        // Looked up before the request starts because SetupTrainingItems, reached from the success
        // callback, binds its adapter to this view.
        trainingItemsResults = (ListView)findViewById(R.id.lvTrainingItems);
        SetupActionBar();

        //progress dialog
        pd = new ProgressDialog(Training.this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the request so nothing can be tapped until a callback dismisses it.
        pd.show();

        // The two listeners split the outcome: onCompleted receives the parsed collections, and
        // onError receives the failure and its kind.
        WebServiceHandler.GetTraining
                (
                        new GetTrainingListener() {
                            public void onCompleted(TrainingCategoryCollection Categories, TrainingItemCollection Items) {
                                try {
                                    //hide loading spinner if it is initialised
                                    if (pd != null) {
                                        pd.dismiss();
                                        // Stored globally because the click handlers and the
                                        // adapter read the lists from TelreDor, not from
                                        // these parameters.
                                        TelreDor.setCurrentTrainingCategories(Categories);
                                        TelreDor.setCurrentTrainingItems(Items);

                                        // An empty code makes FilterByCategoryCode return every
                                        // item in a new array, so with 5 items loaded the filtered
                                        // list starts with all 5 and the first list shown contains
                                        // everything.
                                        TrainingItemObject[] sortedItems = TelreDor.getCurrentTrainingItems().FilterByCategoryCode("");
                                        TelreDor._filteredTrainingItems = new TrainingItemCollection();
                                        TelreDor.getCurrentFilteredTrainingItems().Items = sortedItems;

                                        // Runs only after the globals are set, because the buttons
                                        // and the adapter it builds read them.
                                        SetupTrainingCategories();

                                    }
                                } catch (Exception e) {
                                    // A failure while storing the data or building the views still
                                    // clears the spinner before the error is reported.
                                    if(pd != null) pd.dismiss();
                                    TelreDor.HandleError(e, null);
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onError(Exception e, ExceptionTypes ExType) {
                                // Only an IOException gets the no-connection message; every other
                                // kind passes null as the message.
                                if(ExType == ExceptionTypes.IOException){
                                    TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                                } else {
                                    TelreDor.HandleError(e, null);
                                }
                                // The spinner is dismissed after the error has been reported,
                                // whatever its kind.
                                if(pd != null) pd.dismiss();
                            }
                        }
                );
    }
    /**
     * Builds the category strip. It shows the recent-items button, then inflates one image button
     * per loaded category in collection order and appends it to llCategories after whatever that
     * layout already holds. Each button loads its image through Picasso and filters the items by
     * its own code when clicked. It ends by binding the item list, so the list appears even when
     * there are no categories.
     */
    private void SetupTrainingCategories() {
        try
        {
            final LinearLayout llCategories = (LinearLayout)findViewById(R.id.llCategories);
            final ImageButton ibRecentItems = (ImageButton)findViewById(R.id.ibRecentItems);

            ibRecentItems.setVisibility(View.VISIBLE);
            // Recent Items puts the full item collection object itself in the filtered slot, not a
            // filtered copy, then retitles the bar and rebinds the list.
            ibRecentItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelreDor.setCurrentFilteredTrainingItems(TelreDor.getCurrentTrainingItems());

                    TextView txtActionBarTitle = (TextView)findViewById(R.id.txtActionBarTitle);
                    txtActionBarTitle.setText("Recent Items");
                    SetupTrainingItems();
                }
            });

            for(int cc = 0; cc < TelreDor.getCurrentTrainingCategories().Items.length; cc++)
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent and then added; the next step gives it the same
                // LayoutParams object as the recent-items button so both share size and margins.
                final ImageButton ibCategory = (ImageButton) inflater.inflate(R.layout.training_category_item, null);
                llCategories.addView(ibCategory);

                ibCategory.setLayoutParams (ibRecentItems.getLayoutParams());

                // Declared final so the target and click handler built in this pass capture this
                // pass's category rather than a later one.
                final TrainingCategoryObject category = TelreDor.getCurrentTrainingCategories().Items[cc];

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // Once the bitmap arrives it is stretched to fill the button and the
                            // button is made visible.
                            ibCategory.setScaleType(ImageView.ScaleType.FIT_XY);
                            ibCategory.setImageBitmap(bitmap);
                            ibCategory.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            TelreDor.HandleError(e, null);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                // Kept in categoryTargets so the weakly held target is not collected before
                // Picasso delivers.
                categoryTargets.add(target);

                ibCategory.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the selected code in TelreDor.TrainingItemSort before
                                // filtering.
                                TelreDor.TrainingItemSort = category.Code;
                                // With item codes VIDEOS, AUDIO, VIDEOS and a category code of
                                // VIDEOS, sortedItems holds the first and third items. Wrapping
                                // them in a new collection leaves the full list in TelreDor
                                // untouched.
                                TrainingItemObject[] sortedItems = TelreDor.getCurrentTrainingItems().FilterByCategoryCode(category.Code);

                                TrainingItemCollection newItems = new TrainingItemCollection();
                                newItems.Items = sortedItems;
                                TelreDor.setCurrentFilteredTrainingItems(newItems);

                                TextView txtActionBarTitle = (TextView)findViewById(R.id.txtActionBarTitle);
                                txtActionBarTitle.setText(category.Name);
                                SetupTrainingItems();
                            }
                        }
                );

                // Started after the click handler is attached, so the button already responds to
                // taps while its image is still loading.
                Picasso.with(getApplicationContext()).load(category.ImageURL).into(target);
            }

            // Binds the list once for the initial filter set in onCreate.
            SetupTrainingItems();
        }
        catch (Exception e)
        {
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Dismisses the spinner, which is still showing on the first call, then attaches a new
     * adapter. The adapter reads the filtered collection from TelreDor on every call, so a new
     * instance makes the list query the count and rows again for the current filter.
     */
    private void SetupTrainingItems() {
        try
        {
            if(pd != null)
                pd.dismiss();

            //Tell the adapter class that it has to dataset and refresh the ListView
            trainingItemsAdapter = new TrainingItemsAdapter();
            trainingItemsResults.setAdapter(trainingItemsAdapter);
        } catch (Exception e){
            TelreDor.HandleError(e, null);
        }
    }
    /**
     * Holds no copy of the items; every call reads the current filtered collection from
     * TelreDor.
     */
    private class TrainingItemsAdapter extends BaseAdapter {

        public TrainingItemsAdapter () {}

        @Override
        public int getCount() {
            try {
                // Any exception is reported and the list gets zero rows.
                return TelreDor.getCurrentFilteredTrainingItems().Items.length;
            } catch (Exception e){
                TelreDor.HandleError(e, null);
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            try {
                return TelreDor.getCurrentFilteredTrainingItems().Items[position];
            } catch (Exception e){
                TelreDor.HandleError(e, null);
                // Any exception is reported and null stands in for the item.
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=null;
            try {
                LayoutInflater inflater=getLayoutInflater();
                vi = inflater.inflate(R.layout.training_item, null,true);

                // Read from TelreDor at bind time, so the row reflects the filter current when it
                // is drawn.
                final TrainingItemObject trainingItem = TelreDor.getCurrentFilteredTrainingItems().Items[position];

                TextView txtDescription = (TextView)vi.findViewById(R.id.txtDescription);
                txtDescription.setText(trainingItem.Title);

                final ImageView ivTraingingType = (ImageView)vi.findViewById(R.id.ivTrainingType);
                final Target mediaImg = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap myImg, Picasso.LoadedFrom from) {
                        try {
                            ivTraingingType.setImageBitmap(myImg);
                        } catch (Exception e){
                            TelreDor.HandleError(e, null);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                // The row's icon keeps this target reachable until Picasso delivers its bitmap, and
                // it goes with the row.
                ivTraingingType.setTag(mediaImg);

                // An empty ImageURL hides the icon with INVISIBLE, which still keeps its space in
                // the row layout.
                if(!trainingItem.ImageURL.equals(""))
                    Picasso.with(getApplicationContext()).load(trainingItem.ImageURL).into(mediaImg);
                else
                    ivTraingingType.setVisibility(View.INVISIBLE);

                LinearLayout llTrainingItem = (LinearLayout)vi.findViewById(R.id.llTrainingItem);
                llTrainingItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dispatches on the item's category code; a code outside these five cases
                        // makes the tap do nothing.
                        switch (trainingItem.CategoryCode)
                        {
                            case "VIDEOS":
                                VideoObject video = new VideoObject();
                                video.DirectURL = trainingItem.Url;
                                // The video is stored in TelreDor before either intent starts.
                                TelreDor.setCurrentVideo(video);
                                Intent myIntent;
                                // OpenTypeCode is lower-cased first, so Browser and BROWSER both
                                // open BrowserUrl in an outside viewer; any other value opens
                                // PlayVideo inside the app.
                                if(trainingItem.OpenTypeCode.toLowerCase().equals("browser")) {
                                    myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingItem.BrowserUrl));
                                }
                                else {
                                    myIntent = new Intent(Training.this, PlayVideo.class);
                                }
                                startActivity(myIntent);

                                break;
                            // AUDIO, DOCUMENTS, LINKS and PRESENTATIONS all hand Url to whichever
                            // app handles ACTION_VIEW for it.
                            case "AUDIO":
                                Intent audioIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingItem.Url));
                                startActivity(audioIntent);

                                break;
                            case "DOCUMENTS":
                                Intent docIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingItem.Url));
                                startActivity(docIntent);

                                break;
                            case "LINKS":
                                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingItem.Url));
                                startActivity(linkIntent);

                                break;
                            case "PRESENTATIONS":
                                Intent presentationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingItem.Url));
                                startActivity(presentationIntent);

                                break;
                        }
                    }
                });
            } catch (Exception e){
                TelreDor.HandleError(e, null);
            }
            return vi;
        }
    }
    private void SetupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        // Must run before the getSupportActionBar calls so that they configure this toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * pd is dismissed here to avoid leaving it attached to a destroyed window.
     */
    public void onDestroy() {
        try {
            if (pd != null)
                pd.dismiss();
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
        super.onDestroy();
    }
}
