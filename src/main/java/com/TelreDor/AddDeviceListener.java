/*
 * Callback with one method that reports a completion result as a boolean.
 */
package com.TelreDor;

interface AddDeviceListener {
	public abstract void onAddDeviceCompleted(boolean sucess);
}
