/*
 * Keeps the app's process-wide state in static fields and persists each piece to its own private
 * file through Java serialization, so values survive a process restart. Each getter returns its
 * cached field and, only when that field is null, reads the file named by its key through
 * readObject; each setter writes that file through writeObject and then replaces the field. Most
 * methods catch their errors, hand them to HandleError and return a fallback value instead of
 * throwing. The rest are UI helpers that pick level and achievement drawables by level code and
 * device locale, format relative times, check email text and build a ShareObject from stored
 * values. onCreate must run before any of this, since the storage helpers all go through the
 * Context it saves.
 */
package com.TelreDor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * The Android framework creates one instance of this MultiDexApplication per process, and its
 * lifecycle callbacks fill the static context that every static helper below relies on.
 */
public class TelreDor extends MultiDexApplication {
    public static ArrayList<Integer> notifications;
    /**
     * Public field with its own storage: getCurrentLeadActivity and setCurrentLeadActivity read
     * and write the private _currentLeadActivity, not this one.
     */
    public static TrackingCollection currentLeadActivity;

    /**
     * When the system property telredor.server is set, its value plus "/v6/" becomes this address;
     * otherwise the built-in default is used.
     */
    public static String oldBaseURL = System.getProperty("telredor.server") == null ? "https://mobile-api.example/v6/" : System.getProperty("telredor.server") + "/v6/";
    public static String DevBaseURL = "https://dev.mobile-api.example";
    public static String ProdBaseURL = "https://mobile-api.example";
    /**
     * Falls back to ProdBaseURL when the property is absent; ProdBaseURL is declared above, and
     * Java runs static initializers in textual order, so it already has its value here.
     */
    public static String BaseURL = System.getProperty("telredor.server", ProdBaseURL);
    /**
     * Built once during class initialization, so assigning a new BaseURL later, for example
     * DevBaseURL, leaves this value unchanged unless it is reassigned too.
     */
    public static String WebServiceURL = BaseURL + "/V6/WebServices/";
    public static boolean refreshLogo = false;
    /**
     * Application context saved in onCreate; it is null until then, and every file helper reads
     * and writes through it.
     */
    private static Context context;
    private static String _authToken;
    private static TelreDor instance;
    public static String RegistrationID = "";
    public static String VimeoID = null;
    public static String TrainingItemSort = "";
    public static String currentRepView = "";


    /**
     * Each of the following private fields caches the last value read or written under one file
     * key; null means not loaded yet, so the matching getter tries the file again on its next
     * call.
     */
    private static UserObject _currentUser;
    private static LeadSearchObject _currentSearch;
    private static ShareObject _currentShare;
    private static UserPersonalUserSortType _currentSort;
    /**
     * Public, so code can assign it directly, but only setCurrentFilteredTrainingItems also writes
     * the "_filteredTrainingItems" file; a direct assignment is not on disk after a restart.
     */
    public static TrainingItemCollection _filteredTrainingItems;
    //These hold the data results for each call
    private static VideoCollection _currentVideos;
    private static LeadCollection _currentLeads;
    private static TrainingCategoryCollection _currentTrainingCategories;
    private static TrainingItemCollection _currentTrainingItems;
    private static UserRankCollection _currentUserRanks;
    private static CompanyNewsCollection _currentNews;
    private static CalendarEntryCollection _currentEvents;
    private static UserDashboardObject _currentDashboard;
    private static SiteCollection _currentSites;
    private static LeadObject _currentLead;
    private static UserNotificationTypeCollection _currentNotifications;
    private static UserPersonalUserObject _currentPersonalUser;
    private static UserPersonalUserActivityCollection _currentUserActivity;
    private static TrackingCollection _currentLeadActivity;
    private static UserPersonalUserCollection _currentReps;
    private static UserPersonalUserCollection _currentITAs;
    private static VideoObject _currentVideo;
    private static UserRecentSaleCollection _currentRecentSales;
    private static CalendarEntryObject _currentCalendarEntry;
    /**
     * These three start null so their getters know to read the stored value on first call; the two
     * key getters turn a missing file into "", which then stays cached.
     */
    private static String _currentFileName = null;
    private static String _calendarEntryKey = null;
    private static String _currentUserPersonalUserKey = null;
    private static BannerCollection _currentBanners;
    private static ArrayList<ContactObject> _currentContactEntries;
    private static JSONArray _currentAchievements;

    private static boolean DEBUG = true;

