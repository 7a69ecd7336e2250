/*
 * Shows one achievement at a time from the shared TelreDor.getCurrentAchievements() array and
 * keeps the position in iCurrentAchievement. SetupAchievements wires the buttons and ends by
 * calling SetCurrentAchievement, which draws the item and stores it in currentAchievement before
 * any button can be pressed. Next and Prev change the index and redraw, and Share reads the stored
 * object. Sponsor achievements also show a profile photo that Picasso loads and
 * DisplayProfileCircleImage crops to a circle.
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
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through the achievements in TelreDor.getCurrentAchievements() one at a time, with
 * Home, Share and Next/Prev buttons.
 */
public class ReviewAchievements extends AppCompatActivity {

	/**
	 * Zero-based index into the achievements array; Next and Prev keep it between 0 and length
	 * minus one.
	 */
	public int iCurrentAchievement = 0;
	/**
	 * The JSON object last drawn by SetCurrentAchievement, read by the Share button to choose its
	 * message.
	 */
	public JSONObject currentAchievement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.review_achievements);

		try {
			SetupActionBar();
			SetupAchievements();
		} catch (Exception ex) {
			TelreDor.HandleError(ex, null);
		}
	}

	public void SetupActionBar(){

		Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void SetupAchievements() {

		Button btnNext = (Button) findViewById(R.id.btnNext);
		Button btnPrev = (Button) findViewById(R.id.btnPrev);

		Button btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// With exactly one achievement there is nowhere to move, so both arrows are hidden;
		// INVISIBLE rather than GONE keeps their space in the layout.
		if (TelreDor.getCurrentAchievements().length() == 1){
			btnNext.setVisibility(View.INVISIBLE);
			btnPrev.setVisibility(View.INVISIBLE);
		}
		else {
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
		}


		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The index is raised and pulled back if it reaches the length, so Next on the
				// last item stays there: with 3 achievements and index 2, it becomes 3, equals the
				// length, drops back to 2, and the same achievement is drawn again.
				if (iCurrentAchievement < TelreDor.getCurrentAchievements().length()) {
					iCurrentAchievement++;
				    if (iCurrentAchievement == TelreDor.getCurrentAchievements().length())
				    	iCurrentAchievement--;
					SetCurrentAchievement();
				}
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (iCurrentAchievement > 0) {
					iCurrentAchievement--;
					SetCurrentAchievement();
				}
			}
		});

		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// Sponsor achievements share SponsorShareMessage instead of ShareMessage; in
					// both cases the subject is the message alone and the body is the message, a
					// space and ShareURL.
					if (currentAchievement.getBoolean("IsSponsor") == true){
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentAchievement.getString("SponsorShareMessage"));
						sendIntent.putExtra(Intent.EXTRA_TEXT, currentAchievement.getString("SponsorShareMessage") + " " + currentAchievement.getString("ShareURL"));
					}
					else {
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentAchievement.getString("ShareMessage"));
						sendIntent.putExtra(Intent.EXTRA_TEXT, currentAchievement.getString("ShareMessage") + " " + currentAchievement.getString("ShareURL"));
					}
					startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.reps_select_app)), 1);
				}
				catch (Exception ex){
					TelreDor.HandleError(ex,"");
				}
			}
		});

		// Draws the starting achievement, index 0 on a fresh activity, and fills
		// currentAchievement for the Share button.
		SetCurrentAchievement();
	}

	public void SetCurrentAchievement(){
		try {
			JSONArray jCurrentAchievements = TelreDor.getCurrentAchievements();
			currentAchievement = jCurrentAchievements.getJSONObject(iCurrentAchievement);
			TextView txtAchievement = (TextView) findViewById(R.id.txtAchievement);
			final TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
			TextView txtNumberOf = (TextView) findViewById(R.id.txtNumberOf);
			ImageView ivAchievementIcon = (ImageView) findViewById(R.id.ivAchievementIcon);
			TextView txtCongratulations = (TextView) findViewById(R.id.txtCongratulations);

			ivAchievementIcon.setImageResource(TelreDor.getAchievementIcon(currentAchievement.getString("Type")));
			// The counter is one-based: index 0 of a 3-item array reads 1, the review_ach_of
			// string, 3, then the review_ach_achievement string, separated by spaces.
			txtNumberOf.setText(String.valueOf(iCurrentAchievement+1) +
                    " " + getResources().getString(R.string.review_ach_of) +
                    " " + String.valueOf(jCurrentAchievements.length()) +
                    " "+ getResources().getString(R.string.review_ach_achievement));
			txtDescription.setText(currentAchievement.getString("AlertMessage"));
			txtAchievement.setText(currentAchievement.getString("Message"));

			final RelativeLayout llUser = (RelativeLayout) findViewById(R.id.llUser);
			final TextView txtRepName = (TextView)findViewById(R.id.txtRepName);
			final ImageView ivUser = (ImageView)findViewById(R.id.ivRepUser);

			// Sponsor achievements swap the description and congratulations text for the sponsor's
			// name and photo; the else branch restores them, since these views keep the visibility
			// set for the previous item.
			if (currentAchievement.getBoolean("IsSponsor") == true){
				llUser.setVisibility(View.VISIBLE);
				txtDescription.setVisibility(View.GONE);
				txtCongratulations.setVisibility(View.GONE);
				txtRepName.setText(currentAchievement.getString("FirstName") + " " + currentAchievement.getString("LastName"));

				Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {

						// The loaded profile bitmap is cropped to a circle and set on ivUser; a
						// failed load leaves the image view as it was.
						DisplayProfileCircleImage(bmp, ivUser, true);
					}

					@Override
					public void onBitmapFailed(Drawable d) {

					}

					@Override
					public void onPrepareLoad(Drawable d) {
					}
				};

				// Picasso holds a Target only weakly; the view keeps this one until its bitmap arrives.
				ivUser.setTag(target);
				Picasso.with(this).load(currentAchievement.getString("ProfileImageURL")).into(target);
			}
			else {
				llUser.setVisibility(View.GONE);
				txtDescription.setVisibility(View.VISIBLE);
				txtCongratulations.setVisibility(View.VISIBLE);
			}

			RelativeLayout llReviewAchievementsMain = (RelativeLayout) findViewById(R.id.llReviewAchievementsMain);
			llReviewAchievementsMain.setGravity(Gravity.CENTER_HORIZONTAL);

		}
		catch (Exception ex){
            TelreDor.HandleError(ex,"");
		}

	}

	/**
	 * Crops a bitmap to the largest oval that fits its bounds and shows it in ivCircle. With IsURL
	 * true the image is first scaled to 100 by 100 pixels, so the result is a 100 pixel circle;
	 * otherwise the oval follows the image's own width and height. Errors go to HandleError and
	 * leave the image view unchanged.
	 */
	public void DisplayProfileCircleImage(Bitmap image, ImageView ivCircle, Boolean IsURL){
		try {
			if (IsURL)
				image = Bitmap.createScaledBitmap(image, 100, 100, false);

			Bitmap output = Bitmap.createBitmap(image.getWidth(),
					image.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			// The colour only needs to be opaque, because the oval serves as a mask and its hue
			// never reaches the output.
			paint.setColor(Color.RED);

			canvas.drawOval(rectF, paint);
			// SRC_IN keeps each source pixel only where the oval was drawn, so the bitmap drawn
			// next shows through the oval and is transparent outside it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(image, rect, rect, paint);

			ivCircle.setImageBitmap(output);
		}
		catch (Exception ex){
			TelreDor.HandleError(ex,null);
		}
	}
}
