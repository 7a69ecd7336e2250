/*
 * Shows the signed-in rep's dashboard: level badges, up to five achievement icons, and activity
 * counts for Today, Last 7 and Last 30 days, where each lead row opens a filtered lead list.
 * onCreate inflates the layout and then sets up achievements, dashboard, level and toolbar in that
 * order. Achievements and, on first use, the dashboard arrive later through web-service listeners.
 * The dashboard is cached with TelreDor.setCurrentDashboard so that later creations reuse it.
 * SetupButtons wires the range buttons, which set daterange and refill the counts through
 * LoadStats. The row listeners read daterange when tapped to build the LeadSearchObject handed to
 * Leads.
 */
package com.TelreDor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

public class AllActivity extends AppCompatActivity {

	public ViewPager vpStats;
	public int currentPage = 0;
	/**
	 * Set to 0, 6 or 29 by the Today, Last 7 and Last 30 buttons, one less than the labelled day
	 * count. It is read at tap time by the four lead-row listeners as
	 * LeadSearchObject.DateRangeDays, and it stays 0 until a range button is pressed.
	 */
	public Integer daterange = 0; // what's currently viewing in the "Last X Days" stats, default to "Today"
	/**
	 * Kept as fields rather than locals so each range listener can restyle all three buttons; they
	 * are assigned in SetupButtons.
	 */
	Button btnToday,btnLast7,btnLast30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// setContentView has to run before the Setup calls, because every one of them looks up
		// views with findViewById. An exception in any step goes to HandleError and skips the
		// steps after it.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.all_activity);
			// SetupAchievements and, when nothing is cached, SetupDashboard only start requests
			// and return at once, so SetupLevel and SetupActionBar run before their results
			// arrive.
			SetupAchievements();
			SetupDashboard();
			SetupLevel();

