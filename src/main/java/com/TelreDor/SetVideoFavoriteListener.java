/*
 * Callback receiving a favorite change's Boolean success; SelectVideo flips its star only on true.
 */
package com.TelreDor;

interface SetVideoFavoriteListener
{
    public void onCompleted(Boolean success);
}
