/*
 * Holds nine integer counters parsed from one JSON object. The JSONObject constructor turns the
 * object back into text, lets Gson build a temporary instance and copies every counter onto this
 * one. When UserDashboardObject is parsed, Gson fills these objects through the no-argument
 * constructor instead.
 */
package com.TelreDor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

import org.json.JSONObject;

class UserDashboardStatsObject implements Serializable {

    /**
     * A counter whose key is missing or null stays 0, so absence cannot be told apart from a real
     * zero.
     */
    public int OptInCount;
    public int VideoWatchedCount;
    public int SiteVisitCount;
    public int VideoWatchedLeadCount;
    public int SiteVisitLeadCount;
    public int BusinessCardsViewedCount;
    public int BusinessCardsViewedLeadCount;
    public int PersonalSaleCount;
    public int PersonalRepSignupCount;

    public UserDashboardStatsObject() {
    }

    public UserDashboardStatsObject(JSONObject jsonObject) {

        UserDashboardStatsObject obj = null;
        Gson gson = new GsonBuilder()
                .setDateFormat("EEE, dd MMM yyyy HH:mm:ss z")
                .create();

        // A fractional or out-of-range number, such as 3.5 for any counter, makes fromJson throw
        // rather than truncate.
        obj = gson.fromJson(jsonObject.toString(), UserDashboardStatsObject.class);

        this.OptInCount = obj.OptInCount;
        this.VideoWatchedCount = obj.VideoWatchedCount;
        this.SiteVisitCount = obj.SiteVisitCount;
        this.VideoWatchedLeadCount = obj.VideoWatchedLeadCount;
        this.SiteVisitLeadCount = obj.SiteVisitLeadCount;
        this.BusinessCardsViewedCount = obj.BusinessCardsViewedCount;
        this.BusinessCardsViewedLeadCount = obj.BusinessCardsViewedLeadCount;
        this.PersonalSaleCount = obj.PersonalSaleCount;
        this.PersonalRepSignupCount = obj.PersonalRepSignupCount;

    }

}
