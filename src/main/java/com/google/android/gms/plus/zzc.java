package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.common.util.zzt;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.zzh;
import com.google.android.gms.plus.internal.zzn;

final class zzc extends
    Api.zza<zzh, Plus.PlusOptions> {

  public final int getPriority() {
    return 2;
  }

  @Override // com.google.android.gms.common.api.Api.zza
  public final Api.zze zza(Context context, Looper looper, zzr settings,
      Object apiOptions, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
    Plus.PlusOptions plusOptions = (Plus.PlusOptions) apiOptions;
    // A null apiOptions falls back to a default Plus.PlusOptions, so reading zzjvk below cannot
    // throw a NullPointerException.
    if (plusOptions == null) {
      plusOptions = new Plus.PlusOptions();
    }
    // The caller's package name is passed twice, and the second string array is always empty; only
    // zzjvk supplies entries.
    return new zzh(context, looper, settings,
        new zzn(settings.zzaki().name,
            zzt.zzc(settings.zzakl()),
            plusOptions.zzjvk.toArray(new String[0]), new String[0],
            context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()),
        connectionCallbacks, onConnectionFailedListener);
  }
}
