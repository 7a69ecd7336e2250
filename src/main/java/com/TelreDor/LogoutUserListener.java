package com.TelreDor;

// -----------------------------------------------------------------------------
/// <Summary>
/// LogoutUserListener is the listener notification for logging out users.
/// </summary>
// -----------------------------------------------------------------------------
interface LogoutUserListener {
    /// <summary>
    /// onLogoutCompleted is called when the WebServiceHandler has completed processing the logout request.
    /// </summary>
    public void onLogoutCompleted();
}
