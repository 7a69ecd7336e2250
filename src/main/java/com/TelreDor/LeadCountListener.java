/*
 * Callback that receives a single Integer count when a request completes.
 */
package com.TelreDor;

interface LeadCountListener {
    public void onCompleted(Integer count);
}
