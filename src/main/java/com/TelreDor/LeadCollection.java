package com.TelreDor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

// -----------------------------------------------------------------------------
/// <Summary>
/// List object to hold a collection of leads
/// </summary>
// -----------------------------------------------------------------------------
class LeadCollection implements Serializable {
    /**
     * Starts as an empty array rather than null, so Add and Remove work before Load.
     */
    public LeadObject[] Leads = {};

    /**
     * Replaces the contents with one LeadObject per JSON element. The array is resized first, so a
     * failing element leaves every later slot null.
     */
    public void Load(JSONArray leads) throws JSONException {
        this.Leads = new LeadObject[leads.length()];
        for(int i=0; i<leads.length(); i++) {
            Leads[i] = new LeadObject(leads.getJSONObject(i));
         }
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// Combines other objects into this one
    /// </summary>
    /// <param name="other"></param>
    // --------------------------------------------------------------------------------
    public void Add(LeadCollection other) {
        // A null argument leaves this collection unchanged. Existing leads come first, e.g. 3
        // existing plus 2 others gives 5, with the others at indices 3 and 4. The LeadObject
        // references are shared.
        if (other != null) {
            // -- get the existing --
            LeadObject[] existing = this.Leads;

            // -- create the new ones, adding the existing first--
            this.Leads = new LeadObject[existing.length + other.Leads.length];

            // -- first add on the existing --
            for (int i = 0; i < existing.length; i++) {
                this.Leads[i] = existing[i];
            }
            // -- now add on the new --
            for (int i = 0; i < other.Leads.length; i++) {
                this.Leads[existing.length + i] = other.Leads[i];
            }
        }
    }

    // --------------------------------------------------------------------------------
    /// <Summary>
    /// Removes a lead by id
    /// </summary>
    /// <param name="leadID"></param>
    // --------------------------------------------------------------------------------
    public void RemoveByID(Integer leadID) {
        for (int i=0; i<Leads.length; i++) {
            // Removes only the first lead whose ID equals leadID. Nothing changes when none match.
            if (Leads[i].ID.equals(leadID)) {
                Remove(i);
                return;
            }
        }
    }
    // --------------------------------------------------------------------------------
    /// <Summary>
    /// Removes a lead by index
    /// </summary>
    /// <param name="index"></param>
    // --------------------------------------------------------------------------------
    public void Remove(Integer index) {
        // index must be a valid position. The result is one shorter, so an out-of-range index
        // overruns it, and an empty array throws here.
        LeadObject[] newLeads = new LeadObject[Leads.length - 1];
        int n = 0;
        for(int i=0; i<Leads.length; i++) {
            if (i != index) {
                newLeads[n] = Leads[i];
                n = n+1;
            }
        }

        Leads = newLeads;
    }

}
