/*
 * Serializable holder of lead search criteria. Its boxed fields can stay null, which keeps an
 * unset filter distinct from zero or false.
 */
package com.TelreDor;

import java.io.Serializable;

class LeadSearchObject implements Serializable {

    public Integer DateRangeDays;
    public Float VideoWatchedPercentage;
    public Integer VideoWatchedID;
    public Integer SiteVisitedID;
    public String SearchString;
    public Boolean SiteVisited;
    public Boolean VideoWatched;
    public Boolean BusinessCardsViewed;
    public Boolean HasOptedIn;
    public Boolean ShowHiddenOnly;
    public Boolean ShowPendingLeads;

}
