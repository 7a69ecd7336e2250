/*
 * Callback with one method that delivers a UserObject once authentication completes.
 */
package com.TelreDor;

interface AuthenticateUserListener {
	public abstract void onAuthenticationCompleted(UserObject currentUser);
}
