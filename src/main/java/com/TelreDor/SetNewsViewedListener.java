/*
 * Callback interface with one onCompleted method receiving a Boolean success flag.
 */
package com.TelreDor;

interface SetNewsViewedListener
{

    public void onCompleted(Boolean success);

}
