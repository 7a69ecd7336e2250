/*
 * Stand-in for an outside crash-reporting SDK that no package registry here serves.
 * It keeps the values the app sets on it (custom strings, user id, name and email) in static
 * fields so they can be read back, and reports nothing anywhere.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    public static final Map<String, String> strings = new HashMap<String, String>();
    public static String userIdentifier;
    public static String userName;
    public static String userEmail;

    public Crashlytics() {
    }

    public static void setString(String key, String value) {
        strings.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