			SetupActionBar();
		}
		catch (Exception error) {TelreDor.HandleError(error, null);}
	}

	/**
	 * Picks the level caption and the previous and next badges from the CalculatedLevel string.
	 * For example, "Silver" shows the bronze badge before it and the gold badge after it. "Rep"
	 * hides the previous badge and "Director" hides the next one. The progress row is removed for
	 * GoldPlus, DirectorInTraining and Director. A string matching no case leaves these views as
	 * the layout defines them, and a null string makes the switch throw NullPointerException.
	 */
	public void SetupLevel(){
		LinearLayout llLevelProgress = findViewById(R.id.llLevelProgress);
		TextView txtLevel = findViewById(R.id.txtLevel);
		ImageView ivPrevLevel = findViewById(R.id.ivPrevLevel);
		ImageView ivCurrentLevel = findViewById(R.id.ivCurrentLevel);
		ImageView ivNextLevel = findViewById(R.id.ivNextLevel);

		// The same current-user object also supplies NextLevelProgress to the call at the end.
		UserObject user = TelreDor.getCurrentUser();
		switch (user.CalculatedLevel){
			case "Rep":
				txtLevel.setText(R.string.rep_level_rep);
				ivPrevLevel.setVisibility(View.INVISIBLE);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_bronze_90);
				break;
			case "Bronze":
				txtLevel.setText(R.string.rep_level_bronze);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_rep_90);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_silver_90);
				break;
			case "Silver":
				txtLevel.setText(R.string.rep_level_silver);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_bronze_90);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_gold_90);
				break;
			case "Gold":
				txtLevel.setText(R.string.rep_level_gold);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_silver_90);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_goldplus_90);
				break;
			case "GoldPlus":
				txtLevel.setText(R.string.rep_level_goldplus);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_gold_90);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_dit_90);
				// GONE rather than INVISIBLE, so the progress row gives up its space in the layout
				// for this level and the two below.
				llLevelProgress.setVisibility(View.GONE);
				break;
			case "DirectorInTraining":
				txtLevel.setText(R.string.rep_level_dit);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_gold_90);
				ivNextLevel.setBackgroundResource(R.drawable.dashboard_director_90);
				llLevelProgress.setVisibility(View.GONE);
				break;
			case "Director":
				txtLevel.setText(R.string.rep_level_director);
				ivPrevLevel.setBackgroundResource(R.drawable.dashboard_dit_90);
				ivNextLevel.setVisibility(View.INVISIBLE);
				llLevelProgress.setVisibility(View.GONE);
				break;
		}

		ImageView ivLevelProgress1 = findViewById(R.id.ivLevelProgress1);
		ImageView ivLevelProgress2 = findViewById(R.id.ivLevelProgress2);

		// Delegates the current-level badge and the two progress slots to TelreDor.setLevelIcons,
		// passing the level string and NextLevelProgress read above.
		TelreDor.setLevelIcons(user.CalculatedLevel, user.NextLevelProgress, ivLevelProgress1, ivLevelProgress2, ivCurrentLevel);
	}

	/**
	 * Fills progress slots with the given drawable according to the current user's
	 * NextLevelProgress: 1 fills the first slot and 2 fills the first two. Any other value changes
	 * nothing.
	 */
	public void setLevelIcons(int resourceid){
		ImageView ivLevelProgress1 = findViewById(R.id.ivLevelProgress1);
		ImageView ivLevelProgress2 = findViewById(R.id.ivLevelProgress2);
		ImageView ivLevelProgress3 = findViewById(R.id.ivLevelProgress3);

		if (TelreDor.getCurrentUser().NextLevelProgress == 1) {
			ivLevelProgress1.setBackgroundResource(resourceid);
		}
		else if (TelreDor.getCurrentUser().NextLevelProgress == 2) {
			ivLevelProgress1.setBackgroundResource(resourceid);
			ivLevelProgress2.setBackgroundResource(resourceid);
		}
	}

	/**
	 * Show up to 5 achievements for the Current Rep
	 */
	public void SetupAchievements()
	{
		// the "more" icon opens the rep detail screen with all achievements
		final ImageView more = findViewById(R.id.ivAchievementMore);
		// Opens RepDetail with request code 0.
		more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllActivity.this, RepDetail.class);
				startActivityForResult(intent, 0);
			}
		});


		// Runs asynchronously. On completion each of the first five entries fills the view named
		// "ivAchievement" plus its 1-based position. Later entries are passed over by the i < 5
		// check, although the loop still walks them. Any exception is reported under the
		// "SetupAchievements" tag.
		WebServiceHandler.GetAchievements(new GetAchievementsListener() {
			@Override
			public void onGetAchievementsCompleted(JSONArray achievements) {
				try
				{
					for (int i = 0; i < achievements.length(); i++)
					{
						if (i < 5)
						{
							// Resolves the view id by name at run time, e.g. i = 2 gives
							// "ivAchievement3". getIdentifier returns 0 when no such id exists,
							// and the failure that follows lands in the catch below.
							int imageViewResourceID = getResources().getIdentifier("ivAchievement"
									+ String.valueOf(i + 1), "id", getApplicationContext().getPackageName());
							ImageView iv = findViewById(imageViewResourceID);
							iv.setVisibility(View.VISIBLE);
							// The entry's "Type" string is mapped to a drawable by
							// TelreDor.getAchievementIcon, so a missing "Type" key makes getString
							// throw.
							String iconName = achievements.getJSONObject(i).getString("Type");
							iv.setBackgroundResource(TelreDor.getAchievementIcon(iconName));
							
						}
					}
				}
				catch (Exception error) {TelreDor.HandleError(error, "SetupAchievements");}

			}
		}, new ErrorListener() {
			// Failures leave the achievement views as the layout defines them, with no message to
			// the user.
			public void onError(Exception exc, ExceptionTypes exceptionType) {
				// errors are ignored
			}
		});
	}

	/**
	 * Setup the dashboard info for the signed in rep
	 */
	public void SetupDashboard()
	{
		// if this is being run for the first time, load the dashboard from the webservice
		if (TelreDor.getCurrentDashboard() == null)
		{
			// First load: the request completes later, and everything that needs the dashboard
			// runs inside onCompleted.
			WebServiceHandler.GetUserDashboard(new GetUserDashboardListener() {
				public void onCompleted(UserDashboardObject dashboard) {
					try
					{
						// Must come before SetupButtons and the stats read below, because both
						// fetch the dashboard through TelreDor.getCurrentDashboard. Reversing the
						// order would read a null dashboard.
						TelreDor.setCurrentDashboard(dashboard);

						SetupButtons();

						// load the "Today" view of the stats
						UserDashboardStatsObject stats = TelreDor.getCurrentDashboard().StatsToday;
						// Fills the counters with the Today figures, matching the default
						// daterange of 0.
						LoadStats(stats.OptInCount, stats.OptInCount, stats.VideoWatchedCount,
								stats.VideoWatchedLeadCount, stats.SiteVisitCount, stats.SiteVisitLeadCount,
								stats.PersonalSaleCount, stats.PersonalRepSignupCount, stats.BusinessCardsViewedCount, stats.BusinessCardsViewedLeadCount);
					}
					catch (Exception error) {TelreDor.HandleError(error, null);}
				}
			}, new ErrorListener() {
				// An IOException is reported with the noconn string as its message, and every
				// other failure with a null message.
				public void onError(Exception exc, ExceptionTypes exceptionType) {
					if (exceptionType == ExceptionTypes.IOException) {
						TelreDor.HandleError(exc, getResources().getString(R.string.noconn));
					} else {
						TelreDor.HandleError(exc, null);
					}
				}

			});
		}
		else // dashboard info already existed, so we already have it loaded
		{
			// The cached path runs synchronously and also calls SetupActionBar, so when the
			// dashboard is cached the toolbar is set up here and again in onCreate.
			SetupButtons();
			SetupActionBar();

			UserDashboardStatsObject stats = TelreDor.getCurrentDashboard().StatsToday;
			LoadStats(stats.OptInCount, stats.OptInCount, stats.VideoWatchedCount,
					stats.VideoWatchedLeadCount, stats.SiteVisitCount, stats.SiteVisitLeadCount,
					stats.PersonalSaleCount, stats.PersonalRepSignupCount, stats.BusinessCardsViewedCount, stats.BusinessCardsViewedLeadCount);
		}
	}



	/**
	 * Wires the range buttons and the six dashboard rows; it needs a cached dashboard. The three
	 * stats objects are captured here as finals, so the buttons keep showing the dashboard that
	 * was cached when this ran, even if another one is cached later.
	 */
	public void SetupButtons()
	{
		try
		{
			final LinearLayout llDashboardSales = findViewById(R.id.llDashboardSales);
			final LinearLayout llDashboardReps = findViewById(R.id.llDashboardReps);
			final LinearLayout llDashboardRow1 = findViewById(R.id.llDashboardRow1);
			final LinearLayout llDashboardRow2 = findViewById(R.id.llDashboardRow2);
			final LinearLayout llDashboardRow3 = findViewById(R.id.llDashboardRow3);
			final LinearLayout llDashboardRow4 = findViewById(R.id.llDashboardRow4);

			final ImageButton ibSales = findViewById(R.id.ibSales);
			final ImageButton ibReps = findViewById(R.id.ibReps);
			final ImageButton ibOptIns = findViewById(R.id.ibOptIns);
			final ImageButton ibVideosWatched = findViewById(R.id.ibVideosWatched);
			final ImageButton ibSiteVisits = findViewById(R.id.ibSiteVisits);
			final ImageButton ibCardViews = findViewById(R.id.ibCardViews);

			final TextView txtOptInLeads = findViewById(R.id.txtOptInsLeads);
			final TextView txtVideosWatchedLeads = findViewById(R.id.txtVideosWatchedLeads);
			final TextView txtSiteVisitsLeads = findViewById(R.id.txtSiteVisitsLeads);
			final TextView txtCardViewsLeads = findViewById(R.id.txtCardViewsLeads);

			btnToday = findViewById(R.id.btnToday);
			btnLast7 = findViewById(R.id.btnLast7);
			btnLast30 = findViewById(R.id.btnLast30);

			// Read once at wiring time; a null dashboard throws here and is reported by the outer
			// catch.
			final UserDashboardStatsObject stats = TelreDor.getCurrentDashboard().StatsToday;
			final UserDashboardStatsObject stats7 = TelreDor.getCurrentDashboard().StatsLast7Days;
			final UserDashboardStatsObject stats30 = TelreDor.getCurrentDashboard().StatsLast30Days;

			// Today: sets daterange to 0, highlights this button (light blue background, gray
			// text) and inverts the other two. It then reloads the counts and sets which icons
			// show and which rows can be tapped.
			btnToday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						daterange = 0;
						btnToday.setBackgroundResource(R.color.plannet_light_blue);
						btnToday.setTextColor(getResources().getColor(R.color.light_gray));
						btnLast7.setBackgroundResource(R.color.light_gray);
						btnLast7.setTextColor(getResources().getColor(R.color.plannet_light_blue));
						btnLast30.setBackgroundResource(R.color.light_gray);
						btnLast30.setTextColor(getResources().getColor(R.color.plannet_light_blue));

						LoadStats(stats.OptInCount, stats.OptInCount, stats.VideoWatchedCount,
								stats.VideoWatchedLeadCount, stats.SiteVisitCount, stats.SiteVisitLeadCount,
								stats.PersonalSaleCount, stats.PersonalRepSignupCount, stats.BusinessCardsViewedCount, stats.BusinessCardsViewedLeadCount);

						// show or hide individual info box icons
						if (stats.OptInCount>0)
						{
							ibOptIns.setVisibility(View.VISIBLE);
							txtOptInLeads.setVisibility(View.VISIBLE);
							llDashboardRow1.setEnabled(true);
						}
						else
						{
							ibOptIns.setVisibility(View.INVISIBLE);
							txtOptInLeads.setVisibility(View.INVISIBLE);
							// A disabled row does not run its click listener, so a tap starts no
							// lead search for an empty category.
							llDashboardRow1.setEnabled(false);
						}

						if (stats.VideoWatchedLeadCount>0)
						{
							ibVideosWatched.setVisibility(View.VISIBLE);
							txtVideosWatchedLeads.setVisibility(View.VISIBLE);
							llDashboardRow2.setEnabled(true);
						}
						else
						{
							ibVideosWatched.setVisibility(View.INVISIBLE);
							txtVideosWatchedLeads.setVisibility(View.INVISIBLE);
							llDashboardRow2.setEnabled(false);
						}

						if (stats.SiteVisitLeadCount>0)
						{
							ibSiteVisits.setVisibility(View.VISIBLE);
							txtSiteVisitsLeads.setVisibility(View.VISIBLE);
							llDashboardRow3.setEnabled(true);
						}
						else
						{
							ibSiteVisits.setVisibility(View.INVISIBLE);
							txtSiteVisitsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow3.setEnabled(false);
						}

						if (stats.BusinessCardsViewedLeadCount>0)
						{
							ibCardViews.setVisibility(View.VISIBLE);
							txtCardViewsLeads.setVisibility(View.VISIBLE);
							llDashboardRow4.setEnabled(true);
						}
						else
						{
							ibCardViews.setVisibility(View.INVISIBLE);
							txtCardViewsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow4.setEnabled(false);
						}

						// Only the icon depends on the count here; the sales and reps rows are
						// enabled in either branch.
						if (stats.PersonalSaleCount>0)
						{
							ibSales.setVisibility(View.VISIBLE);
							llDashboardSales.setEnabled(true);
						}
						else
						{
							ibSales.setVisibility(View.INVISIBLE);
							llDashboardSales.setEnabled(true);
						}

						if (stats.PersonalRepSignupCount>0)
						{
							ibReps.setVisibility(View.VISIBLE);
							llDashboardReps.setEnabled(true);
						}
						else
						{
							ibReps.setVisibility(View.INVISIBLE);
							llDashboardReps.setEnabled(true);
						}
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Last 7: the same sequence as Today, with daterange 6, this button highlighted and
			// the captured stats7 values.
			btnLast7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						daterange = 6;
						btnToday.setBackgroundResource(R.color.light_gray);
						btnToday.setTextColor(getResources().getColor(R.color.plannet_light_blue));
						btnLast7.setBackgroundResource(R.color.plannet_light_blue);
						btnLast7.setTextColor(getResources().getColor(R.color.light_gray));
						btnLast30.setBackgroundResource(R.color.light_gray);
						btnLast30.setTextColor(getResources().getColor(R.color.plannet_light_blue));

						UserDashboardStatsObject stats = TelreDor.getCurrentDashboard().StatsLast7Days;
						LoadStats(stats7.OptInCount, stats7.OptInCount, stats7.VideoWatchedCount,
								stats7.VideoWatchedLeadCount, stats7.SiteVisitCount, stats7.SiteVisitLeadCount,
								stats7.PersonalSaleCount, stats7.PersonalRepSignupCount, stats7.BusinessCardsViewedCount, stats7.BusinessCardsViewedLeadCount);

						// show or hide individual info box icons
						if (stats7.OptInCount>0)
						{
							ibOptIns.setVisibility(View.VISIBLE);
							txtOptInLeads.setVisibility(View.VISIBLE);
							llDashboardRow1.setEnabled(true);
						}
						else
						{
							ibOptIns.setVisibility(View.INVISIBLE);
							txtOptInLeads.setVisibility(View.INVISIBLE);
							llDashboardRow1.setEnabled(false);
						}

						if (stats7.VideoWatchedLeadCount>0)
						{
							ibVideosWatched.setVisibility(View.VISIBLE);
							txtVideosWatchedLeads.setVisibility(View.VISIBLE);
							llDashboardRow2.setEnabled(true);
						}
						else
						{
							ibVideosWatched.setVisibility(View.INVISIBLE);
							txtVideosWatchedLeads.setVisibility(View.INVISIBLE);
							llDashboardRow2.setEnabled(false);
						}

						if (stats7.SiteVisitLeadCount>0)
						{
							ibSiteVisits.setVisibility(View.VISIBLE);
							txtSiteVisitsLeads.setVisibility(View.VISIBLE);
							llDashboardRow3.setEnabled(true);
						}
						else
						{
							ibSiteVisits.setVisibility(View.INVISIBLE);
							txtSiteVisitsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow3.setEnabled(false);
						}

						if (stats7.BusinessCardsViewedLeadCount>0)
						{
							ibCardViews.setVisibility(View.VISIBLE);
							txtCardViewsLeads.setVisibility(View.VISIBLE);
							llDashboardRow4.setEnabled(true);
						}
						else
						{
							ibCardViews.setVisibility(View.INVISIBLE);
							txtCardViewsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow4.setEnabled(false);
						}

						if (stats7.PersonalSaleCount>0)
						{
							ibSales.setVisibility(View.VISIBLE);
							llDashboardSales.setEnabled(true);
						}
						else
						{
							ibSales.setVisibility(View.INVISIBLE);
							llDashboardSales.setEnabled(true);
						}

						if (stats7.PersonalRepSignupCount>0)
						{
							ibReps.setVisibility(View.VISIBLE);
							llDashboardReps.setEnabled(true);
						}
						else
						{
							ibReps.setVisibility(View.INVISIBLE);
							llDashboardReps.setEnabled(true);
						}
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Last 30: the same sequence, with daterange 29, this button highlighted and the
			// captured stats30 values.
			btnLast30.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						daterange = 29;
						btnToday.setBackgroundResource(R.color.light_gray);
						btnToday.setTextColor(getResources().getColor(R.color.plannet_light_blue));
						btnLast7.setBackgroundResource(R.color.light_gray);
						btnLast7.setTextColor(getResources().getColor(R.color.plannet_light_blue));
						btnLast30.setBackgroundResource(R.color.plannet_light_blue);
						btnLast30.setTextColor(getResources().getColor(R.color.light_gray));

						UserDashboardStatsObject stats = TelreDor.getCurrentDashboard().StatsLast30Days;
						LoadStats(stats30.OptInCount, stats30.OptInCount, stats30.VideoWatchedCount,
								stats30.VideoWatchedLeadCount, stats30.SiteVisitCount, stats30.SiteVisitLeadCount,
								stats30.PersonalSaleCount, stats30.PersonalRepSignupCount, stats30.BusinessCardsViewedCount, stats30.BusinessCardsViewedLeadCount);

						// show or hide individual info box icons
						if (stats30.OptInCount>0)
						{
							ibOptIns.setVisibility(View.VISIBLE);
							txtOptInLeads.setVisibility(View.VISIBLE);
							llDashboardRow1.setEnabled(true);
						}
						else
						{
							ibOptIns.setVisibility(View.INVISIBLE);
							txtOptInLeads.setVisibility(View.INVISIBLE);
							llDashboardRow1.setEnabled(false);
						}

						if (stats30.VideoWatchedLeadCount>0)
						{
							ibVideosWatched.setVisibility(View.VISIBLE);
							txtVideosWatchedLeads.setVisibility(View.VISIBLE);
							llDashboardRow2.setEnabled(true);
						}
						else
						{
							ibVideosWatched.setVisibility(View.INVISIBLE);
							txtVideosWatchedLeads.setVisibility(View.INVISIBLE);
							llDashboardRow2.setEnabled(false);
						}

						if (stats30.SiteVisitLeadCount>0)
						{
							ibSiteVisits.setVisibility(View.VISIBLE);
							txtSiteVisitsLeads.setVisibility(View.VISIBLE);
							llDashboardRow3.setEnabled(true);
						}
						else
						{
							ibSiteVisits.setVisibility(View.INVISIBLE);
							txtSiteVisitsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow3.setEnabled(false);
						}

						if (stats30.BusinessCardsViewedLeadCount>0)
						{
							ibCardViews.setVisibility(View.VISIBLE);
							txtCardViewsLeads.setVisibility(View.VISIBLE);
							llDashboardRow4.setEnabled(true);
						}
						else
						{
							ibCardViews.setVisibility(View.INVISIBLE);
							txtCardViewsLeads.setVisibility(View.INVISIBLE);
							llDashboardRow4.setEnabled(false);
						}

						if (stats30.PersonalSaleCount>0)
						{
							ibSales.setVisibility(View.VISIBLE);
							llDashboardSales.setEnabled(true);
						}
						else
						{
							ibSales.setVisibility(View.INVISIBLE);
							llDashboardSales.setEnabled(true);
						}

						if (stats30.PersonalRepSignupCount>0)
						{
							ibReps.setVisibility(View.VISIBLE);
							llDashboardReps.setEnabled(true);
						}
						else
						{
							ibReps.setVisibility(View.INVISIBLE);
							llDashboardReps.setEnabled(true);
						}
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Opt-in row: builds a search from the daterange current at tap time plus the opted-in
			// flag. The search is handed over through TelreDor.setCurrentSearch before Leads
			// starts.
			llDashboardRow1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						LeadSearchObject search = new LeadSearchObject();
						search.DateRangeDays = daterange;
						search.HasOptedIn = true;

						TelreDor.setCurrentSearch(search);
						Intent intent = new Intent(AllActivity.this, Leads.class);
						startActivity(intent);
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Video row: the same hand-over as the opt-in row, with the VideoWatched flag set
			// instead.
			llDashboardRow2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						LeadSearchObject search = new LeadSearchObject();
						search.DateRangeDays = daterange;
						search.VideoWatched = true;

						TelreDor.setCurrentSearch(search);
						Intent intent = new Intent(AllActivity.this, Leads.class);
						startActivity(intent);
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Site row: the same hand-over, with the SiteVisited flag set.
			llDashboardRow3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						LeadSearchObject search = new LeadSearchObject();
						search.DateRangeDays = daterange;
						search.SiteVisited = true;

						TelreDor.setCurrentSearch(search);
						Intent intent = new Intent(AllActivity.this, Leads.class);
						startActivity(intent);
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// Card row: the same hand-over, with the BusinessCardsViewed flag set.
			llDashboardRow4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						LeadSearchObject search = new LeadSearchObject();
						search.DateRangeDays = daterange;
						search.BusinessCardsViewed = true;

						TelreDor.setCurrentSearch(search);
						Intent intent = new Intent(AllActivity.this, Leads.class);
						startActivity(intent);
					} catch (Exception error) {
						TelreDor.HandleError(error, null);
					}
				}
			});

			// The sales row passes no date range; it sets the shared ITA list to null and then
			// opens ITAs.
			llDashboardSales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TelreDor.setCurrentITAs(null);
					Intent intent = new Intent(AllActivity.this, ITAs.class);
					startActivity(intent);
				}
			});

			// The reps row likewise passes no range; it sets the shared reps list to null and then
			// opens Reps.
			llDashboardReps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TelreDor.setCurrentReps(null);
					Intent intent = new Intent(AllActivity.this, com.TelreDor.Reps.class);
					startActivity(intent);
				}
			});
		}
		catch (Exception error) {TelreDor.HandleError(error, null);}
	}

	/**
	 * Set up the top Actionbar (toolbar, custom background and home/up button)
	 */
	public void SetupActionBar()
	{
		// The getSupportActionBar calls below depend on setSupportActionBar having installed this
		// toolbar first.
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Shows the up arrow; no options-item handling for it appears in this class.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


	/**
	 * Load the values onto the visible TextViews of the stats
	 * @param optins
	 * @param optinsleads
	 * @param videoswatched
	 * @param videoswatchedleads
	 * @param sitevisits
	 * @param sitevisitsleads
	 * @param sales
	 * @param recruits
	 * @param cardviews
	 * @param cardviewsleads 
	 */
	public void LoadStats(int optins, int optinsleads, int videoswatched, int videoswatchedleads, int sitevisits, int sitevisitsleads, int sales, int recruits, int cardviews, int cardviewsleads)
	{
		// Writes each count as decimal text. It then hides a category's lead text and icon when
		// that lead count is 0, and shows them otherwise. For example, videoswatchedleads = 0
		// makes txtVideosWatchedLeads and ibVideosWatched INVISIBLE, which keeps their space,
		// while txtVideosWatched still shows its count. Enabling or disabling rows happens in the
		// range-button listeners, not here.
		try
		{
			TextView txtOptIns = (TextView)findViewById(R.id.txtOptIns);
			TextView txtOptInsLeads = (TextView)findViewById(R.id.txtOptInsLeads);
			TextView txtVideosWatched = (TextView)findViewById(R.id.txtVideosWatched);
			TextView txtVideosWatchedLeads = (TextView)findViewById(R.id.txtVideosWatchedLeads);
			TextView txtSiteVisits = (TextView)findViewById(R.id.txtSiteVisits);
			TextView txtSiteVisitsLeads = (TextView)findViewById(R.id.txtSiteVisitsLeads);
			TextView txtCardViews = (TextView)findViewById(R.id.txtCardViews);
			TextView txtCardViewsLeads = (TextView)findViewById(R.id.txtCardViewsLeads);
			TextView txtSales = (TextView)findViewById(R.id.txtSales);
			TextView txtRecruits = (TextView)findViewById(R.id.txtReps);
			
			ImageButton ibOptIns = (ImageButton)findViewById(R.id.ibOptIns);
			ImageButton ibVideosWatched = (ImageButton)findViewById(R.id.ibVideosWatched);
			ImageButton ibSiteVisits = (ImageButton)findViewById(R.id.ibSiteVisits);
			ImageButton ibSales = (ImageButton)findViewById(R.id.ibSales);
			ImageButton ibReps = (ImageButton)findViewById(R.id.ibReps);
			ImageButton ibCardViews = (ImageButton)findViewById(R.id.ibCardViews);
			
			txtOptIns.setText(String.valueOf(optins));
			txtOptInsLeads.setText(String.valueOf(optinsleads));
			txtVideosWatched.setText(String.valueOf(videoswatched));
			txtVideosWatchedLeads.setText(String.valueOf(videoswatchedleads));
			txtSiteVisits.setText(String.valueOf(sitevisits));
			txtSiteVisitsLeads.setText(String.valueOf(sitevisitsleads));
			txtSales.setText(String.valueOf(sales));
			txtRecruits.setText(String.valueOf(recruits));

			txtCardViews.setText(String.valueOf(cardviews));
			txtCardViewsLeads.setText(String.valueOf(cardviewsleads));
			
			// Each check tests only for exactly 0, so any other value, including a negative one,
			// shows the lead text and icon.
			if (optinsleads==0)
			{
				txtOptInsLeads.setVisibility(View.INVISIBLE);
				ibOptIns.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtOptInsLeads.setVisibility(View.VISIBLE);
				ibOptIns.setVisibility(View.VISIBLE);
			}
			
			if (videoswatchedleads==0)
			{
				txtVideosWatchedLeads.setVisibility(View.INVISIBLE);
				ibVideosWatched.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtVideosWatchedLeads.setVisibility(View.VISIBLE);
				ibVideosWatched.setVisibility(View.VISIBLE);
			}
			
			if (sitevisitsleads==0)
			{
				txtSiteVisitsLeads.setVisibility(View.INVISIBLE);
				ibSiteVisits.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtSiteVisitsLeads.setVisibility(View.VISIBLE);
				ibSiteVisits.setVisibility(View.VISIBLE);
			}

			if (cardviewsleads==0)
			{
				txtCardViewsLeads.setVisibility(View.INVISIBLE);
				ibCardViews.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtCardViewsLeads.setVisibility(View.VISIBLE);
				ibCardViews.setVisibility(View.VISIBLE);
			}
			
			// Sales and recruits have no lead text, so only their icons toggle.
			if (sales==0)
			{
				ibSales.setVisibility(View.INVISIBLE);
			}
			else
			{
				ibSales.setVisibility(View.VISIBLE);
			}
			
			if (recruits==0)
			{
				ibReps.setVisibility(View.INVISIBLE);
			}
			else
			{
				ibReps.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception error) {TelreDor.HandleError(error, null);}
	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
