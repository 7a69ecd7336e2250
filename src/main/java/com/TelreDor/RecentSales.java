/*
 * Shows the current user's recent sales as a list, fetching them from the web service and caching
 * the collection in TelreDor. When nothing is cached, SetupReport shows a blocking spinner,
 * requests the sales and, on success, stores them and calls LoadReport; a cached collection goes
 * straight to LoadReport. ReportAdapter reads each row from that cache and fills in its text, a
 * country flag and a circular sponsor photo loaded with Picasso. Dialogs are held in fields so
 * onDestroy can dismiss them.
 */
package com.TelreDor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class RecentSales extends AppCompatActivity {
    /**
     * Each instance of this screen has its own dialogs, list and adapter.
     */
    public ProgressDialog pd;
    public AlertDialog alert;
    ListView reportResults;
    ReportAdapter reportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recent_sales);
        ((ImageView)findViewById(R.id.ivBackground)).setImageBitmap(TelreDor.getBackround(R.drawable.street2_background_50));
        reportResults = (ListView) findViewById(R.id.lvRecentSales);

        SetupActionBar();
        SetupReport();
    }

    public void SetupActionBar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The spinner cannot be cancelled, so the user waits until the request completes or fails;
     * both callbacks dismiss it.
     */
    private void SetupReport() {
        if (TelreDor.getCurrentUserRecentSales() == null) {
            pd = new ProgressDialog(RecentSales.this, R.style.MyTheme);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
            WebServiceHandler.GetUserRecentSales(new GetUserRecentSalesListener() {
                @Override
                public void onCompleted(UserRecentSaleCollection sales) {
                    try {
                        if(pd!=null)pd.dismiss();
                        // An empty result shows a dialog whose OK closes the screen, but the empty
                        // collection is still cached and loaded, so a later visit skips the fetch
                        // and shows an empty list.
                        if(sales.Items.length == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecentSales.this);
                            builder.setTitle(R.string.recentsales_nosales);
                            builder.setMessage(R.string.recentsales_nosales_msg);
                            builder.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RecentSales.this.finish();
                                }
                            });
                            alert=builder.create();
                            alert.show();
                        }
                        TelreDor.setCurrentUserRecentSales(sales);
                        LoadReport();
                    } catch (Exception error) {
                        if(pd!=null)pd.dismiss();
                        TelreDor.HandleError(error, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception error, ExceptionTypes typeOfException) {
                    // IOException failures get the no-connection message and others none; the
                    // cache stays null, so the next visit fetches again.
                    if(typeOfException==ExceptionTypes.IOException){
                        TelreDor.HandleError(error,getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(error,null);
                    }
                    if(pd!=null)pd.dismiss();
                }
            });
        } else {
            LoadReport();
        }
    }

    /**
     * Dismisses the spinner again, which matters only on the fetch path, and attaches a new
     * ReportAdapter over TelreDor's cache.
     */
    private void LoadReport(){
        try {
            if(pd!=null)pd.dismiss();
            reportResults.setAdapter(new ReportAdapter());
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Both dialogs are dismissed so neither outlives the activity's window.
     */
    @Override
    public void onDestroy() {
        try {
            if (alert != null) alert.dismiss();
            if(pd!=null)pd.dismiss();
        }catch(Exception error){
            TelreDor.HandleError(error, null);
        }
        super.onDestroy();
    }

    /**
     * Applies the same oval mask as Profile.DisplayCircleImage to the given view. With
     * smallImageNeedsResize true the bitmap is first scaled to 100x100, so even a 300x150 image
     * ends as a 100x100 circle; with false, a non-square image becomes an ellipse.
     */
    public void DisplayProfileCircleImage(Bitmap bitmap, ImageView ivProfilePic, Boolean smallImageNeedsResize) {
        try {
            if(smallImageNeedsResize){
                bitmap=Bitmap.createScaledBitmap(bitmap,100,100,false);
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            // Only the alpha is used by SRC_IN below; the red never shows.
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            ivProfilePic.setImageBitmap(output);
        } catch (Exception error) {
            TelreDor.HandleError(error, null);
        }
    }

    /**
     * Reads straight from the cached sales collection, so it reflects whatever TelreDor
     * holds right now.
     */
    private class ReportAdapter extends BaseAdapter {
        public ReportAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // If the cache is null, the field access throws, the error is reported and the list
            // shows zero rows.
            try {
                return TelreDor.getCurrentUserRecentSales().Items.length;
            } catch (Exception error) {
                TelreDor.HandleError(error, null);
            }
            return 0;
        }
        @Override
        public Object getItem(int position) {
            // An out-of-range position throws, is reported, and yields null.
            try {
                return TelreDor.getCurrentUserRecentSales().Items[position];
            } catch (Exception error) {
                TelreDor.HandleError(error, null);
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            // Positions double as ids, since a sale row has no key of its own here.
            return position;
        }
        /**
         * Inflates a new row on every call without using convertView, binds the sale at position
         * from the cache, and starts flag and photo downloads whose Targets are kept alive as view
         * tags. On an error the row is returned as far as it was built, or null if inflation
         * itself failed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.recent_sales_item, null, true);
                final UserRecentSaleObject sale = TelreDor.getCurrentUserRecentSales().Items[position];
                TextView txtName = (TextView) row.findViewById(R.id.txtName);
                txtName.setText(sale.SponsorFirstName + " " + sale.SponsorLastName);
                TextView txtTimeAgo = (TextView) row.findViewById(R.id.txtTimeAgo);
                txtTimeAgo.setText(getResources().getString(R.string.recentsales_made_a_new_sale)+ " " + TelreDor.getTimeAgo(sale.SignupDate));
                TextView txtSoldTo = (TextView) row.findViewById(R.id.txtSoldTo);
                txtSoldTo.setText(getResources().getString(R.string.recentsales_to)+ sale.FirstName + " " + sale.LastName + " - " + sale.City + " " + sale.State + ", " + sale.Country);
                TextView txtDirectorName = (TextView) row.findViewById(R.id.txtDirectorName);
                txtDirectorName.setText(sale.DirectorFirstName + " " + sale.DirectorLastName);

                final ImageView ivCountry = (ImageView) row.findViewById(R.id.ivCountry);
                if(!sale.Country.equals("")) {
                    // The flag URL is oldBaseURL, then "images/flag_", the country value and
                    // ".png"; a Country of "US" loads images/flag_US.png under that base.
                    Picasso.with(getApplicationContext()).load(TelreDor.oldBaseURL+"images/flag_" + sale.Country + ".png").into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            try {
                                ivCountry.setImageBitmap(bitmap);
                            } catch (Exception error) {
                                TelreDor.HandleError(error, null);
                            }
                        }
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // A failed flag is reported, and the view keeps whatever image it
                            // already had.
                            TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                        }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Picasso holds a Target only weakly; the view keeps it while it loads.
                            ivCountry.setTag(this);
                        }
                    });
                }else {
                    // INVISIBLE rather than GONE keeps the flag's space in the layout.
                    ivCountry.setVisibility(View.INVISIBLE);
                }

                final ImageView ivProfilePic = (ImageView)row.findViewById(R.id.ivProfilePic);
                // Blank URLs such as "  " are skipped as well as null ones, leaving the view
                // unchanged.
                if (sale.SponsorProfileImageURL != null && !sale.SponsorProfileImageURL.trim().equals("")) {
                    Picasso.with(getApplicationContext()).load(sale.SponsorProfileImageURL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            try {
                                // false: the sponsor image is masked at its downloaded size, not
                                // rescaled.
                                DisplayProfileCircleImage(bitmap, ivProfilePic, false);
                            } catch (Exception error) {
                                TelreDor.HandleError(error, null);
                            }
                        }
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                        }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Held as a tag for the same weak-reference reason as the flag Target.
                            ivProfilePic.setTag(this);
                        }
                    });
                }
            } catch (Exception error) {
                TelreDor.HandleError(error, null);
            }
            return row;
        }
    }
}
