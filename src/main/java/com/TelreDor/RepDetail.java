/*
 * Shows one rep's profile: name, location, signup date, contact buttons, sales and team counts,
 * latest activity, a round profile picture, a level with progress icons, and a list of
 * achievements that can be shared. Each onResume calls GetUserData, which fills the activity's
 * fields either from the personal user held by TelreDor (when started from Reps) or from the
 * current user plus an asynchronous achievements request. SetupRepDetails, SetupAchievements and
 * setListViewHeightBasedOnChildren then run in that order from these fields. The inner adapter
 * reads the shared achievements array by index, so the array must be assigned before the adapter
 * is attached.
 */
package com.TelreDor;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepDetail extends AppCompatActivity {
    /**
     * Display values copied from a user object by GetUserData and read by the setup methods; they
     * are not refreshed on their own.
     */
    public String name;
    public String citySate;
    /**
     * A null or blank phone or email disables the matching contact buttons in SetupContactButtons.
     */
    public String phone;
    public String email;
    public int itaSales;
    public int activeReps;
    /**
     * Activity message followed by a relative time from TelreDor.getTimeAgo, or an empty string
     * when there is no activity date.
     */
    public String latestActivity;
    public String profileUrl;
    /**
     * Achievement objects with the keys Type, Message, CreateDate, IsSponsor, SponsorShareMessage,
     * ShareMessage and ShareURL; the adapter's count and rows come from this array.
     */
    public JSONArray achievements;
    public String calculatedLevel;
    public int nextLevelProgress;

    /**
     * Left null when the user has none, in which case the signup text is not set.
     */
    public Date signupDate;

    public ListView lvAchievements;
    public RepDetail.AchievementsAdapter achievementsAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.rep_detail);

        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Runs GetUserData on every resume, so returning to this screen reloads the profile and
     * achievements from the current user objects.
     */
    @Override
    public void onResume() {
        try {
            if (TelreDor.getCurrentUser() != null) {
                SetupActionBar();


                GetUserData();
            } else {
                // With no signed-in user the screen is replaced by Login; CLEAR_TOP removes
                // activities above an existing Login in the task.
                Intent intent = new Intent(this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Called after both branches so the base class always completes its resume.
            super.onResume();
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    /**
     * Pushes the stored fields into the views, wires the contact buttons, starts the profile image
     * load and finishes with SetupLevel; exceptions from any step stop the rest of this method.
     */
    public void SetupRepDetails() {
        try {

            TextView txtName = findViewById(R.id.txtName);
            TextView txtCityState = findViewById(R.id.txtLocation);
            TextView txtSignup = findViewById(R.id.txtSignup);
            TextView txtITASales = findViewById(R.id.txtITASales);
            TextView txtActiveReps = findViewById(R.id.txtActiveReps);
            TextView txtLatestActivity = findViewById(R.id.txtLatestActivity);


            txtName.setText(name);
            txtCityState.setText(citySate);
            if(signupDate != null){
                // Formats with the device's default locale as month/day/year.
                txtSignup.setText("Signed up on " + new SimpleDateFormat("MM/dd/yyyy").format(signupDate));
            }
            SetupContactButtons();

            txtITASales.setText(String.valueOf(itaSales));
            txtActiveReps.setText(String.valueOf(activeReps));
            txtLatestActivity.setText(latestActivity);

            final ImageView ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);


            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {


                    try {
                        DisplayProfileCircleImage(bitmap, ivProfilePic, false);
                    } catch (Exception e) {
                        TelreDor.HandleError(e, null);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso holds a Target only weakly; the image view keeps this one.
            ivProfilePic.setTag(target);

            // A null or blank URL skips the load, so the image view keeps whatever the layout
            // gives it.
            if (profileUrl == null || profileUrl.trim().equals("")) {

            }
            else {
                Picasso.with(getApplicationContext())
                        .load(profileUrl)
                        .into(target);
            }

            // Runs last because it switches on calculatedLevel, which GetUserData sets before
            // calling this method.
            SetupLevel();
        }
        catch (Exception ex){

        }
    }

    /**
     * Enables dial, SMS and email actions only for non-blank values; a null or blank phone dims
     * both the call and text buttons to half opacity and disables them.
     */
    public void SetupContactButtons(){
        ImageButton ibText = (ImageButton) findViewById(R.id.ibText);
        ImageButton ibPhone = (ImageButton) findViewById(R.id.ibPhone);
        ImageButton ibEmail = (ImageButton) findViewById(R.id.ibEmail);

        if(phone == null) {
            ibPhone.setAlpha(0.5f);
            ibPhone.setEnabled(false);

            ibText.setAlpha(0.5f);
            ibText.setEnabled(false);
        }
        else {
            if (phone.trim().equals("")) {
                ibPhone.setAlpha(0.5f);
                ibPhone.setEnabled(false);

                ibText.setAlpha(0.5f);
                ibText.setEnabled(false);
            }
            else {
                // The buttons are made visible and given listeners only in this branch; the
                // listeners read the phone field at click time.
                ibPhone.setVisibility(View.VISIBLE);
                ibText.setVisibility(View.VISIBLE);

                ibPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            RepDetail.this.startActivity(intent);
                        } catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });

                ibText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The sms: scheme with SENDTO targets messaging apps for this number.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phone));
                            RepDetail.this.startActivity(intent);
                        } catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
            }
        }

        // Email follows the same rule as phone: null or blank dims and disables the single email
        // button.
        if(email == null) {
            ibEmail.setAlpha(0.5f);
            ibEmail.setEnabled(false);
        }
        else {
            if (email.trim().equals("")) {
                ibEmail.setAlpha(0.5f);
                ibEmail.setEnabled(false);
            }
            else {
                ibEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // fromParts builds a mailto URI for the address, and the chooser lets
                            // the user pick the mail app.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                            RepDetail.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
                        } catch (Exception e) {
                            TelreDor.HandleError(e, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses the data source by the calling activity, copies the user's fields, builds or fetches
     * the achievements, then runs the view setup in a fixed order.
     */
    public void GetUserData() {
        try
        {
            // When started from Reps, the profile comes from getCurrentPersonalUser and
            // achievements are already held in memory, so setup runs synchronously.
            if(this.getCallingActivity().getClassName().equals("com.TelreDor.Reps")) {
                    this.phone = TelreDor.getCurrentPersonalUser().CellNumber;
                    this.email = TelreDor.getCurrentPersonalUser().EmailAddress;
                    this.name = TelreDor.getCurrentPersonalUser().FirstName + " " + TelreDor.getCurrentPersonalUser().LastName;
                    this.citySate = TelreDor.getCurrentPersonalUser().City + ", " + TelreDor.getCurrentPersonalUser().State;
                    this.signupDate = TelreDor.getCurrentPersonalUser().RepSignupDate;
                    this.calculatedLevel = TelreDor.getCurrentPersonalUser().CalculatedLevel;
                    this.nextLevelProgress = TelreDor.getCurrentPersonalUser().NextLevelProgress;
                    this.itaSales = TelreDor.getCurrentPersonalUser().PersonalActiveITACount;
                    this.activeReps = TelreDor.getCurrentPersonalUser().PersonalActiveRepCount;

                    if(TelreDor.getCurrentPersonalUser().LastRepActivityDate != null) {
                        // For example, a message and a date give the message, one space, then the
                        // text getTimeAgo returns for that date.
                        this.latestActivity = TelreDor.getCurrentPersonalUser().LastRepActivityMessage + " " + TelreDor.getTimeAgo(TelreDor.getCurrentPersonalUser().LastRepActivityDate);
                    }
                    else {
                        this.latestActivity = "";
                    }
                    this.profileUrl = TelreDor.getCurrentPersonalUser().ProfileImageURL;


                    // Convert the Gson-parsed achievement maps into JSON objects for the adapter
                    ArrayList list = (ArrayList) TelreDor.getCurrentPersonalUser().Achievements;
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        try {

                            LinkedTreeMap achievementMap = (LinkedTreeMap) list.get(i);
                            JSONObject jo = new JSONObject();

                            // Type, Message and CreateDate are copied as stored; put returns the
                            // JSONObject, so the trailing toString result is discarded.
                            jo.put("Type", achievementMap.get("Type")).toString();
                            jo.put("Message", achievementMap.get("Message")).toString();
                            jo.put("CreateDate", achievementMap.get("CreateDate")).toString();
                            // Boolean.valueOf yields true only for the text "true" in any case, so
                            // any other value marks the achievement as non-sponsor.
                            jo.put("IsSponsor", Boolean.valueOf(achievementMap.get("IsSponsor").toString()));
                            // A missing key here makes toString throw; the catch reports it and
                            // that entry is left out while the loop continues.
                            jo.put("SponsorShareMessage", achievementMap.get("SponsorShareMessage").toString());
                            jo.put("ShareMessage", achievementMap.get("ShareMessage").toString());
                            jo.put("ShareURL", achievementMap.get("ShareURL").toString());
                            jsonArray.put(jo);
                        }
                        catch (Exception ex) {
                            TelreDor.HandleError(ex,"");
                        }

                    }
                    this.achievements = jsonArray;

                    // Order matters: achievements is set first, SetupAchievements attaches the
                    // adapter, and only then can the height be computed, since
                    // setListViewHeightBasedOnChildren returns at once when no adapter is set.
                    SetupRepDetails();


                    SetupAchievements();

                    setListViewHeightBasedOnChildren(this.lvAchievements);


            }
            else {
                // Any other caller shows the signed-in user; its fields are read from
                // getCurrentUser, whose image field name is ProfileImageUrl.
                this.phone = TelreDor.getCurrentUser().CellNumber;
                this.email = TelreDor.getCurrentUser().EmailAddress;
                this.name = TelreDor.getCurrentUser().FirstName + " " + TelreDor.getCurrentUser().LastName;
                this.citySate = TelreDor.getCurrentUser().City + ", " + TelreDor.getCurrentUser().State;
                this.signupDate = TelreDor.getCurrentUser().RepSignupDate;
                this.calculatedLevel = TelreDor.getCurrentUser().CalculatedLevel;
                this.nextLevelProgress = TelreDor.getCurrentUser().NextLevelProgress;
                this.itaSales = TelreDor.getCurrentUser().PersonalActiveITACount;
                this.activeReps = TelreDor.getCurrentUser().PersonalActiveRepCount;

                if(TelreDor.getCurrentUser().LastRepActivityDate != null) {
                    this.latestActivity = TelreDor.getCurrentUser().LastRepActivityMessage + " " + TelreDor.getTimeAgo(TelreDor.getCurrentUser().LastRepActivityDate);
                }
                else {
                    this.latestActivity = "";
                }
                this.profileUrl = TelreDor.getCurrentUser().ProfileImageUrl;


                ErrorListener wsErrorListener = new ErrorListener() {
                    @Override
                    public void onError(Exception e, ExceptionTypes exceptionType) {
                    }
                };

                // The view setup waits for the achievements response, so the profile fields above
                // appear only after this callback runs.
                GetAchievementsListener getAchievementsListener = new GetAchievementsListener() {
                    @Override
                    public void onGetAchievementsCompleted(JSONArray achievements) {
                        // Assigned before SetupAchievements, because the adapter reads this field
                        // for its count and rows.
                        RepDetail.this.achievements = achievements;

                        SetupRepDetails();


                        SetupAchievements();

                        setListViewHeightBasedOnChildren(lvAchievements);
                    }
                };

                WebServiceHandler.GetAchievements(getAchievementsListener, wsErrorListener);
            }
        }
        catch (Exception ex)
        {

        }
    }

    // Draws the bitmap masked to an oval so the profile picture appears round
    public void DisplayProfileCircleImage(Bitmap bitmap, ImageView img, Boolean scale)
    {
        try {

            // The only call in this activity passes false, so the picture keeps its loaded size.
            if (scale) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
            }

            // The output has the source's size, so a non-square picture is clipped to an ellipse
            // rather than a circle.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent so pixels outside the oval stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The oval's color never shows; only its coverage matters as the mask for the next
            // draw.
            canvas.drawOval(rectF, paint);

            // SRC_IN keeps source pixels only where the oval was drawn, cutting the bitmap to the
            // oval.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            img.setImageBitmap(output);

        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Sets the level label from calculatedLevel and hands the level and progress to
     * TelreDor.setLevelIcons for the icons.
     */
    public void SetupLevel() {
        final LinearLayout llLevelProgress = (LinearLayout) findViewById(R.id.llLevelProgress);
        final TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
        final ImageView ivCurrentLevel = (ImageView) findViewById(R.id.ivCurrentLevel);

        // A value not listed leaves the label unchanged and the progress row visible.
        switch (calculatedLevel) {

            case "Rep":
                txtLevel.setText(R.string.rep_level_rep);
                break;
            case "Bronze":
                txtLevel.setText(R.string.rep_level_bronze);
                break;
            case "Silver":
                txtLevel.setText(R.string.rep_level_silver);
                break;
            case "Gold":
                txtLevel.setText(R.string.rep_level_gold);
                break;
            // GoldPlus, DirectorInTraining and Director hide the progress row; the lower levels
            // keep it.
            case "GoldPlus":
                txtLevel.setText(R.string.rep_level_goldplus);
                llLevelProgress.setVisibility(View.GONE);
                break;
            case "DirectorInTraining":
                txtLevel.setText(R.string.rep_level_dit);
                llLevelProgress.setVisibility(View.GONE);
                break;
            case "Director":
                txtLevel.setText(R.string.rep_level_director);
                llLevelProgress.setVisibility(View.GONE);
                break;
        }


        final ImageView ivLevel1 = (ImageView) findViewById(R.id.ivLevelProgress1);
        final ImageView ivLevel2 = (ImageView) findViewById(R.id.ivLevelProgress2);

        TelreDor.setLevelIcons(calculatedLevel, nextLevelProgress, ivLevel1, ivLevel2, ivCurrentLevel);
    }

    /**
     * Sizes the list view to the sum of its rows so it shows every row without scrolling on its
     * own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // UNSPECIFIED with the list's width lets each row take its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convertView; this activity's adapter ignores
            // it and inflates a new row each time.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets explicit layout params; later rows are measured without them
            // being set here.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, three rows of 110 with a
        // divider of 2 give 330 plus 2 times 2, so 334.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Creates a fresh adapter over the current achievements array and attaches it to the list.
     */
    public void SetupAchievements() {
        this.lvAchievements = (ListView) findViewById(R.id.lvAchievements);
        this.achievementsAdapter = new RepDetail.AchievementsAdapter();

        // Sets a floor of 110 per achievement; for example, four achievements give a minimum
        // height of 440.
        this.lvAchievements.setMinimumHeight(110 * this.achievements.length());
        this.lvAchievements.invalidateViews();
        this.lvAchievements = (ListView) findViewById(R.id.lvAchievements);
        this.lvAchievements.setAdapter(this.achievementsAdapter);
    }

    /**
     * Adapter that reads the outer activity's achievements array directly, so replacing that array
     * changes what the list shows.
     */
    private class AchievementsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            try {
                // If achievements is still null the call throws, which is reported and treated as
                // an empty list.
                return RepDetail.this.achievements.length();
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                return RepDetail.this.achievements.getJSONObject(position);
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        /**
         * Builds each row from one achievement: message, formatted date, type icon and a share
         * button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            try {
                v = getLayoutInflater().inflate(R.layout.rep_detail_achievement_item, null, true);

                final JSONObject achievement = RepDetail.this.achievements.getJSONObject(position);

                TextView txtAchievement = (TextView) v.findViewById(R.id.txtAchievement);
                TextView txtDate = (TextView) v.findViewById(R.id.txtAchievementDate);

                txtAchievement.setText(achievement.getString("Message"));

                // A null or missing CreateDate leaves the date view as inflated.
                if(!achievement.isNull("CreateDate")) {
                    try {
                        Locale loc = Locale.US;

                        // Parses text in the pattern day-name, day, month-name, year and time with
                        // zone, using US names, and shows it as month/day/year; unparsable text
                        // leaves the date blank.
                        Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", loc).parse(achievement.getString("CreateDate"));
                        txtDate.setText(new SimpleDateFormat("MM/dd/yyyy", loc).format(date));
                    }
                    catch (Exception ex) {
                    }
                }

                 ImageView ivAchievementIcon = (ImageView) v.findViewById(R.id.ivAchievementIcon);
                 // The background resource comes from TelreDor.getAchievementIcon for the Type
                 // string.
                 ivAchievementIcon.setBackgroundResource(TelreDor.getAchievementIcon(achievement.getString("Type")));

                 ImageView ivShare = (ImageView) v.findViewById(R.id.ivShare);
                 ivShare.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         try {
                             boolean isEnglish = Locale.getDefault().toString().startsWith("en");
                             boolean isSpanish = Locale.getDefault().toString().startsWith("es");

                             Intent shareIntent = new Intent(Intent.ACTION_SEND);
                             shareIntent.setType("text/plain");

                             // Sponsor achievements share SponsorShareMessage, others
                             // ShareMessage; in both cases the text is the message, a space, then
                             // ShareURL.
                             if (achievement.getBoolean("IsSponsor")) {
                                 shareIntent.putExtra(Intent.EXTRA_SUBJECT, achievement.getString("SponsorShareMessage"));
                                 shareIntent.putExtra(Intent.EXTRA_TEXT, achievement.getString("SponsorShareMessage") + " " + achievement.getString("ShareURL"));
                             }
                             else {
                                 shareIntent.putExtra(Intent.EXTRA_SUBJECT, achievement.getString("ShareMessage"));
                                 shareIntent.putExtra(Intent.EXTRA_TEXT, achievement.getString("ShareMessage") + " " + achievement.getString("ShareURL"));
                             }


                             // Shows a chooser so the user picks the app that receives the
                             // plain-text share.
                             startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.reps_select_app)), 1);
                         } catch (Exception ex) {
                             TelreDor.HandleError(ex, "");
                         }
                     }
                 });
              }
            catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }


            return v;
        }
    }

    /**
     * Looks up an id resource by name in this app's package; getIdentifier returns 0 when no such
     * name exists.
     */
    public int lookupResource(String resName)
    {
        return getResources().getIdentifier(resName, "id", getApplicationContext().getPackageName());
    }

    /**
     * Installs the layout's toolbar as the action bar and shows the up arrow.
     */
    public void SetupActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
