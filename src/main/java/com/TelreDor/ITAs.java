/*
 * Shows the signed-in user's list of users, fetched through WebServiceHandler and held in the
 * app-wide collection on TelreDor, with a footer to pick a sort order and a menu item to switch
 * between active and inactive entries. onResume either sends a signed-out user to Login or sets up
 * the toolbar, list and footer. SetupITAsListView decides whether to fetch or reuse the cached
 * collection, and LoadITAs binds or refreshes the adapter. The adapter reads rows straight from
 * TelreDor's collection; on drawing the last row of a full page it sets bGetMore and exclusions
 * and calls back into SetupITAsListView to append the next page. The flags bGetMore, bSort and
 * bLastPage, plus the static progress dialog, carry state between these calls and the asynchronous
 * web callbacks.
 */
package com.TelreDor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuInflater;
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


public class ITAs extends AppCompatActivity {

    /**
     * Sort order sent with each fetch; the footer dialog changes it, and switching between active
     * and inactive resets it to activity date descending.
     */
    public UserPersonalUserSortType sortType = UserPersonalUserSortType.ActivityDateDesc;
    /**
     * Chooses whether the fetch asks for active or inactive entries; SetupActiveNotActive flips it
     * and the menu title together.
     */
    public boolean bActiveView = true;
    /**
     * Static, so every instance shares it; it is set in onCreateOptionsMenu and must be set before
     * SetupActiveNotActive reads its title.
     */
    public static MenuItem activeToggleMenuItem;
    /**
     * Already loaded collection passed to the service while fetching a next page; onCompleted
     * resets it to null, so a later fresh or sorted fetch sends none.
     */
    public UserPersonalUserCollection exclusions = null;
    /**
     * True while a next page is being fetched; it makes the response append rather than replace,
     * and it blocks further page requests until it is cleared after the response.
     */
    public boolean bGetMore = false;
    /**
     * One-shot request to refetch with a new sort; SetupITAsListView clears it as soon as it
     * starts the fetch.
     */
    public boolean bSort = false;
    /** Set when a next page came back empty; a fresh list clears it. */
    public boolean bLastPage = false;
    ListView itaResults;
    ITAAdapter ITAAdapter;
    /**
     * Static dialogs shared across instances; every completion, error and onDestroy path
     * null-checks before dismissing.
     */
    public static ProgressDialog pd;
    public static AlertDialog alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.itas);
            itaResults = (ListView) findViewById(R.id.ITAResults);
            Bundle extras = getIntent().getExtras();
            // A launch from a notification whose type extra is "notification" starts on activity
            // date descending.
            if (extras != null) {
                if (extras.get("type") != null) {
                    Object pushNotiType = extras.get("type");
                    if (pushNotiType.equals("notification")) {
                        sortType = UserPersonalUserSortType.ActivityDateDesc;
                    }
                }
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    @Override
    public void onResume() {
        try {
            // Runs on each resume, so the screen is rebuilt every time it returns, from the cached
            // collection unless a fetch is due; a null current user is sent to Login instead.
            if (TelreDor.getCurrentUser() != null) {
                SetupActionBar();
                SetupITAsListView();

                SetupFooter();

            } else {
                Intent intent = new Intent(this, Login.class);
                // CLEAR_TOP reuses a Login already in the task and closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onResume();
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    public void SetupFooter() {
        LinearLayout llITAFooter = (LinearLayout) findViewById(R.id.llITAFooter);
        llITAFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The four labels come from string resources, in the order the switch below
                    // expects.
                    CharSequence[] items = new CharSequence[4];
                    String sSignupDateASC = getResources().getString(R.string.sort_signup_most_recent);
                    String sSignupDateDESC = getResources().getString(R.string.sort_signup_longest_ago);
                    String sActivityDateASC = getResources().getString(R.string.sort_activity_most_recent);
                    String sActivityDateDESC = getResources().getString(R.string.sort_activity_longest_ago);
                    items[0] = sSignupDateASC;
                    items[1] = sSignupDateDESC;
                    items[2] = sActivityDateASC;
                    items[3] = sActivityDateDESC;

                    AlertDialog.Builder builder = new AlertDialog.Builder(ITAs.this);
                    builder.setTitle(R.string.select_option);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dialog index to sort type: 0 gives SignupDateDesc, 1 SignupDateAsc,
                            // 2 ActivityDateDesc, 3 ActivityDateAsc.
                            switch (which) {
                                case 0:
                                    sortType = UserPersonalUserSortType.SignupDateDesc;
                                    break;

                                case 1:
                                    sortType = UserPersonalUserSortType.SignupDateAsc;
                                    break;

                                case 2:
                                    sortType = UserPersonalUserSortType.ActivityDateDesc;
                                    break;

                                case 3:
                                    sortType = UserPersonalUserSortType.ActivityDateAsc;
                                    break;
                            }

                            // bSort forces SetupITAsListView to fetch even though a collection is
                            // cached; bGetMore is normally false here, so the result replaces the
                            // list.
                            bSort = true;
                            SetupITAsListView();

                        }
                    });
                    // Kept in the static alert so onDestroy can dismiss it.
                    alert = builder.create();

                    alert.show();

                } catch (Exception ex) {
                    TelreDor.HandleError(ex, null);
                }
            }
        });
    }

    private void SetupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar above.
        getSupportActionBar().setBackgroundDrawable((getResources().getDrawable(R.drawable.action_bar_background)));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up presses arrive as android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void SetupITAsListView() {
        final LinearLayout llITAFooter = (LinearLayout) findViewById(R.id.llITAFooter);
        // A fetch happens when nothing is cached, a next page is wanted, or a re-sort was asked
        // for; otherwise the cached collection is shown as it is.
        if (TelreDor.getCurrentITAs() == null || bGetMore || bSort) {
            bSort = false;
            // With nothing cached, a pending page request is dropped, so the response becomes the
            // whole list instead of being added to a null collection.
            if (TelreDor.getCurrentITAs() == null) {
                bGetMore = false;
            }
            // The non-cancelable spinner blocks the screen until a callback or LoadITAs dismisses
            // it.
            pd = new ProgressDialog(this, R.style.MyTheme);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
            WebServiceHandler.GetUserPersonalITAs(bActiveView, sortType, exclusions, new GetUserPersonalUsersListener() {
                @Override
                public void onCompleted(UserPersonalUserCollection userCollection) {
                    try {
                        // Exclusions apply to one request only.
                        if (exclusions != null) {
                            exclusions = null;
                        }

                        if (pd != null) {
                            pd.dismiss();
                        }

                        // Three outcomes: items arrived (append for a next page, replace
                        // otherwise, then rebind); an empty next page (end paging and leave the
                        // list untouched); or an empty fresh list (hide the sort footer and tell
                        // the user there is nothing to show).
                        if (userCollection.Items.length > 0) {
                            llITAFooter.setVisibility(View.VISIBLE);
                            if (bGetMore) {
                                TelreDor.getCurrentITAs().Add(userCollection);
                            } else {
                                TelreDor.setCurrentITAs(userCollection);
                                bLastPage = false;
                            }
                            LoadITAs();
                        } else if (bGetMore) {
                            bGetMore = false;
                            bLastPage = true;
                        } else {
                            llITAFooter.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ITAs.this);
                            builder.setTitle(R.string.itas_no_itas);
                            builder.setMessage(R.string.itas_no_personal);
                            builder.setNeutralButton(R.string.OK, null);
                            builder.show();
                        }

                    } catch (Exception ex) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        TelreDor.HandleError(ex, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception exception, ExceptionTypes type) {
                    if (pd != null) {
                        pd.dismiss();
                    }

                    // IOException maps to the no-connection message; other errors are passed on
                    // with no message.
                    if (type == ExceptionTypes.IOException) {
                        TelreDor.HandleError(exception, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(exception, null);
                    }
                }
            });

        } else {
            // No fetch is needed; rebinding from the cache still builds a new adapter, because
            // bGetMore is false on this branch.
            LoadITAs();
        }
    }

    /**
     * Dismisses any spinner, then either refreshes the existing adapter after an appended page or
     * binds a new adapter for a replaced list.
     */
    public void LoadITAs() {
        try {
            if (pd != null) {
                pd.dismiss();
            }
            // The append path needs the adapter made on an earlier bind; this holds because next
            // pages are only requested from that adapter's getView.
            if (bGetMore) {
                bGetMore = false;
                ITAAdapter.notifyDataSetChanged();
            } else {
                ITAAdapter = new ITAAdapter();
                itaResults.setAdapter(ITAAdapter);
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Rounds the left corners of a copy of the bitmap and keeps the right corners square, by
     * drawing an opaque mask and compositing the image into it.
     */
    public static Bitmap getRoundedTopLeftCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        // Covers the right half so that only the left corners stay rounded; for a 200 by 200 image
        // this rectangle spans x 100 to 200.
        final Rect rectRightHalf = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts fully transparent, so pixels outside the mask stay transparent after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The mask only needs full alpha; SRC_IN keeps the image's own colors wherever the mask is
        // opaque.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        canvas.drawRect(rectRightHalf, paint);

        // SRC_IN draws the source image only where the mask already has pixels, which cuts the
        // rounded corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return result;
    }

    @Override
    public void onDestroy() {
        try {
            // Dismissing the static dialogs here keeps them from outliving this activity's window.
            if (alert != null)
            {
                alert.dismiss();
            }

            if (pd != null) {
                pd.dismiss();
            }
            super.onDestroy();
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            MenuInflater inflater = this.getMenuInflater();

            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.itas_menu, menu);
            // Stored for SetupActiveNotActive, which retitles it on each toggle.
            activeToggleMenuItem = menu.findItem(R.id.activeToggleMenuItem);

        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Flips between active and inactive entries, labels the menu item with the view it will switch
     * to next, resets the sort, and clears the cached collection so SetupITAsListView fetches
     * afresh.
     */
    public void SetupActiveNotActive() {
        String sText = activeToggleMenuItem.getTitle().toString();

        if (bActiveView) {
            activeToggleMenuItem.setTitle(R.string.itas_show_active);
            bActiveView = false;
        } else {
            bActiveView = true;
            activeToggleMenuItem.setTitle(R.string.itas_show_inactive);
        }

        sortType = UserPersonalUserSortType.ActivityDateDesc;
        // Clearing the cache also makes SetupITAsListView drop any pending page request.
        TelreDor.setCurrentITAs(null);
        SetupITAsListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle presses on the action bar items
            switch (item.getItemId()) {
                // Both the toolbar's up arrow and the menu's own home item close this screen.
                case android.R.id.home:
                    finish();
                    return true;

                case R.id.home:
                    finish();
                    return true;

                case R.id.activeToggleMenuItem:
                    SetupActiveNotActive();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        // Reached only when handling an item threw.
        return false;
    }

    /**
     * Crops the bitmap to an oval, after optionally scaling it to 100 by 100 pixels, and shows it
     * in the given view; a square input gives a circle.
     */
    public void DisplayProfileCircleImage(Bitmap bm, final ImageView ivProfilePic2, final Boolean bScale) {
        try {
            if (bScale) {
                // Scaling ignores the aspect ratio, so a 200 by 100 image becomes 100 by 100
                // before the crop.
                bm = Bitmap.createScaledBitmap(bm, 100, 100, false);
            }

            Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            // The oval fills the whole bitmap, so a non-square bitmap yields an ellipse; SRC_IN
            // below keeps only the image pixels inside it.
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, paint);
            ivProfilePic2.setImageBitmap(output);

        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Reads rows directly from TelreDor's current collection on each call, so replacing or
     * appending to that collection only shows after notifyDataSetChanged or a new adapter.
     */
    private class ITAAdapter extends BaseAdapter {

        public ITAAdapter() {

        }

        @Override
        public int getCount() {
            try {
                // A null collection throws inside the try, is reported, and counts as zero rows.
                return TelreDor.getCurrentITAs().Items.length;
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = TelreDor.getCurrentITAs().Items[position];

            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }
            return obj;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;

            try {
                // A fresh row is inflated on each call, so each row's listeners and image target
                // belong to that row alone.
                view = getLayoutInflater().inflate(R.layout.itas_item, null, true);
                final UserPersonalUserObject user = TelreDor.getCurrentITAs().Items[position];
                // Find proper views and assign text in layout
                TextView txtName = (TextView) view.findViewById(R.id.txtName);

                // Null name parts become empty strings; with both null the row shows a single
                // space.
                String firstName = "";
                String lastName = "";

                if (user.FirstName != null)
                {
                    firstName = user.FirstName;
                }

                if (user.LastName != null)
                {
                    lastName = user.LastName;
                }

                txtName.setText(firstName + " " + lastName);

                TextView txtActivityDetail = (TextView) view.findViewById(R.id.txtActivityDetail);

                // Activity text is set only when both the message and the date exist; otherwise
                // the layout's own text remains.
                if (user.LastITAActivityMessage != null && user.LastITAActivityDate != null)
                {
                    txtActivityDetail.setText(user.LastITAActivityMessage + " " + TelreDor.getTimeAgo(user.LastITAActivityDate));
                }

                TextView txtITAStatus = (TextView) view.findViewById(R.id.txtITAStatus);

                if (user.IsActiveITA)
                {
                    txtITAStatus.setText(R.string.itaactivity_active);
                }
                else
                {
                    txtITAStatus.setText(R.string.itaactivity_not_active);
                }

                TextView txtLocation = (TextView) view.findViewById(R.id.txtLocation);
                // Missing parts become empty strings while the separators stay: City "Austin", no
                // State and Country "US" gives "Austin , US".
                txtLocation.setText((user.City != null ? user.City : "") + " " + (user.State != null ? user.State : "") + ", " + (user.Country != null ? user.Country : ""));

                Button btnAllActivity = (Button) view.findViewById(R.id.btnAllActivity);
                btnAllActivity.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Clears the previous activity and hands the chosen user to
                            // ITAActivity through TelreDor's shared state.
                            TelreDor.setCurrentUserActivity(null);
                            TelreDor.setCurrentPersonalUser(user);
                            Intent intent = new Intent(ITAs.this, ITAActivity.class);
                            startActivity(intent);
                        }
                        catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });

                ImageButton btnEmail = (ImageButton) view.findViewById(R.id.btnEmail);

                // A null or whitespace-only address dims the button to half opacity and disables
                // it; otherwise it opens a mail chooser addressed to the user.
                if (user.EmailAddress == null) {
                    btnEmail.setAlpha(0.5f);
                    btnEmail.setEnabled(false);
                }
                else if (user.EmailAddress.trim().equals("")) {
                    btnEmail.setAlpha(0.5f);
                    btnEmail.setEnabled(false);
                } else {
                    btnEmail.setVisibility(View.VISIBLE);
                    btnEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The mailto URI is built with fromParts, so the address is
                                // encoded as the scheme-specific part.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", user.EmailAddress, null));
                                ITAs.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));

                            } catch (Exception ex) {
                                TelreDor.HandleError(ex, null);
                            }
                        }
                    });
                }

                ImageButton btnCall = (ImageButton) view.findViewById(R.id.btnCall);
                ImageButton btnSMS = (ImageButton) view.findViewById(R.id.btnSMS);


                // The cell number drives both the call and SMS buttons: null or blank dims and
                // disables both, otherwise they open the dialer or an SMS composer with the
                // number.
                if (user.CellNumber == null)
                {
                    btnCall.setAlpha(0.5f);
                    btnCall.setEnabled(false);
                    btnSMS.setAlpha(0.5f);
                    btnSMS.setEnabled(false);
                }
                else if (user.CellNumber.trim().equals(""))
                {
                    btnCall.setAlpha(0.5f);
                    btnCall.setEnabled(false);
                    btnSMS.setAlpha(0.5f);
                    btnSMS.setEnabled(false);
                }
                else
                {
                    btnCall.setVisibility(View.VISIBLE);
                    btnSMS.setVisibility(View.VISIBLE);
                    btnCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // ACTION_DIAL only fills in the dialer; the user still places the
                                // call.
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
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + user.CellNumber));
                                startActivity(intent);
                            } catch (Exception ex) {
                                TelreDor.HandleError(ex, null);
                            }
                        }
                    });

                }

                final ImageView ivProfilePic2 = (ImageView) view.findViewById(R.id.ivProfilePic2);

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            float fDisplayDensity = getResources().getDisplayMetrics().density;
                            // The radius starts at 20 dp in pixels and is then replaced by density
                            // bucket, using the integer part of the density. Density 3.0 gives 3 ×
                            // 15 = 45 px, 2.0 gives 40 px, 1.5 gives 1 × 25 = 25 px and 4.0 gives
                            // 40 px. Only densities below 1.0 keep the 20 dp value, for example 15
                            // px at 0.75.
                            int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                            if (fDisplayDensity >= 4.0) {
                                cornerRadius = ((int) getResources().getDisplayMetrics().density) * 10;
                            } else if (fDisplayDensity >= 3.0 && fDisplayDensity < 4.0) {
                                cornerRadius = ((int) getResources().getDisplayMetrics().density) * 15;
                            } else if (fDisplayDensity >= 2.0 && fDisplayDensity < 3.0) {
                                cornerRadius = ((int) getResources().getDisplayMetrics().density) * 20;
                            } else if (fDisplayDensity >= 1.0 && fDisplayDensity < 2.0) {
                                cornerRadius = ((int) getResources().getDisplayMetrics().density) * 25;
                            }

                            bitmap = getRoundedTopLeftCornerBitmap(bitmap, cornerRadius);
                            ivProfilePic2.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Failed loads are only reported; the target sets no image, so the view is
                        // left untouched.
                        TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // The row's image view holds the target strongly, so Picasso's weakly held target is
                // not collected while the row lives, and goes with the row.
                ivProfilePic2.setTag(target);

                // A null URL pads the view by 20 px on each side, a blank URL leaves it as it is,
                // and any other URL is loaded asynchronously into the target.
                if (user.ProfileImageURL == null) {
                    ivProfilePic2.setPadding(20, 20, 20, 20);
                } else if (!user.ProfileImageURL.trim().equals("")) {
                    Picasso.with(getApplicationContext()).load(user.ProfileImageURL).into(target);
                }

                // Reaching the last row of a full page requests the next page
                if (position == (TelreDor.getCurrentITAs().Items.length - 1)) {
                    // Paging assumes pages of 10. Only when the last row is drawn and the count is
                    // a multiple of 10 is another page requested. For example, 20 items makes row
                    // 19 trigger a fetch, but 25 items means the last page was short, so nothing
                    // more is asked for, nor while a page is on its way or after an empty one. The
                    // loaded collection goes as exclusions so already loaded users are left out of
                    // the next page.
                    if (TelreDor.getCurrentITAs().Items.length % 10 == 0 && !bGetMore && !bLastPage) {
                        bGetMore = true;
                        exclusions = TelreDor.getCurrentITAs();
                        // The fetch starts from inside getView; its response appends through
                        // LoadITAs and refreshes this adapter.
                        SetupITAsListView();

                    }
                }

            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }


            // On an exception the row may be only partly bound, or null if inflation itself
            // failed.
            return view;
        }
    }
}
