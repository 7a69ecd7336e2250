/*
 * Shows a ranked list of users. onCreate sets a background and toolbar, then shows a
 * non-cancelable spinner while WebServiceHandler.GetUserRanks fetches ranks. On success the
 * response goes into the shared store through TelreDor.setCurrentUserRanks, and the list gets a
 * ReportAdapter that reads its count, items and rows from that store rather than from a copy of
 * its own, so the store must be set before the adapter is attached. Each row fills name, location
 * and rank text and starts Picasso loads for a flag and a profile picture, which
 * DisplayProfileCircleImage crops to a circle.
 */
package com.TelreDor;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;


public class Top100 extends AppCompatActivity {

    /**
     * This instance's dialog; every callback checks it for null before dismissing.
     */
    public ProgressDialog pd;
    ListView reportResults;
    ReportAdapter reportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top100);

        //Get references to layout controls
        ImageView ivBackground = (ImageView) findViewById(R.id.ivBackground);

        //Set images
        ivBackground.setImageBitmap(TelreDor.getBackround(R.drawable.street2_background_50));

        //Get reference to ListView
        reportResults = (ListView) findViewById(R.id.top100Results);

        SetupActionBar();
        SetupReport();
    }

    public void SetupActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Installing the toolbar as the action bar is what makes the getSupportActionBar calls
        // below act on it.
        setSupportActionBar(myToolbar);

        //Logo
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void SetupReport() {
        pd = new ProgressDialog( this, R.style.MyTheme);
        // Not cancelable, so the back key cannot close the spinner; only the two callbacks,
        // LoadReport or onDestroy dismiss it.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

        // Two listeners go to the request: the first receives the parsed ranks, the second a
        // failure with its ExceptionTypes value.
        WebServiceHandler.GetUserRanks(new GetUserRanksListener() {


            @Override
            public void onCompleted(UserRankCollection response) {
                // The dismiss in the catch keeps the spinner from staying up if storing the ranks
                // or binding the list throws.
                try {
                    if(pd != null)
                        pd.dismiss();
                    // Must come before LoadReport, because the adapter reads ranks from this
                    // shared store and never from response.
                    TelreDor.setCurrentUserRanks(response);
                    LoadReport();
                } catch (Exception ex) {
                    if(pd != null)
                        pd.dismiss();
                    TelreDor.HandleError(ex, null);
                }
            }
        }, new ErrorListener() {
            // A connectivity failure (ExceptionTypes.IOException) is reported with the noconn
            // string resource as its message; any other failure is reported with a null message.
            @Override
            public void onError(Exception error, ExceptionTypes exceptionType) {
                //Check if a connectivity error occurred
                if(exceptionType == ExceptionTypes.IOException) {
                    TelreDor.HandleError(error, getResources().getString(R.string.noconn));
                } else {
                    TelreDor.HandleError(error, null);
                }
                if(pd != null)
                    pd.dismiss();
            }
        });
    }

    /**
     * A new adapter is made on each call, so calling again rebinds the list to whatever the shared
     * store holds at that moment.
     */
    private void LoadReport() {
        try {

            if(pd != null)
                pd.dismiss();

            reportResults.setAdapter(new ReportAdapter());

        } catch(Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    private class ReportAdapter extends BaseAdapter {
        public ReportAdapter() {

        }

        /**
         * A null store or Items array throws here; the exception is reported and 0 returned, so
         * the list shows no rows. With 100 ranks stored there are 100 rows.
         */
        public int getCount() { try { return TelreDor.getCurrentUserRanks().Items.length; } catch(Exception ex) { TelreDor.HandleError(ex, null); } return 0;}

        /**
         * Position 100 in a 100-item array throws ArrayIndexOutOfBoundsException, which is
         * reported and turned into null.
         */
        public Object getItem(int position) { try { return TelreDor.getCurrentUserRanks().Items[position]; } catch (Exception ex) { TelreDor.HandleError(ex, null); } return null; }

        public long getItemId(int position) { return position; }

        /**
         * Each call inflates a fresh row without using convertView, so the Picasso targets tagged
         * onto a row's image views belong to that row alone.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            try {
                v = getLayoutInflater().inflate(R.layout.top100_item, null, true);

                // If anything from here on throws, the catch below reports it and the row is
                // returned filled only up to that point.
                final UserRankObject userRank = TelreDor.getCurrentUserRanks().Items[position];

                TextView txtLocation = (TextView) v.findViewById(R.id.txtLocation);
                // City Austin, State TX, Country US give Austin TX, US; a null field shows as the
                // text null.
                txtLocation.setText(userRank.City + " " + userRank.State + ", " + userRank.Country);

                TextView txtName = (TextView) v.findViewById(R.id.txtName);
                txtName.setText(userRank.FirstName +  ' ' + userRank.LastName);

                TextView txtRank = (TextView) v.findViewById(R.id.txtRank);
                // Rank 7 shows as #7.
                txtRank.setText("#"+String.valueOf(userRank.Rank));


                //Get references to layout controls
                final ImageView ivCountry = (ImageView) v.findViewById(R.id.ivCountry);

                if(!userRank.Country.equals("")) {
                    // Country US loads oldBaseURL followed by images/flag_US.png.
                    String countryURL = TelreDor.oldBaseURL + "images/flag_" + userRank.Country + ".png";
                    // Picasso keeps only a weak reference to a Target: the image view keeps this one
                    // from when the load starts, so it is not dropped before the bitmap arrives.
                    Picasso.with(getApplicationContext()).load(countryURL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                ivCountry.setImageBitmap(bitmap);
                            } catch(Exception ex) {
                                TelreDor.HandleError(ex, null);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                            ivCountry.setTag(this);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the flag's space in the row layout.
                    ivCountry.setVisibility(View.INVISIBLE);
                }

                final ImageView ivProfilePic = (ImageView) v.findViewById(R.id.ivProfilePic);
                final Target profileTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {

                            // With resize false the circle is cut at the downloaded bitmap's own
                            // size.
                            DisplayProfileCircleImage(bitmap, ivProfilePic, false);
                        } catch(Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                };
                // The row's image view keeps the target, so it is not garbage collected while the
                // row lives, and goes with the row.
                ivProfilePic.setTag(profileTarget);

                // A null, empty or all-blank URL skips the load and leaves the view as the layout
                // inflated it.
                if(userRank.ProfileImageURL != null && !userRank.ProfileImageURL.trim().equals("")) {
                    Picasso.with(getApplicationContext()).load(userRank.ProfileImageURL).into(profileTarget);
                }

            } catch(Exception ex) {
                TelreDor.HandleError(ex, null);
            }

            return v;
        }


    }

    @Override
    public void onDestroy() {
        try {
            // Dismissing before super.onDestroy keeps the dialog's window from outliving the
            // activity when the screen closes during the request.
            if(pd != null)
                pd.dismiss();
        } catch(Exception ex){ TelreDor.HandleError(ex, null); }
        super.onDestroy();
    }


    /**
     * When resize is true the bitmap is first scaled to 100x100. The output always has the input's
     * size, with the oval inscribed in it, so a non-square bitmap gives an ellipse.
     */
    public void DisplayProfileCircleImage(Bitmap bitmap, ImageView image, Boolean resize) {
        try {

            // Scaling goes straight to 100x100 without keeping the aspect ratio: a 300x200 input
            // is squeezed to 100x100, and the crop is then a circle of diameter 100.
            if(resize) {
                int newImageSize = 100;
                bitmap = Bitmap.createScaledBitmap(bitmap, newImageSize, newImageSize, false);
            }

            // ARGB_8888 has an alpha channel, which the corners outside the oval need in order to
            // end up transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // The color itself never shows: SRC_IN below keeps the bitmap's pixels only where the
            // oval left alpha, so only the oval's coverage matters.
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);

            //Keep only the part of the bitmap inside the oval
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The same rect as source and destination copies the pixels one to one, with no
            // scaling.
            canvas.drawBitmap(bitmap, rect, rect, paint);

            image.setImageBitmap(output);

        } catch(Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }
}
