/*
 * Runs the home screen, and does its setup only after onResume finds a cached user and auth token
 * in TelreDor; otherwise it sends the user to Login. Each resume rewires the service buttons, the
 * banner carousel, the two navigation drawers, the recent-news list and the action bar, then
 * registers the device's Firebase token and checks for unacknowledged achievements. Shared state
 * lives in TelreDor's static getters and setters (user, token, banners, news and per-screen
 * caches). Buttons reset those caches before starting another screen, and the adapters read them
 * each time they are called. Web calls go through WebServiceHandler with completion and error
 * listeners, and failures are passed to TelreDor.HandleError. ivNewsIcon exists only after
 * onCreateOptionsMenu has run, and CheckForNews needs it.
 */
package com.TelreDor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class Home extends AppCompatActivity {

    /**
     * The layout holding the left profile drawer and the right news drawer; it is assigned in
     * SetupDrawer, so it is null until the first resume has passed the login check.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ViewPager pager;
    /**
     * A main-looper handler that drives the carousel auto-advance; SetupPager replaces it on every
     * resume, and clearing all of its callbacks is how touches, arrow clicks, banner clicks,
     * onPause and onDestroy stop the carousel.
     */
    Handler bannerHandler;
    Runnable bannerRunnable;
    private GridView gridView;

    private ActionBarDrawerToggle mDrawerToggle;

    private MenuItem miProfile;

    /**
     * The action-bar image inside the custom profile menu view, assigned in onCreateOptionsMenu;
     * it is null until then, and CheckForNews and the news-viewed callback swap its drawable
     * between news_on and news_off.
     */
    ImageView ivNewsIcon;

    /**
     * Static list of recent news; SetupRecentNews looks it up again on every call, and LoadEvents
     * binds the adapter to it.
     */
    static ListView newsResults;

    /**
     * Set when the news icon is tapped while the left drawer is open; onDrawerClosed for the left
     * drawer then opens the right drawer and clears the flag, so the two drawers take turns
     * instead of sliding at the same time.
     */
    private boolean openRightDrawer = false;
    private boolean openLeftDrawer = false;

    GoogleCloudMessaging gcm;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String GROUP_KEY_EMAILS = "group_key_emails";

    AtomicInteger msgId = new AtomicInteger();

    String regid;



    /**
     * Only inflates the layout; all view wiring is done in onResume, so it reruns whenever the
     * user comes back to Home.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_new2);
    }

    /**
     * Turns the action-bar home button into the drawer indicator; the ActionBarDrawerToggle built
     * in SetupDrawer handles presses on it through onOptionsItemSelected.
     */
    public void SetupActionBar() {
        // bitmap background for action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
    }

    /**
     * Has an empty body, so its place in the onResume sequence has no effect.
     */
    public void SetupGraphics() {
    }

    /**
     * Sets up the banner ViewPager: the arrow buttons, the size, the touch and page-change
     * listeners, then the adapter and a self-reposting runnable that moves forward one page every
     * 5000 ms and wraps to the first page after the last. Banners are fetched only when TelreDor
     * holds none; later resumes reuse the cached collection.
     */
    public void SetupPager() {
        final ImageButton ibRightArrow = (ImageButton) findViewById(R.id.ibRightArrow);
        final ImageButton ibLeftArrow = (ImageButton) findViewById(R.id.ibLeftArrow);
        // The pager starts on page 0, so only the forward arrow is shown at first, and not even
        // that for a single cached banner.
        ibLeftArrow.setVisibility(View.INVISIBLE);
        // When no banners are cached yet the condition is false, so the right arrow shows until
        // onPageSelected updates it; with exactly one cached banner it is hidden because there is
        // no next page.
        ibRightArrow.setVisibility(TelreDor.getCurrentBanners() != null && TelreDor.getCurrentBanners().Items.length == 1 ? View.INVISIBLE : View.VISIBLE);

        ibRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any manual navigation removes every pending auto-advance post. The carousel
                // stays still until SetupPager runs again on the next onResume. Before the banners
                // have arrived there is no handler yet.
                if (bannerHandler != null) bannerHandler.removeCallbacksAndMessages(null);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        ibLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow stops the carousel the same way as the right arrow, then moves
                // back one page.
                if (bannerHandler != null) bannerHandler.removeCallbacksAndMessages(null);
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        // The arrow listeners above read the pager field only when they are clicked, so it is
        // enough to assign it here, after they are attached.
        pager = (ViewPager) findViewById(R.id.pager);

        // Size the pager relative to the screen width and center the arrows vertically on it.
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;

        // The pager takes the full screen width and a height of 35% of it; for example, a 1080 px
        // wide screen gives 1080 * .35 = 378 px.
        pager.getLayoutParams().width = deviceWidth;
        pager.getLayoutParams().height = (int) ((double) deviceWidth * .35);
        pager.requestLayout();

        // Half of the pager height is the reference for the arrows; with a height of 378 this is
        // 189, so each arrow gets a top margin of 189 - 40 = 149 px.
        int pagerHeightHalf = pager.getLayoutParams().height / 2;

        ((ViewGroup.MarginLayoutParams) ibRightArrow.getLayoutParams()).topMargin = pagerHeightHalf - 40;
        ((ViewGroup.MarginLayoutParams) ibLeftArrow.getLayoutParams()).topMargin = pagerHeightHalf - 40;
        ibRightArrow.requestLayout();
        ibLeftArrow.requestLayout();

        // Any touch on the pager stops the auto-advance for the rest of this resume; returning
        // false leaves the event unconsumed, so the ViewPager still handles the swipe.
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    bannerHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
                return false;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the arrows in step with the page: the left arrow is hidden on page 0 and the
            // right arrow on the last page; with three banners, position 2 hides the right arrow.
            // If banners are missing, the exception goes to HandleError.
            @Override
            public void onPageSelected(int position) {
                try {
                    if (position == 0)
                        ibLeftArrow.setVisibility(View.INVISIBLE);
                    else
                        ibLeftArrow.setVisibility(View.VISIBLE);

                    if (position == (TelreDor.getCurrentBanners().Items.length - 1)) {
                        ibRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        ibRightArrow.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        // The network fetch happens only while TelreDor has no banners; once the response is
        // stored, every later call takes the else branch and reuses it.
        if (TelreDor.getCurrentBanners() == null) {
            WebServiceHandler.GetBanners(new GetBannersListener() {
                @Override
                public void onCompleted(BannerCollection banners) {
                    try {
                        // The banners must be stored before the adapter is set, because
                        // MyBannerAdapter reads TelreDor.getCurrentBanners on every call instead
                        // of holding its own copy.
                        TelreDor.setCurrentBanners(banners);
                        pager.setAdapter(new MyBannerAdapter());

                        // A new handler is created on each setup; onPause has already cleared the
                        // previous one, so only this runnable keeps reposting. The main looper
                        // keeps page changes on the UI thread.
                        bannerHandler = new Handler(Looper.getMainLooper());
                        bannerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Wraps around at the end: with 4 banners, page 3 + 1 equals 4, so
                                // the pager returns to page 0; otherwise it moves forward one page
                                // with animation.
                                if (pager.getCurrentItem() + 1 == TelreDor.getCurrentBanners().Items.length) {
                                    pager.setCurrentItem(0, true);
                                } else {
                                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                                }

                                // Reposting itself keeps the cycle going until something clears
                                // the handler's callbacks.
                                bannerHandler.postDelayed(this, 5000);
                            }
                        };
                        bannerHandler.postDelayed(bannerRunnable, 5000);
                    } catch (Exception e) {
                        TelreDor.HandleError(e, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes eType) {
                    // A connection failure is reported with the localized noconn message; every
                    // other failure type is passed on without a message.
                    if (eType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        } else {
            // Banners are already cached, so the same adapter and auto-advance cycle start at once
            // without a network call.
            try {
                pager.setAdapter(new MyBannerAdapter());

                bannerHandler = new Handler(Looper.getMainLooper());
                bannerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getCurrentItem() + 1 == TelreDor.getCurrentBanners().Items.length) {
                            pager.setCurrentItem(0, true);
                        } else {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                        bannerHandler.postDelayed(this, 5000);
                    }
                };
                bannerHandler.postDelayed(bannerRunnable, 5000);
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
            }
        }
    }

    /**
     * Fetches company news on every call and hands the result to LoadEvents for display. onResume
     * calls it directly, and CheckForNews calls it again when the count says there is something
     * new.
     */
    public void SetupRecentNews() {
        newsResults = (ListView) findViewById(R.id.lvRecentNews);
        WebServiceHandler.GetCompanyNews(new GetCompanyNewsListener() {
            @Override
            public void onCompleted(CompanyNewsCollection news) {
                // The auth token is checked when the response arrives, not when the request was
                // sent; if it is gone by then, Login replaces the whole task so Back cannot return
                // here.
                if (TelreDor.getCurrentAuthToken() == null) {
                    Intent goToLogin = new Intent(Home.this, Login.class);
                    goToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToLogin);
                } else {
                    TelreDor.setCurrentNews(news);
                    LoadEvents();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(Exception e, ExceptionTypes eType) {
                TelreDor.HandleError(e, null);
            }
        });
    }

    /**
     * Binds a fresh NewsAdapter, which reads TelreDor.getCurrentNews on each call, so this has to
     * run after setCurrentNews has stored the new collection.
     */
    private void LoadEvents() {
        try {
            newsResults.setAdapter(new NewsAdapter());
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Fills the left drawer's profile name and version text, then builds the drawer toggle whose
     * overrides coordinate the two drawers. It relies on onResume having confirmed that
     * getCurrentUser is non-null.
     */
    public void SetupDrawer() {
        // Profile section
        TextView txtProfileFirstName = (TextView) findViewById(R.id.txtProfileFirstName);
        txtProfileFirstName.setText(TelreDor.getCurrentUser().FirstName);

        TextView txtProfileLastName = (TextView) findViewById(R.id.txtProfileLastName);
        txtProfileLastName.setText(TelreDor.getCurrentUser().LastName);

        TextView txtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        txtVersionInfo.setText(TelreDor.getAppVersionName());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // After the left drawer closes, a pending request from the news icon opens the
                // right drawer; the flag is cleared so later closings do not reopen it.
                if (drawerView.equals(findViewById(R.id.leftDrawer))) {
                    if (openRightDrawer == true) {
                        mDrawerLayout.openDrawer(findViewById(R.id.rightDrawer));
                        openRightDrawer = false;
                    }
                }
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the left drawer closes the right drawer and lets the toggle update its
                // indicator. Opening the right drawer tells the server that news was viewed and,
                // on success, switches the action-bar icon to news_off; in that case the
                // superclass is not called.
                if (drawerView.equals(findViewById(R.id.leftDrawer))) {
                    mDrawerLayout.closeDrawer(findViewById(R.id.rightDrawer));
                    super.onDrawerOpened(drawerView);
                } else {
                    WebServiceHandler.SetNewsViewed(new SetNewsViewedListener() {
                        @Override
                        public void onCompleted(Boolean success) {
                            if (ivNewsIcon != null) {
                                ivNewsIcon.setImageResource(R.drawable.news_off);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(Exception e, ExceptionTypes eType) {
                            TelreDor.HandleError(e, null);
                        }
                    });
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView.equals(findViewById(R.id.leftDrawer))) {
                    if (mDrawerLayout.isDrawerOpen(findViewById(R.id.rightDrawer))) {
                        mDrawerLayout.closeDrawer(findViewById(R.id.rightDrawer));
                    }
                }
            }
        };

        // Brings the home indicator in line with the drawer's current open or closed state.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }

        // Routes drawer open, close and slide events to the toggle's overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);

        // The profile picture is loaded every time the drawer is set up, so each resume loads it;
        // onResume loads it a second time when TelreDor.refreshLogo is set.
        LoadProfilePic();
    }

    /**
     * Wires each service and profile control. Most tiles reset one or more shared TelreDor caches
     * to null before starting their screen, so that screen does not find data left over from an
     * earlier visit.
     */
    public void SetupButtons() {
        // Services Menu
        ImageButton ibDashboard = (ImageButton) findViewById(R.id.ibDashboard);
        // SetButtonTint adds only a touch listener that returns false, so the click listener set
        // next still receives the click.
        SetButtonTint(ibDashboard);
        ibDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentDashboard(null);
                    Intent goToAll = new Intent(Home.this, AllActivity.class);
                    startActivity(goToAll);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibLeads = (ImageButton) findViewById(R.id.ibLeads);
        SetButtonTint(ibLeads);
        ibLeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentLeads(null);
                    TelreDor.setCurrentSearch(null);
                    Intent goToLeads = new Intent(Home.this, Leads.class);
                    startActivity(goToLeads);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibCalendar = (ImageButton) findViewById(R.id.ibCalendar);
        SetButtonTint(ibCalendar);
        ibCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentEvents(null);
                    Intent goToCalendar = new Intent(Home.this, CalendarActivity.class);
                    startActivity(goToCalendar);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibTraining = (ImageButton) findViewById(R.id.ibTraining);
        SetButtonTint(ibTraining);
        ibTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the cached news also empties the source the home news list reads;
                    // the list is refilled because onResume calls SetupRecentNews when Home comes
                    // back.
                    TelreDor.setCurrentNews(null);
                    Intent goToTraining = new Intent(Home.this, Training.class);
                    startActivity(goToTraining);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        // The All News button is a plain Button, so it gets no press tint. It logs an analytics
        // event with an empty attribute map before opening News.
        Button btnAllNews = (Button) findViewById(R.id.btnAllNews);
        btnAllNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentNews(null);

                    HashMap<String, String> attribs = new HashMap<String, String>();
                    WebServiceHandler.LogAnalytic("ClickViewAllNews", attribs);

                    Intent goToNews = new Intent(Home.this, News.class);
                    startActivity(goToNews);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibShareVideo = (ImageButton) findViewById(R.id.ibShareVideo);
        SetButtonTint(ibShareVideo);
        ibShareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The share screens start with no selected lead; the video share also drops
                    // any cached video list.
                    TelreDor.setCurrentLead(null);
                    TelreDor.setCurrentVideos(null);
                    Intent goToShare = new Intent(Home.this, SelectVideo.class);
                    startActivity(goToShare);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibShareSite = (ImageButton) findViewById(R.id.ibShareSite);
        SetButtonTint(ibShareSite);
        ibShareSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentLead(null);
                    Intent goToShare = new Intent(Home.this, SelectSite.class);
                    startActivity(goToShare);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibShareCard = (ImageButton) findViewById(R.id.ibShareCard);
        SetButtonTint(ibShareCard);
        ibShareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentLead(null);
                    Intent goToCard = new Intent(Home.this, BusinessCard.class);
                    startActivity(goToCard);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibMyReps = (ImageButton) findViewById(R.id.ibMyReps);
        SetButtonTint(ibMyReps);
        ibMyReps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentReps(null);
                    Intent goToReps = new Intent(Home.this, RepOptions.class);
                    startActivity(goToReps);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        ImageButton ibMyITAs = (ImageButton) findViewById(R.id.ibMyITAs);
        SetButtonTint(ibMyITAs);
        ibMyITAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TelreDor.setCurrentITAs(null);
                    Intent goToITAs = new Intent(Home.this, ITAs.class);
                    startActivity(goToITAs);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        LinearLayout btnProfile = (LinearLayout) findViewById(R.id.llProfileProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent goToProfile = new Intent(Home.this, Profile.class);
                    startActivity(goToProfile);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        LinearLayout btnSettings = (LinearLayout) findViewById(R.id.llProfileSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent goToSettings = new Intent(Home.this, Settings.class);
                    startActivity(goToSettings);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        LinearLayout btnReports = (LinearLayout) findViewById(R.id.llProfileReports);
        btnReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent goToReports = new Intent(Home.this, Reports.class);
                    startActivity(goToReports);
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });

        // Logout waits for the server before clearing the local session; see Logout.
        LinearLayout btnProfileLogout = (LinearLayout) findViewById(R.id.llProfileLogout);
        btnProfileLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Logout();
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        });
    }


    /**
     * Darkens the button on ACTION_DOWN and removes the filter on ACTION_UP; other actions leave
     * the tint as it is. Returning false lets the ImageButton go on with its normal click
     * handling.
     */
    public void SetButtonTint(final ImageButton ib)
    {
        ib.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Tint the button with a translucent dark color while it is pressed
                        ib.setColorFilter(Color.argb(125, 30, 50, 56));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ib.setColorFilter(null);
                    }
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
                return false;
            }
        });
    }

    /**
     * Without a profile URL the default icon is shown at once; otherwise Picasso fetches the image
     * and onBitmapLoaded crops it to a 100 x 100 circle with DisplayProfileCircleImage2.
     */
    public void LoadProfilePic() {
		/* Profile picture */
        final ImageView ivProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        if (TelreDor.getCurrentUser().ProfileImageUrl == null) {
            ivProfilePic.setImageResource(R.drawable.home_profile_default_icon);

        } else {
            Picasso.with(this.getApplicationContext())
                    .load(TelreDor.getCurrentUser().ProfileImageUrl)
                    .into(new Target() {
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // A failed load only reports an error; the view keeps whatever it
                            // showed before.
                            TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Picasso holds a Target only weakly; the view keeps it until the image arrives.
                            ivProfilePic.setTag(this);
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                DisplayProfileCircleImage2(bitmap, ivProfilePic);
                            } catch (Exception e) {
                                TelreDor.HandleError(e, null);
                            }
                        }
                    });
        }
    }

    /**
     * Converts pixels to density-independent pixels by dividing by the display density; at density
     * 2, 100 px is 50 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Does the inverse of dpFromPx by multiplying; at density 1.5, 20 dp is 30 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Crops a bitmap to a circle and shows it in iv. When shouldResize is true, the bitmap is
     * first scaled to a square whose side is picked by exact density match (1→32, 1.5→48, 2→64,
     * 2.5→80, 3→96, 4→128 px); any other density, such as 2.625, falls back to 36 px.
     */
    public void DisplayProfileCircleImage(Bitmap bitmap, ImageView iv, Boolean shouldResize) {
        try {
            int width = 0;

            if (shouldResize) {
                float density = getResources().getDisplayMetrics().density;

                if (density == 1f) {
                    width = 32;
                } else if (density == 1.5f) {
                    width = 48;
                } else if (density == 2f) {
                    width = 64;
                } else if (density == 2.5f) {
                    width = 80;
                } else if (density == 3f) {
                    width = 96;
                } else if (density == 4f) {
                    width = 128;
                } else {
                    width = 36;
                }

                // Filtering is off, so scaling uses nearest-neighbour sampling; a non-square
                // source is stretched to the square size.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
            }

            // ARGB_8888 keeps an alpha channel, which the masking below needs to leave the corners
            // transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // The canvas starts fully transparent, so only the oval drawn next has any alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            // The oval fills the bitmap's bounds, so a square input gives a circle. Only the
            // oval's alpha matters, because the red is replaced in the next step.
            canvas.drawOval(rectF, paint);

            // With SRC_IN the bitmap is drawn only where the destination, the oval, already has
            // alpha, so everything outside the oval stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            iv.setImageBitmap(output);
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Same circle crop as DisplayProfileCircleImage, but always at a fixed 100 x 100 px whatever
     * the screen density, stretching a non-square source into the square first.
     */
    public void DisplayProfileCircleImage2(Bitmap bitmap, ImageView iv) {
        try {
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, 100, 100, false);

            Bitmap output = Bitmap.createBitmap(resized.getWidth(), resized.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, resized.getWidth(), resized.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resized, rect, rect, paint);

            iv.setImageBitmap(output);
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Asks the server to log out first; only when that completes are the local session cleared and
     * Login started with a cleared task, so Back cannot reach Home. On an error the local session
     * stays in place.
     */
    public void Logout() {
        try {
            WebServiceHandler.Logout(new LogoutUserListener() {
                @Override
                public void onLogoutCompleted() {
                    try {
                        TelreDor.Logout();

                        Intent goToLogin = new Intent(Home.this, Login.class);
                        goToLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLogin);
                    } catch (Exception e) {
                        TelreDor.HandleError(e, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes eType) {
                    if (eType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * Asks the server how many news items are unviewed. A positive count lights the icon and
     * refetches the list; a zero count turns the icon off and fetches the list only if none is
     * cached. It dereferences ivNewsIcon, so it must run after onCreateOptionsMenu.
     */
    public void CheckForNews() {
        WebServiceHandler.GetNewsUnviewedCount(new GetNewsUnviewedCountListener() {
            @Override
            public void onCompleted(short unviewedItems) {
                try {
                    if (unviewedItems > 0) {
                        ivNewsIcon.setImageResource(R.drawable.news_on);
                        SetupRecentNews();
                    } else {
                        if (TelreDor.getCurrentNews() == null) {
                            SetupRecentNews();
                        }

                        ivNewsIcon.setImageResource(R.drawable.news_off);
                    }
                } catch (Exception e) {
                    TelreDor.HandleError(e, null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(Exception e, ExceptionTypes eType) {
                if (eType == ExceptionTypes.IOException) {
                    TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                } else {
                    TelreDor.HandleError(e, null);
                }
            }
        });
    }

    /**
     * Request code handed to the Play Services error dialog, so its result can be matched when it
     * comes back to the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true when Google Play Services is available. Otherwise it shows the platform's
     * recovery dialog for a recoverable error, or finishes the activity, and returns false. If the
     * check itself throws, it reports the error and returns true.
     */
    private boolean checkPlayServices() {
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    finish();
                }

                gcm = GoogleCloudMessaging.getInstance(this);

                return false;
            }
            return true;
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
            return true;
        }
    }

    /**
     * With a valid auth token, requests the Firebase instance ID and sends its token to the
     * server. Since onResume calls this, it runs on every resume; an unsuccessful task is dropped
     * without a report.
     */
    private void registerInBackground() {
        try {
            if (TelreDor.getCurrentAuthToken() != null) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }

                                // Get new Instance ID token
                                final String token = task.getResult().getToken();

                                // Send new token to server.
                                new AsyncTask<Object, Object, String>() {
                                    @Override
                                    protected String doInBackground(Object... params) {
                                        try {
                                            WebServiceHandler.AddDeviceNonAsync(token);
                                        } catch (IOException e) {
                                            TelreDor.HandleError(e, null);
                                        } catch (JSONException e) {
                                            TelreDor.HandleError(e, null);
                                        }

                                        return "";
                                    }
                                }.execute(null, null, null);
                            }
                        });
            }
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * With a valid auth token, fetches unacknowledged achievements; a non-empty array is stored in
     * TelreDor and ReviewAchievements is opened. Errors are ignored without a report.
     */
    public void CheckForAchievements(){
        if(TelreDor.getCurrentAuthToken() != null) {
            WebServiceHandler.GetAchievementsUnacknowledged(new GetAchievementsListener() {
                @Override
                public void onGetAchievementsCompleted(JSONArray achievements) {
                    if (achievements.length() > 0) {
                        TelreDor.setCurrentAchievements(achievements);

                        Intent reviewAchievement = new Intent(Home.this, ReviewAchievements.class);
                        startActivity(reviewAchievement);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes eType) {

                }
            });
        }
    }

    /**
     * Acts as Home's real setup: without a cached user or token it only starts Login. Otherwise it
     * runs every setup step in order, with SetupDrawer depending on the user the check just
     * confirmed.
     */
    @Override
    public void onResume() {
        try {
            if (TelreDor.getCurrentUser() == null || TelreDor.getCurrentAuthToken() == null) {
                Intent goToLogin = new Intent(this, Login.class);
                goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goToLogin);
            } else {
                SetupButtons();
                SetupPager();
                SetupDrawer();
                SetupGraphics();
                SetupActionBar();
                SetupRecentNews();

                registerInBackground();

                // refreshLogo is a one-shot flag: it is cleared before the reload so one request
                // triggers only one extra load.
                if (TelreDor.refreshLogo) {
                    TelreDor.refreshLogo = false;
                    LoadProfilePic();
                }

                // ivNewsIcon stays null until the options menu has been created, and
                // onCreateOptionsMenu calls CheckForNews itself, so this call only covers later
                // resumes.
                if (ivNewsIcon != null) {
                    CheckForNews();
                }

                CheckForAchievements();
            }

            super.onResume();
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    @Override
    public void onPause() {
        // Stops the banner auto-advance while Home is hidden; SetupPager starts a new one on the
        // next onResume, so only one runnable ever reposts itself.
        if (bannerHandler != null) bannerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Clears the handler's pending posts once more so no queued runnable touches the pager after
     * destruction; an exception here, such as a handler that was never created, goes to
     * HandleError.
     */
    @Override
    public void onDestroy() {
        try {
            bannerHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }

        super.onDestroy();
    }

    /**
     * Gives two menu items custom action views: a lead-count badge and the news icon that toggles
     * the right drawer. It then checks for news, now that ivNewsIcon exists, and fetches the lead
     * count to fill the badge.
     */
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main_menu, menu);

            //Set the custom view to menu item.
            MenuItem miLeads = menu.findItem(R.id.miCompose);
            // The item with id miCompose carries the lead-count badge layout; its root
            // RelativeLayout is kept for the lead-count callback below.
            MenuItemCompat.setActionView(miLeads, R.layout.action_bar_notification);
            final RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(miLeads);

            MenuItem miProfile = menu.findItem(R.id.miProfile);
            MenuItemCompat.setActionView(miProfile, R.layout.action_bar_imageview);
            final RelativeLayout rlProfile = (RelativeLayout) MenuItemCompat.getActionView(miProfile);
            // Assigning the field here is what makes CheckForNews and the right drawer's
            // news-viewed callback able to change the icon.
            ivNewsIcon = (ImageView) rlProfile.findViewById(R.id.ivActionBarProfile);
            ivNewsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three cases: an open right drawer is closed; an open left drawer is closed
                    // and the flag asks onDrawerClosed to open the right one next; with both
                    // closed, the right drawer opens at once.
                    if (mDrawerLayout.isDrawerOpen(findViewById(R.id.rightDrawer))) {
                        mDrawerLayout.closeDrawer(findViewById(R.id.rightDrawer));
                    } else if (mDrawerLayout.isDrawerOpen(findViewById(R.id.leftDrawer))) {
                        mDrawerLayout.closeDrawer(findViewById(R.id.leftDrawer));
                        openRightDrawer = true;
                    } else {
                        mDrawerLayout.openDrawer(findViewById(R.id.rightDrawer));
                    }
                }
            });

            CheckForNews();

            // Both the count text and the badge icon open Leads when tapped; a count of 0 hides
            // both, and any other count shows them.
            WebServiceHandler.GetLeadCount(new LeadCountListener() {
                @Override
                public void onCompleted(Integer totalLeads) {
                    try {
                        TextView notifTxtView = (TextView) notifCount.findViewById(R.id.actionbar_notifcation_textview);
                        notifTxtView.setText(totalLeads.toString());
                        notifTxtView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToLeads = new Intent(Home.this, Leads.class);
                                    startActivity(goToLeads);
                                } catch (Exception e) {
                                    TelreDor.HandleError(e, null);
                                }
                            }
                        });

                        ImageView ivNotification = (ImageView) notifCount.findViewById(R.id.notification);
                        ivNotification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToLeads = new Intent(Home.this, Leads.class);
                                    startActivity(goToLeads);
                                } catch (Exception e) {
                                    TelreDor.HandleError(e, null);
                                }
                            }
                        });

                        // totalLeads is unboxed for the comparison, so a null count would throw
                        // and be reported by the catch below.
                        if (totalLeads == 0) {
                            notifTxtView.setVisibility(View.GONE);
                            ivNotification.setVisibility(View.GONE);
                        } else {
                            notifTxtView.setVisibility(View.VISIBLE);
                            ivNotification.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        TelreDor.HandleError(e, null);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(Exception e, ExceptionTypes eType) {
                    if (eType == ExceptionTypes.IOException) {
                        TelreDor.HandleError(e, getResources().getString(R.string.noconn));
                    } else {
                        TelreDor.HandleError(e, null);
                    }
                }
            });
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }


        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On the first create SetupDrawer has not run yet, because onPostCreate comes before onResume,
     * so the toggle is still null and the sync is skipped.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            if (mDrawerToggle != null) {
                mDrawerToggle.syncState();
            }
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }

    }

    /**
     * Closes the right drawer and forwards the new configuration to the toggle so it can refresh
     * its indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            mDrawerLayout.closeDrawer(findViewById(R.id.rightDrawer));
            mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
    }

    /**
     * The toggle takes home-button presses to open or close the drawer; every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        } catch (Exception e) {
            TelreDor.HandleError(e, null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * List adapter over TelreDor.getCurrentNews, read on each call, so it follows whatever
     * collection is cached at that moment.
     */
    private class NewsAdapter extends BaseAdapter {

        public NewsAdapter() {
            super();
        }

        @Override
        public int getCount() {
            try {
                if (TelreDor.getCurrentNews().Items.length >= 10) {
                    return 10;
                } else {
                    return TelreDor.getCurrentNews().Items.length;
                }
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                return TelreDor.getCurrentNews().Items[position];
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView. The date shows the full US
         * English month name, the day of the month and the year, separated by spaces.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View newView = null;

            try {
                newView = getLayoutInflater().inflate(R.layout.recent_news_item, null, true);

                final CompanyNewsObject news = TelreDor.getCurrentNews().Items[position];

                LinearLayout llRecentNewsItem = (LinearLayout) newView.findViewById(R.id.llRecentNewsItem);
                llRecentNewsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row closes the news drawer, replaces the cached news with a
                        // collection holding only this item, and opens News with it.
                        mDrawerLayout.closeDrawer(findViewById(R.id.rightDrawer));

                        CompanyNewsCollection newsCol = new CompanyNewsCollection();
                        CompanyNewsObject[] array = {news};
                        newsCol.Items = array;

                        TelreDor.setCurrentNews(newsCol);

                        Intent goToNews = new Intent(Home.this, News.class);
                        startActivity(goToNews);
                    }
                });

                Calendar newsDate = Calendar.getInstance();
                newsDate.setTime(news.CreateDate);

                TextView txtRecentNewsDate = (TextView) newView.findViewById(R.id.txtRecentNewsDate);
                txtRecentNewsDate.setText(newsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + String.valueOf(newsDate.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(newsDate.get(Calendar.YEAR)));

                TextView txtRecentNewsTitle = (TextView) newView.findViewById(R.id.txtRecentNewsTitle);
                txtRecentNewsTitle.setText(news.Title);
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
            }

            return newView;
        }
    }

    /**
     * Pager adapter over the cached banners: each page is an image button that loads its ImageURL
     * through Picasso and opens its ClickURL with an ACTION_VIEW intent.
     */
    private class MyBannerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        ImageButton image;

        @Override
        public int getCount() {
            try {
                return TelreDor.getCurrentBanners().Items.length;
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every existing page as gone on a data change, so
         * all pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Inflates the page, adds it to the container and returns the view itself as the page key,
         * which isViewFromObject then matches by identity.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View itemView = null;
            try {
                // The inflater and image fields are overwritten for each page; the click listener
                // uses the captured position, not these fields, to choose its banner.
                inflater = (LayoutInflater) Home.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.viewpager_item, container, false);

                image = (ImageButton) itemView.findViewById(R.id.image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opening a banner stops the auto-advance before starting the viewer.
                            bannerHandler.removeCallbacksAndMessages(null);

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TelreDor.getCurrentBanners().Items[position].ClickURL));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            TelreDor.HandleError(e, null);
                        }
                    }
                });

                Picasso.with(Home.this.getApplicationContext())
                        .load(TelreDor.getCurrentBanners().Items[position].ImageURL)
                        .into(image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                            }
                        });

                // The page has to be in the container before it is returned; if inflation fails,
                // null is returned instead.
                container.addView(itemView);

            } catch (Exception e) {
                TelreDor.HandleError(e, null);
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Removes the same view that instantiateItem returned as the page key.
                container.removeView((View) object);
            } catch (Exception e) {
                TelreDor.HandleError(e, null);
            }
        }
    }
}