    @Override
    public void onCreate() {
        // The static context is stored before anything else so the helpers work from here on;
        // before this point getContext() returns null and the storage reads come back null after a
        // logged error.
        context = getApplicationContext();
        instance = this;
        super.onCreate();
        // Starts Crashlytics crash reporting through Fabric on each process start.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must follow super.attachBaseContext so classes in the secondary dex
        // files can be loaded before onCreate and the rest of the app run.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //
    // METHODS
    //
    public static String getGenericString(String path) {
        // Reads a String stored under path. A missing file makes readObject return null and the
        // cast keeps it, so the result is null rather than ""; the "" default survives only when
        // the stored object is not a String and the cast throws.
        String rVal = "";
        try {
            rVal = (String) readObject(getContext(), path);
        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return rVal;
    }

    /**
     * Stores any String, null included, under path. All keys share one file namespace, so a path
     * such as "currentUser" would replace the stored user object.
     */
    public static void setGenericString(String path, String value) {
        try {
            writeObject(getContext(), path, value);
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Ints are stored as decimal text, so this parses the stored String: "42" gives 42. A missing
     * file gives null, Integer.valueOf(null) throws NumberFormatException, and the method logs it
     * and returns null.
     */
    public static Integer getGenericInt(String path) {
        Integer rVal = null;
        try {
            rVal = Integer.valueOf((String) readObject(getContext(), path));
        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return rVal;
    }

    /**
     * Stores value.toString(), so setGenericInt("SiteID", 42) writes the String "42" that
     * getGenericInt parses back. A null value throws inside the try and is logged, and nothing is
     * written.
     */
    public static void setGenericInt(String path, Integer value) {
        try {
            writeObject(getContext(), path, value.toString());
        } catch (Exception ex) {

            HandleError(ex, null);
        }
        return;
    }

    /**
     * Cached after the first successful read. If no file exists the field stays null, so each
     * later call reads the disk again until setCurrentFileName stores a name.
     */
    public static String getCurrentFileName() {
        if (_currentFileName == null) {
            try {
                _currentFileName = (String) readObject(getContext(), "currentFileName");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentFileName;
    }

    public static void setCurrentFileName(String file) {
        try {
            writeObject(getContext(), "currentFileName", file);
            // The field is updated only after writeObject returns; writeObject catches its own
            // errors, so a failed write still leaves the new name in memory for the rest of this
            // process.
            _currentFileName = file;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * The field starts as null, so after a restart the stored key is read back; with none stored
     * this returns "".
     */
    public static String getCurrentUserPersonalUserKey() {
        if (_currentUserPersonalUserKey == null) {
            try {
                _currentUserPersonalUserKey = (String) readObject(getContext(), "currentUserPersonalUserKey");
                if (_currentUserPersonalUserKey == null) _currentUserPersonalUserKey = "";

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentUserPersonalUserKey;
    }

    /**
     * Writes first, then caches. Passing null stores a serialized null, and the getter turns that
     * into "" on its next read.
     */
    public static void setCurrentUserPersonalUserKey(String key) {
        try {
            writeObject(getContext(), "currentUserPersonalUserKey", key);
            _currentUserPersonalUserKey = key;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Same rule as getCurrentUserPersonalUserKey: the stored key is read back after a restart, and
     * "" is returned when none is stored.
     */
    public static String getCurrentCalendarEntryKey() {
        if (_calendarEntryKey == null) {
            try {
                _calendarEntryKey = (String) readObject(getContext(), "calendarEntryKey");
                if (_calendarEntryKey == null) _calendarEntryKey = "";

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _calendarEntryKey;
    }

    /**
     * Same write-then-cache order as the other setters; "calendarEntryKey" is the file name
     * getCurrentCalendarEntryKey reads back.
     */
    public static void setCurrentCalendarEntryKey(String key) {
        try {
            writeObject(getContext(), "calendarEntryKey", key);
            _calendarEntryKey = key;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Builds "android:<versionName>:<versionCode>", for example "android:2.1:37" for versionName
     * "2.1" and versionCode 37.
     */
    public static String getAppVersionName() {
        try {
            // Generate the app version string
            String rVal = "";
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                rVal = "android" + ":" + info.versionName + ":" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // Reached only when the PackageManager cannot find the app's own package name.
                rVal = "error_getting_package_name";
            }
            return rVal;
        } catch (Exception ex) {
            // Catches anything else, such as a null context when called before onCreate, and
            // returns the same error text.
            HandleError(ex, null);
        }
        return "error_getting_package_name";
    }

    /**
     * Lazy load: the first call after process start deserializes the "currentUser" file and keeps
     * the result, and later calls return the field with no disk access. A missing or unreadable
     * file leaves null, which is not cached, so the next call retries the read. The getters down
     * to getCurrentContactEntries repeat this pattern, each with its own file key.
     */
    public static UserObject getCurrentUser() {
        if (_currentUser == null) {
            try {
                _currentUser = (UserObject) readObject(getContext(), "currentUser");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentUser;
    }

    public static void setCurrentUser(UserObject user) {
        try {
            // Passing null writes a serialized null, so after a restart the getter also returns
            // null for the user.
            writeObject(getContext(), "currentUser", user);

            _currentUser = user;

        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static CalendarEntryObject getCurrentCalendarEntry() {
        if (_currentCalendarEntry == null) {
            try {
                _currentCalendarEntry = (CalendarEntryObject) readObject(getContext(), "currentCalendarEntry");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentCalendarEntry;
    }

    public static void setCurrentCalendarEntry(CalendarEntryObject entry) {
        try {
            writeObject(getContext(), "currentCalendarEntry", entry);

            _currentCalendarEntry = entry;

        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static LeadSearchObject getCurrentSearch() {
        if (_currentSearch == null) {
            try {
                _currentSearch = (LeadSearchObject) readObject(getContext(), "currentSearch");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentSearch;
    }

    public static void setCurrentSearch(LeadSearchObject search) {
        try {
            writeObject(getContext(), "currentSearch", search);

            _currentSearch = search;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserPersonalUserSortType getCurrentSort() {
        if (_currentSort == null) {
            try {
                _currentSort = (UserPersonalUserSortType) readObject(getContext(), "currentSort");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentSort;
    }

    public static void setCurrentSort(UserPersonalUserSortType sort) {
        try {
            writeObject(getContext(), "currentSort", sort);

            _currentSort = sort;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static ShareObject getCurrentShareObject() {
        if (_currentShare == null) {
            try {
                _currentShare = (ShareObject) readObject(getContext(), "currentShare");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentShare;
    }

    public static void setCurrentShareObject(ShareObject share) {
        try {
            writeObject(getContext(), "currentShare", share);
            _currentShare = share;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }



    public static VideoCollection getCurrentVideos() {
        if (_currentVideos == null) {
            try {
                _currentVideos = (VideoCollection) readObject(getContext(), "currentVideos");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentVideos;
    }

    public static void setCurrentVideos(VideoCollection videos) {
        try {
            writeObject(getContext(), "currentVideos", videos);
            _currentVideos = videos;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static VideoObject getCurrentVideo() {
        if (_currentVideo == null) {
            try {
                _currentVideo = (VideoObject) readObject(getContext(), "currentVideo");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentVideo;
    }

    public static void setCurrentVideo(VideoObject video) {
        try {
            writeObject(getContext(), "currentVideo", video);
            _currentVideo = video;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Reps and ITAs share the UserPersonalUserCollection type but live in separate files,
     * "currentReps" and "currentITAs", so each list is stored and restored on its own.
     */
    public static UserPersonalUserCollection getCurrentReps() {
        if (_currentReps == null) {
            try {
                _currentReps = (UserPersonalUserCollection) readObject(getContext(), "currentReps");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentReps;
    }

    public static void setCurrentReps(UserPersonalUserCollection reps) {
        try {
            writeObject(getContext(), "currentReps", reps);
            _currentReps = reps;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserPersonalUserCollection getCurrentITAs() {
        if (_currentITAs == null) {
            try {
                _currentITAs = (UserPersonalUserCollection) readObject(getContext(), "currentITAs");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentITAs;
    }

    public static void setCurrentITAs(UserPersonalUserCollection itas) {
        try {
            writeObject(getContext(), "currentITAs", itas);
            _currentITAs = itas;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static TrackingCollection getCurrentLeadActivity() {
        if (_currentLeadActivity == null) {
            try {
                _currentLeadActivity = (TrackingCollection) readObject(getContext(), "currentLeadActivity");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentLeadActivity;
    }

    public static void setCurrentLeadActivity(TrackingCollection activity) {
        try {
            writeObject(getContext(), "currentLeadActivity", activity);
            _currentLeadActivity = activity;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserPersonalUserObject getCurrentPersonalUser() {
        if (_currentPersonalUser == null) {
            try {
                _currentPersonalUser = (UserPersonalUserObject) readObject(getContext(), "currentPersonalUser");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentPersonalUser;
    }

    public static void setCurrentPersonalUser(UserPersonalUserObject personalUser) {
        try {
            writeObject(getContext(), "currentPersonalUser", personalUser);
            _currentPersonalUser = personalUser;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserPersonalUserActivityCollection getCurrentUserActivity() {
        if (_currentUserActivity == null) {
            try {
                _currentUserActivity = (UserPersonalUserActivityCollection) readObject(getContext(), "currentUserActivity");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentUserActivity;
    }

    public static void setCurrentUserActivity(UserPersonalUserActivityCollection activity) {
        try {
            writeObject(getContext(), "currentUserActivity", activity);
            _currentUserActivity = activity;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserNotificationTypeCollection getCurrentNotifications() {
        if (_currentNotifications == null) {
            try {
                _currentNotifications = (UserNotificationTypeCollection) readObject(getContext(), "currentNotifications");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentNotifications;
    }

    public static void setCurrentNotifications(UserNotificationTypeCollection notificationTypes) {
        try {
            writeObject(getContext(), "currentNotifications", notificationTypes);
            _currentNotifications = notificationTypes;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static SiteCollection getCurrentSites() {
        if (_currentSites == null) {
            try {
                _currentSites = (SiteCollection) readObject(getContext(), "currentSites");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentSites;
    }

    public static void setCurrentSites(SiteCollection sites) {
        try {
            writeObject(getContext(), "currentSites", sites);
            _currentSites = sites;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserDashboardObject getCurrentDashboard() {
        if (_currentDashboard == null) {
            try {
                _currentDashboard = (UserDashboardObject) readObject(getContext(), "currentDashboard");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentDashboard;
    }

    public static void setCurrentDashboard(UserDashboardObject dashboard) {
        try {
            writeObject(getContext(), "currentDashboard", dashboard);
            _currentDashboard = dashboard;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static LeadObject getCurrentLead() {
        if (_currentLead == null) {
            try {
                _currentLead = (LeadObject) readObject(getContext(), "currentLead");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentLead;
    }

    public static void setCurrentLead(LeadObject lead) {
        try {
            writeObject(getContext(), "currentLead", lead);
            _currentLead = lead;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static LeadCollection getCurrentLeads() {
        if (_currentLeads == null) {
            try {
                _currentLeads = (LeadCollection) readObject(getContext(), "currentLeads");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentLeads;
    }

    public static void setCurrentLeads(LeadCollection leads) {
        try {
            writeObject(getContext(), "currentLeads", leads);
            _currentLeads = leads;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static BannerCollection getCurrentBanners() {
        if (_currentBanners == null) {
            try {
                _currentBanners = (BannerCollection) readObject(getContext(), "currentBanners");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentBanners;
    }

    public static void setCurrentBanners(BannerCollection banners) {
        try {
            writeObject(getContext(), "currentBanners", banners);
            _currentBanners = banners;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static CalendarEntryCollection getCurrentEvents() {
        if (_currentEvents == null) {
            try {
                _currentEvents = (CalendarEntryCollection) readObject(getContext(), "currentEvents");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentEvents;
    }

    public static void setCurrentEvents(CalendarEntryCollection events) {
        try {
            writeObject(getContext(), "currentEvents", events);
            _currentEvents = events;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static CompanyNewsCollection getCurrentNews() {
        if (_currentNews == null) {
            try {
                _currentNews = (CompanyNewsCollection) readObject(getContext(), "currentNews");


            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentNews;
    }

    public static void setCurrentNews(CompanyNewsCollection news) {
        try {
            writeObject(getContext(), "currentNews", news);
            _currentNews = news;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static UserRankCollection getCurrentUserRanks() {
        if (_currentUserRanks == null) {
            try {
                _currentUserRanks = (UserRankCollection) readObject(getContext(), "currentUserRanks");
            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentUserRanks;
    }

    public static void setCurrentUserRanks(UserRankCollection ranks) {
        try {
            writeObject(getContext(), "currentUserRanks", ranks);
            _currentUserRanks = ranks;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * This key begins with an underscore, unlike most keys here; the file name must stay exactly
     * "_currentTrainingCategories" or categories stored earlier are no longer found.
     */
    public static TrainingCategoryCollection getCurrentTrainingCategories() {
        if (_currentTrainingCategories == null) {
            try {
                _currentTrainingCategories = (TrainingCategoryCollection) readObject(getContext(), "_currentTrainingCategories");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentTrainingCategories;
    }

    public static void setCurrentTrainingCategories(TrainingCategoryCollection categories) {
        try {
            writeObject(getContext(), "_currentTrainingCategories", categories);
            _currentTrainingCategories = categories;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static TrainingItemCollection getCurrentTrainingItems() {
        if (_currentTrainingItems == null) {
            try {
                _currentTrainingItems = (TrainingItemCollection) readObject(getContext(), "_currentTrainingItems");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentTrainingItems;
    }

    public static void setCurrentTrainingItems(TrainingItemCollection items) {
        try {
            writeObject(getContext(), "_currentTrainingItems", items);
            _currentTrainingItems = items;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Filtered items are stored apart from the full list under "_filteredTrainingItems", so both
     * survive a restart and neither overwrites the other.
     */
    public static TrainingItemCollection getCurrentFilteredTrainingItems() {
        if (_filteredTrainingItems == null) {
            try {
                _filteredTrainingItems = (TrainingItemCollection) readObject(getContext(), "_filteredTrainingItems");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _filteredTrainingItems;
    }

    public static void setCurrentFilteredTrainingItems(TrainingItemCollection filteredItems) {
        try {
            writeObject(getContext(), "_filteredTrainingItems", filteredItems);
            _filteredTrainingItems = filteredItems;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }



    /**
     * Field name and file key differ (_currentRecentSales versus "currentUserRecentSales"); the
     * key string is what must stay stable for stored data to load.
     */
    public static UserRecentSaleCollection getCurrentUserRecentSales() {
        if (_currentRecentSales == null) {
            try {
                _currentRecentSales = (UserRecentSaleCollection) readObject(getContext(), "currentUserRecentSales");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentRecentSales;
    }

    public static void setCurrentUserRecentSales(UserRecentSaleCollection sales) {
        try {
            writeObject(getContext(), "currentUserRecentSales", sales);
            _currentRecentSales = sales;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    public static ArrayList<ContactObject> getCurrentContactEntries() {
        if (_currentContactEntries == null) {
            try {
                // The cast to ArrayList<ContactObject> is unchecked: only the ArrayList type is
                // verified here, and an element of another type would fail later, where it is
                // used.
                _currentContactEntries = (ArrayList<ContactObject>) readObject(getContext(), "currentContactEntries");

            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentContactEntries;
    }

    public static void setCurrentContactEntries(ArrayList<ContactObject> contacts) {
        try {
            writeObject(getContext(), "currentContactEntries", contacts);
            _currentContactEntries = contacts;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Unlike the other getters, this parses the stored text: a stored "[1,2]" becomes a
     * two-element JSONArray. Malformed text makes the JSONArray constructor throw JSONException,
     * which is logged and leaves the field null, so the next call parses again.
     */
    public static JSONArray getCurrentAchievements() {
        if (_currentAchievements == null) {
            try {
                // achievements are stored on disk as their JSON text
                Object achievements = readObject(getContext(), "_currentAchievements");
                // A missing file and a stored null both come back as null here.
                if (achievements == null) {
                    _currentAchievements = null;
                } else {
                    _currentAchievements = new JSONArray(achievements.toString());
                }


            } catch (Exception ex) {
                HandleError(ex, null);
            }
        }
        return _currentAchievements;
    }

    /**
     * The array is written as its toString() text, which getCurrentAchievements parses back; null
     * is written as a serialized null so a later read yields null as well.
     */
    public static void setCurrentAchievements(JSONArray achievements) {
        try {
            if (achievements == null) {
                writeObject(getContext(), "_currentAchievements", null);
                _currentAchievements = null;
            } else {
                writeObject(getContext(), "_currentAchievements", achievements.toString());
                _currentAchievements = achievements;
            }
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * A missing token file returns null at once without caching anything, so each call rereads the
     * disk until setAuthToken stores a value. Once read, the token is the stored object's
     * toString().
     */
    public static String getCurrentAuthToken() {
        try {
            if (_authToken == null) {
                Object object = readObject(getContext(), "Auth-Token");
                if (object == null) {
                    return null;
                } else {
                    _authToken = object.toString();
                }
            }


        } catch (Exception ex) {
            // Any failure clears the cached token, so the method returns null.
            _authToken = null;
            HandleError(ex, null);
        }
        return _authToken;
    }

    public static void setAuthToken(String token) {
        try {
            // Here the field is set before the write, so the token stays usable for the rest of
            // this process even if the write fails.
            _authToken = token;
            writeObject(getContext(), "Auth-Token", token);
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    /**
     * Returns the language code of the default locale, such as "en" or "es", with no region part.
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void Logout() {
        // Only the token and the user are cleared, in memory and on disk; every other cached field
        // and stored file is kept.
        _authToken = null;
        _currentUser = null;
        try{
            // deleteFile returns false rather than throwing when the file does not exist, so a
            // second logout simply deletes nothing.
            context.deleteFile("Auth-Token");
            context.deleteFile("currentUser");
        }catch(Exception ex){
            HandleError(ex,null);
        }
    }

    public static Context getContext() {
        return context;
    }


    /*
    Checks to see if we have an image caching system, if not create and return one
    */
    private static LruCache<String, Bitmap> _imageCache;

    /**
     * The cache is created on the first call and the same instance is returned afterwards, so all
     * callers share one bitmap cache keyed by String.
     */
    public static LruCache<String, Bitmap> getImageCache() {
        try {
            if (_imageCache == null) {
                // Use half of the available memory (in kilobytes) for this memory cache.
                final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 2;

                // With a 256 MB heap the limit is 268435456 / 1024 = 262144 KB, halved to 131072
                // KB.
                _imageCache =
                        new LruCache<String, Bitmap>(cacheSize) {

                            // sizeOf must use the same unit as the limit: a 1000x1000 ARGB_8888
                            // bitmap has 4000000 bytes, counted as 3906 KB, so about 33 such
                            // bitmaps fit in 131072 KB before the least recently used ones are
                            // evicted.
                            @Override
                            protected int sizeOf(String key, Bitmap bitmap) {
                                // The cache size will be measured in kilobytes rather than number of items.
                                return bitmap.getByteCount() / 1024;
                            }
                        };

            }

        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return _imageCache;

    }

    /**
     * Holds the most recently decoded background; getBackround overwrites it on each call that
     * gets as far as decoding.
     */
    private static Bitmap bmp;

    /**
     * Decodes the raw resource into a new Bitmap on every call, with no caching. If opening the
     * resource fails, the error is logged and whatever bitmap the previous call left in bmp is
     * returned, or null if there is none.
     */
    public static Bitmap getBackround(int id) {
        try {
            // try-with-resources closes the resource stream even when decoding throws.
            try (InputStream raw = getContext().getResources().openRawResource(id)) {
                bmp = BitmapFactory.decodeStream(raw);
            }
        } catch (Exception ex) {
            HandleError(ex, null);
        }

        return bmp;
    }

    //put an error in the log
    public static void HandleError(final Exception ex, String message) {
        // Errors caught elsewhere in this class arrive here and are passed to
        // WebServiceHandler.LogError.
        WebServiceHandler.LogError(ex);
        if (DEBUG || message != null) {
            if (message == null)
                message = "Error: " + ex.getMessage();
            return;
        }
    }

    /**
     * Picks the badge from the stored current user's CalculatedLevel, so a current user must be
     * set: "Gold" gives dashboard_gold, and any code not listed, "Rep" included, gives
     * dashboard_rep.
     */
    public static int getLevelIcon(String level) {
        String code = getCurrentUser().CalculatedLevel;
        int rVal;
        switch(code) {
            case "Director":
                rVal = R.drawable.dashboard_director;
                break;
            case "DirectorInTraining":
                rVal = R.drawable.dashboard_dit;
                break;
            case "Gold":
                rVal = R.drawable.dashboard_gold;
                break;
            case "GoldPlus":
                rVal = R.drawable.dashboard_goldplus;
                break;
            case "Silver":
                rVal = R.drawable.dashboard_silver;
                break;
            case "Bronze":
                rVal = R.drawable.dashboard_bronze;
                break;
            default:
                rVal = R.drawable.dashboard_rep;
        }

        return rVal;
    }

    /**
     * Shows the user's own level on levelIcon and the next level up on one or two sponsor badges:
     * for "Silver" with sponsorSubs 2, levelIcon gets dashboard_silver and both icon1 and icon2
     * get dashboard_gold.
     */
    public static void setLevelIcons(String level,int sponsorSubs,ImageView icon1, ImageView icon2,ImageView levelIcon){
        String deviceLocale = Locale.getDefault().toString();
        // Locale.toString() gives forms such as "es" or "es_MX", so any Spanish locale switches to
        // the version with _es drawables.
        if (deviceLocale.startsWith("es"))
        {
            setLevelIconsSpanish(level,sponsorSubs,icon1,icon2,levelIcon);
            return;
        }
        //0 no subcategory
        //1 bronze builder
        //2 silver
        //3 gold
        //4 gold plus
        //5 dit
        //6 director
        int category = -1;
        // Level codes other than the seven listed keep category -1 and reach the default branch
        // below.
        switch(level){
            case "Rep":
                category = 0;
                break;
            case "Bronze":
                category = 1;
                break;
            case "Silver":
                category = 2;
                break;
            case "Gold":
                category = 3;
                break;
            case "GoldPlus":
                category = 4;
                break;
            case "DirectorInTraining":
                category = 5;
                break;
            case "Director":
                category = 6;
                break;
        }

        // GoldPlus keeps this starting value because case 4 does not assign icon, so GoldPlus
        // badges show the DirectorInTraining drawable as the next level.
        int icon = R.drawable.dashboard_dit;

        switch(category){
            case 0:
                levelIcon.setBackgroundResource(R.drawable.dashboard_rep);
                icon = R.drawable.dashboard_bronze;
                break;
            case 1:
                levelIcon.setBackgroundResource(R.drawable.dashboard_bronze);
                icon = R.drawable.dashboard_silver;
                break;
            case 2:
                levelIcon.setBackgroundResource(R.drawable.dashboard_silver);
                icon = R.drawable.dashboard_gold;
                break;
            case 3:
                levelIcon.setBackgroundResource(R.drawable.dashboard_gold);
                icon = R.drawable.dashboard_goldplus;
                break;
            case 4:
                levelIcon.setBackgroundResource(R.drawable.dashboard_goldplus);
                break;
            case 5:
                levelIcon.setBackgroundResource(R.drawable.dashboard_dit);
                // DirectorInTraining and Director give 0 for the badges, and
                // setBackgroundResource(0) removes a view's background.
                icon = 0;
                break;
            case 6:
                levelIcon.setBackgroundResource(R.drawable.dashboard_director);
                icon = 0;
                break;
            default:
                // For an unknown level, levelIcon keeps its background and the badges, if touched
                // below, get 0.
                icon = 0;
                break;
        }

        // Only counts of 1 or 2 touch the badges; any other count leaves icon1 and icon2 as they
        // were, and with 1 icon2 keeps its earlier background.
        if(sponsorSubs == 1) {
            icon1.setBackgroundResource(icon);
        }else if(sponsorSubs == 2){
            icon1.setBackgroundResource(icon);
            icon2.setBackgroundResource(icon);
        }

    }

        /**
         * Sets only the main level icon from the same seven codes; any other code leaves levelIcon
         * unchanged. It does not check the locale and always uses the non-Spanish drawables.
         */
        public static void setCurrentLevelIcon(String level,ImageView levelIcon){
            switch(level){
                case "Rep":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_rep);
                    break;
                case "Bronze":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_bronze);
                    break;
                case "Silver":
                   levelIcon.setBackgroundResource(R.drawable.dashboard_silver);
                   break;
                case "Gold":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_gold);
                     break;
                case "GoldPlus":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_goldplus);
                    break;
                case "DirectorInTraining":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_dit);
                    break;
                case "Director":
                    levelIcon.setBackgroundResource(R.drawable.dashboard_director);
                    break;
            }
    }

    /**
     * Same mapping and badge rules as setLevelIcons with Spanish drawables, except Rep and
     * Director, which use the shared dashboard_rep and dashboard_director images.
     */
    public static void setLevelIconsSpanish(String level,int sponsorSubs,ImageView icon1, ImageView icon2,ImageView levelIcon){
        //0 no subcategory
        //1 bronze builder
        //2 silver
        //3 gold
        //4 gold plus
        //5 dit
        //6 director
        int category = -1;
        switch(level){
            case "Rep":
                category = 0;
                break;
            case "Bronze":
                category = 1;
                break;
            case "Silver":
                category = 2;
                break;
            case "Gold":
                category = 3;
                break;
            case "GoldPlus":
                category = 4;
                break;
            case "DirectorInTraining":
                category = 5;
                break;
            case "Director":
                category = 6;
                break;
        }

        // As in the English version, GoldPlus keeps this starting value, so its badges show
        // dashboard_dit_es.
        int icon = R.drawable.dashboard_dit_es;

        switch(category){
            case 0:
                levelIcon.setBackgroundResource(R.drawable.dashboard_rep);
                icon = R.drawable.dashboard_bronze_es;
                break;
            case 1:
                levelIcon.setBackgroundResource(R.drawable.dashboard_bronze_es);
                icon = R.drawable.dashboard_silver_es;
                break;
            case 2:
                levelIcon.setBackgroundResource(R.drawable.dashboard_silver_es);
                icon = R.drawable.dashboard_gold_es;
                break;
            case 3:
                levelIcon.setBackgroundResource(R.drawable.dashboard_gold_es);
                icon = R.drawable.dashboard_goldplus_es;
                break;
            case 4:
                levelIcon.setBackgroundResource(R.drawable.dashboard_goldplus_es);
                break;
            case 5:
                levelIcon.setBackgroundResource(R.drawable.dashboard_dit_es);
                icon = 0;
                break;
            case 6:
                levelIcon.setBackgroundResource(R.drawable.dashboard_director);
                icon = 0;
                break;
            default:
                icon = 0;
                break;
        }

        if(sponsorSubs == 1) {
            icon1.setBackgroundResource(icon);
        }else if(sponsorSubs == 2){
            icon1.setBackgroundResource(icon);
            icon2.setBackgroundResource(icon);
        }

    }

    /**
     * Returns 0 for any code not listed, so unknown achievements get no drawable; AchMadeDirector
     * uses the shared director image.
     */
    public static int getAchievementIconSpanish(String achiev) {
        int rVal = 0;
        switch(achiev) {
            case "AchMade2020":
                rVal = R.drawable.dashboard_2020_es;
                break;
            case "AchMadeBronzeBuilder":
                rVal = R.drawable.dashboard_bronze_es;
                break;
            case "AchMadeDirector":
                rVal = R.drawable.dashboard_director;
                break;
            case "AchMadeDirectorInTraining":
                rVal = R.drawable.dashboard_dit_es;
                break;
            case "AchMadeGoldBuilder":
                rVal = R.drawable.dashboard_gold_es;
                break;
            case "AchMadeGoldPlus":
                rVal = R.drawable.dashboard_goldplus_es;
                break;
            case "AchMadeSilverBuilder":
                rVal = R.drawable.dashboard_silver_es;
                break;
            case "AchSoldFirstITA":
                rVal = R.drawable.dashboard_firstita_es;
                break;
            case "AchSponsoredFirstRep":
                rVal = R.drawable.dashboard_firstrep_es;
                break;
        }

        return rVal;
    }

    /**
     * Spanish locales go to getAchievementIconSpanish; otherwise the same nine codes map to the
     * default drawables and anything else gives 0.
     */
    public static int getAchievementIcon(String achiev) {
        String deviceLocale = Locale.getDefault().toString();
        if (deviceLocale.startsWith("es"))
        {
            return getAchievementIconSpanish(achiev);
        }
        int rVal = 0;
        switch(achiev) {
            case "AchMade2020":
                rVal = R.drawable.dashboard_2020;
                break;
            case "AchMadeBronzeBuilder":
                rVal = R.drawable.dashboard_bronze;
                break;
            case "AchMadeDirector":
                rVal = R.drawable.dashboard_director;
                break;
            case "AchMadeDirectorInTraining":
                rVal = R.drawable.dashboard_dit;
                break;
            case "AchMadeGoldBuilder":
                rVal = R.drawable.dashboard_gold;
                break;
            case "AchMadeGoldPlus":
                rVal = R.drawable.dashboard_goldplus;
                break;
            case "AchMadeSilverBuilder":
                rVal = R.drawable.dashboard_silver;
                break;
            case "AchSoldFirstITA":
                rVal = R.drawable.dashboard_firstita;
                break;
            case "AchSponsoredFirstRep":
                rVal = R.drawable.dashboard_firstrep;
                break;
        }

        return rVal;
    }

    /**
     * Spanish text with the same thresholds and truncation as getTimeAgo, whose branches hold the
     * worked cases.
     */
    public static String getTimeAgoSpanish(Date date){
        try {
            String rVal = "";
            Date now = new Date();
            // A null date throws here; the error is logged and the method returns "".
            long duration = now.getTime() - date.getTime();
            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
            long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);

            if (diffInHours == 0) {
                if (diffInMinutes < 1)
                    rVal = "hace " + String.valueOf(diffInSeconds) + " segundos";
                else if (diffInMinutes < 2)
                    rVal = "hace 1 minuto";
                else
                    rVal = "hace " + String.valueOf(diffInMinutes) + " minutos";
            } else if (diffInDays == 0) {
                if (diffInHours < 2)
                    rVal = "hace 1 hora";
                else
                    rVal = "hace " + String.valueOf(diffInHours) + " horas";
            } else if (diffInDays < 2) {
                rVal = "hace 1 dia";
            } else if (diffInDays < 31) {
                rVal = "hace " + String.valueOf(diffInDays) + " dias";
            }
            else if(diffInDays < 365){
                // Months are days divided by 30 and truncated: 45 days gives 1 ("hace 1 mes") and
                // 200 days gives 6.
                int diffInMonths = ((int)(diffInDays/30));
                if(diffInMonths ==1){
                    rVal = "hace 1 mes";
                }
                else{
                    rVal = "hace " + String.valueOf(diffInMonths) + " meses";
                }
            }else {
                rVal = "hace más de un año";
            }
            return rVal;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return "";
    }

    //get a date and return a string explaining how long ago it was
    public static String getTimeAgo(Date date) {
        // Each unit is truncated separately from the same duration and the checks run from small
        // to large: 45 seconds gives "45 seconds ago", 90 minutes has diffInHours 1 and diffInDays
        // 0 and so gives "1 hour ago", 36 hours gives "1 day ago", 10 days gives "10 days ago".
        try {
            String deviceLocale = Locale.getDefault().toString();
            if (deviceLocale.startsWith("es"))
            {
                return getTimeAgoSpanish(date);
            }
            String rVal = "";
            Date now = new Date();
            // A null date throws NullPointerException here; it is logged and "" is returned.
            long duration = now.getTime() - date.getTime();
            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
            long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);

            // diffInHours == 0 covers the whole first hour, so a 59-minute gap still reads in
            // minutes as "59 minutes ago", and a gap of exactly one minute reads "1 minute ago".
            if (diffInHours == 0) {
                if (diffInMinutes < 1)
                    rVal = String.valueOf(diffInSeconds) + " seconds ago";
                else if (diffInMinutes < 2)
                    rVal = "1 minute ago";
                else
                    rVal = String.valueOf(diffInMinutes) + " minutes ago";
            } else if (diffInDays == 0) {
                if (diffInHours < 2)
                    rVal = "1 hour ago";
                else
                    rVal = String.valueOf(diffInHours) + " hours ago";
            } else if (diffInDays < 2) {
                rVal = "1 day ago";
            } else if (diffInDays < 31) {
                rVal = String.valueOf(diffInDays) + " days ago";
            }
            else if(diffInDays < 365){
                // From 31 to 364 days the text uses 30-day months: 31 to 59 days give "1 month
                // ago", 60 days gives 2 and 364 days gives 12; from 365 days on the last branch
                // applies.
                int diffInMonths = ((int)(diffInDays/30));
                if(diffInMonths ==1){
                    rVal = "1 month ago";
                }
                else{
                    rVal = String.valueOf(diffInMonths) + " months ago";
                }
            }else {
                rVal = "Over 1 year ago";
            }
            return rVal;
        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return "";
    }

    //regex to check if email is valid
    public static boolean isEmailValid(String email) {
        // The pattern needs word characters, dots or hyphens before @, then one or more labels
        // each ending in a dot, then at least two letters; CASE_INSENSITIVE lets [A-Z] match a
        // lowercase ending. A two-label domain ending in "com" passes, while a single-label host
        // with no dot fails.
        try {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        } catch (Exception ex) {
            // A null email makes matcher throw; it is logged and treated as invalid.
            HandleError(ex, null);
            return false;
        }
    }

    /**
     * Serializes object into a private file named key in the app's files directory, replacing
     * earlier content. The IOException in the signature never reaches callers, because every error
     * is caught and logged, so to the setters a failed write looks like success.
     */
    public static void writeObject(Context context, String key, Object object)
            throws IOException {
        try {
            // MODE_PRIVATE truncates and rewrites the file; the key is used directly as the file
            // name, so it must not contain a path separator.
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The object and everything it references must be Serializable, or this throws
            // NotSerializableException, which is caught and logged.
            oos.writeObject(object);
            // Closing the object stream flushes the serialized bytes into the file.
            oos.close();
            fos.close();
        } catch (Exception ex) {
            HandleError(ex, null);
        }
    }

    // returns null when no file exists for the key
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        // Returns the deserialized object for key, or null when the file is missing or reading
        // fails; the declared exceptions are never thrown, since everything is caught and logged.
        try {
            // getFileStreamPath only builds the File for key in the files directory; the exists()
            // check keeps keys that were never written from producing a logged
            // FileNotFoundException.
            File file = context.getFileStreamPath(key);
            if (file != null && file.exists()) {
                // The stored class must still deserialize. If its serialized form changes, the
                // read throws, the error is logged and null is returned. The stream is closed
                // either way.
                try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(key))) {
                    return ois.readObject();
                }
            }
        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return null;
    }

    /**
     * Returns the network operator name from TelephonyManager; any exception, such as a null
     * context before onCreate, yields "" and is not logged.
     */
    public static String getCarrierName() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperatorName();
        } catch (Exception ex) {
            return new String("");
        }
    }

    /**
     * Builds a ShareObject from values saved under fixed keys: "ShareContentType" selects which id
     * to add, then contact fields are added for each type. A missing "ShareContentType" gives
     * null, switching on a null String throws NullPointerException, and after the logged error the
     * returned object has ShareTypeCode null and none of the attributes below.
     */
    public static ShareObject Share() {
        ShareObject rVal = null;
        try {
            rVal = new ShareObject();
            rVal.ShareTypeCode = getGenericString("ShareContentType");
            switch (rVal.ShareTypeCode) {
                case "Site":
                    // The id was saved as text by setGenericInt under "SiteID" and is read back as
                    // an Integer, then turned into a String for the attribute map.
                    rVal.Attributes.put("site_id", String.valueOf(getGenericInt("SiteID")));
                    break;
                case "Video":
                    rVal.Attributes.put("video_id", String.valueOf(getGenericInt("VideoID")));
                    break;
                // BusinessCard adds no id, and a type code not listed adds none either; both still
                // get the contact fields below.
                case "BusinessCard":
                    break;
                case "PersonalUserActivity":
                    rVal.Attributes.put("activity_id", String.valueOf(getGenericInt("ActivityID")));


                    break;
            }
            // These four values are whatever was last saved with setGenericString under these
            // keys.
            rVal.Attributes.put("first_name", getGenericString("FirstName"));
            rVal.Attributes.put("last_name", getGenericString("LastName"));
            rVal.Attributes.put("email", getGenericString("EmailAddress"));
            rVal.Attributes.put("phone", getGenericString("PhoneNumber"));
            rVal.Attributes.put("notification_id", "");
            // The first getCurrentLead call may load the lead from disk; the second returns the
            // cached field, so LeadID comes from the same object just checked.
            if (getCurrentLead() != null)
                rVal.LeadID = getCurrentLead().ID;

        } catch (Exception ex) {
            HandleError(ex, null);
        }
        return rVal;

    }
}
