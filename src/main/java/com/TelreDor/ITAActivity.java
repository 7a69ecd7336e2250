/*
 * Shows the signed-in user's activity feed as a list, with contact buttons and a cropped profile
 * picture on each row. onCreate sets the background, the toolbar and a hidden footer, then
 * SetupITAActivityListView shows a spinner. If TelreDor holds no activity collection yet, it
 * fetches one through WebServiceHandler and stores it in TelreDor. Both that path and the cached
 * path end in LoadITAActivity, which closes the spinner and attaches the adapter. The adapter
 * reads the shared collection and the current personal user from TelreDor on every call, so each
 * row shows the same person's details and only the message and time differ per item.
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
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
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


public class ITAActivity extends AppCompatActivity
{

    /**
     * This instance's list and adapter.
     */
    ListView ITAActivityResults;
    /**
     * Replaced with a new adapter each time LoadITAActivity runs.
     */
    ITAActivityAdapter ITAActivityAdapter;
    /**
     * The callbacks and onDestroy dismiss the dialog this instance created last.
     */
    public ProgressDialog pd;


    /**
     * Any exception during setup is passed to TelreDor.HandleError with a null message, and the
     * rest of the setup steps are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try
        {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.itas);

            ImageView ivITABackground = (ImageView) findViewById(R.id.ivITABackground);

            Bitmap backgroundBitmap = TelreDor.getBackround(R.drawable.street_background_50);
            ivITABackground.setImageBitmap(backgroundBitmap);

            ITAActivityResults = (ListView) findViewById(R.id.ITAResults);

            // The list view must be looked up before SetupITAActivityListView, because the load
            // path may call LoadITAActivity immediately and set its adapter.
            SetupActionBar();
            SetupITAActivityListView();
            SetupFooter();

        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }
    }

    public void SetupFooter()
    {
        LinearLayout llITAFooter = (LinearLayout) findViewById(R.id.llITAFooter);
        // The footer is always hidden on this screen.
        llITAFooter.setVisibility(View.GONE);

    }

    private void SetupActionBar()
    {
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void SetupITAActivityListView()
    {

        // A new non-cancellable spinner is created on every call and stored in pd, replacing any
        // earlier reference, so later dismiss calls act on this one.
        pd = new ProgressDialog(this, R.style.MyTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();

        // A cached collection skips the network call entirely, so reopening the screen reuses the
        // activity stored by an earlier fetch.
        if (TelreDor.getCurrentUserActivity() == null)
        {
            WebServiceHandler.GetUserPersonalUserActivityForITA(TelreDor.getCurrentPersonalUser().ID, new GetUserPersonalUserActivityListener() {
                @Override
                public void onCompleted(UserPersonalUserActivityCollection res) {

                    try
                    {
                        if (pd != null) { pd.dismiss(); }
                        // The result is stored in TelreDor before the adapter is built, because
                        // the adapter reads it from there rather than from res.
                        TelreDor.setCurrentUserActivity(res);
                        LoadITAActivity();
                    }
                    catch (Exception ex)
                    {
                        if (pd != null) { pd.dismiss(); }
                        TelreDor.HandleError(ex, null);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception ex, ExceptionTypes exType) {
                    if (pd != null) { pd.dismiss(); }

                    // Connection failures get the noconn string as the user-facing message; every
                    // other error type passes null.
                    if (exType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
                    }
                    else {
                        TelreDor.HandleError(ex, null);
                    }

                }
            });
        }
        else
        {
            LoadITAActivity();
        }

    }

    public void LoadITAActivity()
    {
        try {

            // Also reached straight from SetupITAActivityListView when the data is cached, so the
            // dialog shown there must be closed here too.
            if (pd != null) { pd.dismiss(); }

            // The adapter keeps no data of its own, so creating a new one is enough to show
            // whatever TelreDor currently holds.
            ITAActivityAdapter = new ITAActivityAdapter();
            ITAActivityResults.setAdapter(ITAActivityAdapter);
        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Builds a same-size ARGB copy of the bitmap whose left corners are rounded by pixels and
     * whose right corners stay square. A rounded rectangle over the whole area is drawn first,
     * then a plain rectangle over the right half covers its right-hand curves, leaving a mask. For
     * example, a 200×100 image with pixels 40 has its two left corners cut with radius 40, while x
     * from 100 to 200 stays fully rectangular.
     */
    public static Bitmap getRoundedTopLeftCornerBitmap(Bitmap bitmap, int pixels) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        final Rect rectNonCurve = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so that everything outside the mask stays
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the alpha of this colour matters, because SRC_IN later replaces the mask's colour
        // with the source bitmap's pixels.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawRect(rectNonCurve, paint);

        // SRC_IN keeps the source image only where the mask already drew opaque pixels, which
        // performs the crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws the icon inside an oval mask and puts the result into target. The oval fills the
     * bitmap's bounds, so a non-square bitmap gives an ellipse rather than a circle.
     */
    public void DisplayProfileCircleImage(Bitmap bitmapIcon, ImageView target, Boolean resizeIconsOnDisplay)
    {
        try {
            if (resizeIconsOnDisplay) {
                // With resizing on, the icon is first forced to 100×100 pixels without filtering,
                // which distorts any non-square source.
                bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, 100, 100, false);
            }
            Bitmap output = Bitmap.createBitmap(bitmapIcon.getWidth(), bitmapIcon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmapIcon, rect, rect, paint);

            target.setImageBitmap(output);
        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }

    }

    /**
     * The spinner is dismissed before super.onDestroy so that its window does not outlive the
     * activity.
     */
    @Override
    public void onDestroy()
    {
        try {
            if (pd != null) {
                pd.dismiss();
            }
        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }

        super.onDestroy();
    }


    /**
     * Serves rows straight from TelreDor's shared activity collection.
     */
    private class ITAActivityAdapter extends BaseAdapter
    {

        public ITAActivityAdapter() {

        }

        @Override
        public int getCount() {
            // When no collection is cached, reading Items throws, the exception is reported, and
            // the list shows 0 rows.
            int res = 0;
            try
            {
                res = TelreDor.getCurrentUserActivity().Items.length;
            }
            catch (Exception ex)
            {
                TelreDor.HandleError(ex, null);
            }

            return res;
        }

        @Override
        public Object getItem(int i) {
            Object res = null;
            try
            {
                // An index outside Items is reported through HandleError, and null is returned.
                res = TelreDor.getCurrentUserActivity().Items[i];
            }
            catch (Exception ex)
            {
                TelreDor.HandleError(ex, null);
            }

            return res;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View res = null;
            try
            {
                LayoutInflater inflater = getLayoutInflater();
                // Each call inflates a new row, and the recycled view argument is not used. With a
                // null parent, the attach flag has no effect and the inflated root is returned.
                res = inflater.inflate(R.layout.itas_item, null, true);

                // Name, status, location, contact buttons and picture all come from the current
                // personal user, not from the activity item.
                final UserPersonalUserObject user = TelreDor.getCurrentPersonalUser();
                UserPersonalUserActivityObject acty = TelreDor.getCurrentUserActivity().Items[i];

                TextView txtName = (TextView) res.findViewById(R.id.txtName);

                // Null name parts become empty strings, so a user with only a first name shows
                // that name followed by a trailing space.
                String first = "", last = "";
                if (user.FirstName != null) { first = user.FirstName; }
                if (user.LastName != null) { last = user.LastName; }
                txtName.setText(first + " " + last);

                TextView txtActivityDetail = (TextView) res.findViewById(R.id.txtActivityDetail);

                // With a null message the detail text keeps whatever the layout defines, and the
                // time is not shown either.
                if (acty.Message != null) {
                    txtActivityDetail.setText(acty.Message + " " + TelreDor.getTimeAgo(acty.CreateDate));
                }

                TextView txtITAStatus = (TextView) res.findViewById(R.id.txtITAStatus);
                if (user.IsActiveITA)
                {
                    txtITAStatus.setText(R.string.itaactivity_active);
                }
                else
                {
                    txtITAStatus.setText(R.string.itaactivity_not_active);
                }


                TextView txtLocation = (TextView) res.findViewById(R.id.txtLocation);
                // Null parts become empty strings. For example, City "Austin", State null and
                // Country "US" give "Austin , US".
                txtLocation.setText((user.City != null ? user.City : "") + " " + (user.State != null ? user.State : "") + ", " + (user.Country != null ? user.Country : ""));

                Button btnAllActivity = (Button) res.findViewById(R.id.btnAllActivity);
                // The all-activity button is hidden but still occupies space in the row.
                btnAllActivity.setVisibility(View.INVISIBLE);


                ImageButton btnEmail = (ImageButton) res.findViewById(R.id.btnEmail);

                // A null or blank address leaves the button dimmed to half alpha and disabled. A
                // non-blank one makes it visible and opens a chooser for a mailto address.
                if (user.EmailAddress != null) {
                    if (!user.EmailAddress.trim().equals("")) {

                        btnEmail.setVisibility(View.VISIBLE);

                        btnEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try
                                {
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto", user.EmailAddress, null));
                                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
                                }
                                catch (Exception ex)
                                {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });

                    }
                    else {
                        btnEmail.setAlpha(0.5f);
                        btnEmail.setEnabled(false);
                    }
                }
                else
                {
                    btnEmail.setAlpha(0.5f);
                    btnEmail.setEnabled(false);
                }

                ImageButton btnCall = (ImageButton) res.findViewById(R.id.btnCall);
                ImageButton btnSMS = (ImageButton) res.findViewById(R.id.btnSMS);

                // Call and SMS share one condition: a null or blank number dims and disables both
                // buttons together.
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
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.CellNumber));
                                    startActivity(callIntent);
                                }
                                catch (Exception ex)
                                {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });
                        btnSMS.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try
                                {

                                    // ACTION_SENDTO with an sms: URI opens a messaging app
                                    // addressed to the number.
                                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + user.CellNumber));
                                    startActivity(i);
                                }
                                catch (Exception ex)
                                {
                                    TelreDor.HandleError(ex, null);
                                }
                            }
                        });

                    }
                    else
                    {
                        btnCall.setAlpha(0.5f);
                        btnCall.setEnabled(false);

                        btnSMS.setAlpha(0.5f);
                        btnSMS.setEnabled(false);
                    }
                }
                else
                {
                    btnCall.setAlpha(0.5f);
                    btnCall.setEnabled(false);

                    btnSMS.setAlpha(0.5f);
                    btnSMS.setEnabled(false);
                }


                final ImageView ivProfilePic2 = (ImageView) res.findViewById(R.id.ivProfilePic2);

                //declare target as a class-level property to prevent it being garbage collected
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {

                            float density = getResources().getDisplayMetrics().density;
                            float deviceDensity = getResources().getDisplayMetrics().density;
                            // The default of 20dp converted to pixels survives only when density
                            // is below 1.0. For example, density 0.75 gives 15 px.
                            int cornerRadius = (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 20,
                                    getResources().getDisplayMetrics()
                            );

                            // density and deviceDensity hold the same value. The cast applies to
                            // density before the multiplication, so fractional densities are
                            // truncated. For example, density 2.625 takes the ≥2.0 branch, giving
                            // (int)2.625 = 2, then 2 × 20 = 40 px. Density 3.5 gives 3 × 15 = 45
                            // px.
                            if (density >= 4.0f) {
                                cornerRadius = (int) getResources().getDisplayMetrics().density * 10;
                            }
                            else if (density >= 3.0f)
                            {
                                cornerRadius = (int)getResources().getDisplayMetrics().density * 15;
                            }
                            else if (density >= 2.0f)
                            {
                                cornerRadius = (int)getResources().getDisplayMetrics().density * 20;
                            }
                            else if (deviceDensity >= 1.0f)
                            {
                                cornerRadius = (int)getResources().getDisplayMetrics().density * 25;
                            }


                            Bitmap rounded = getRoundedTopLeftCornerBitmap(bitmap,cornerRadius);


                            ivProfilePic2.setImageBitmap(rounded);
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On a failed load the failure is reported as a generic exception, and the
                        // image view keeps its layout image.
                        TelreDor.HandleError( new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // Picasso holds Target objects weakly: the row's image view keeps this one, so it
                // lives as long as the row.
                ivProfilePic2.setTag(target);


                //check if user has an image url
                if (user.ProfileImageURL != null) {
                    // A blank URL loads nothing and adds no padding. Only a null URL gets the
                    // padding below.
                    if (!user.ProfileImageURL.trim().equals("")) {
                        //get profile image from Picasso library
                        Picasso.with(getApplicationContext())
                                .load(user.ProfileImageURL)
                                .into(target);
                    }
                }
                else
                {
                    // The padding is in raw pixels, so it looks smaller on denser screens.
                    ivProfilePic2.setPadding(20, 20, 20, 20);
                }
            }
            catch (Exception ex)
            {
                TelreDor.HandleError(ex, null);
            }

            return res;
        }

    }
}
