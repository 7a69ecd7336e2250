/*
 * Callback with one method that delivers a UserObject when a check completes.
 */
package com.TelreDor;

interface CheckAuthTokenListener {
	public abstract void onCompleted(UserObject currentUser);
}
