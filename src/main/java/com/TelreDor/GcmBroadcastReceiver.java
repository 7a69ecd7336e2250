package com.TelreDor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives each push message (action com.google.android.c2dm.intent.RECEIVE) and hands it to
 * GcmIntentService as queued work.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    GcmIntentService.enqueueWork(context, intent);
  }
}
