/*
 * Stand-in for an outside push-token SDK that no package registry here serves.
 * getInstanceId() gives an already completed Task (real play-services-tasks) holding a token that
 * stays the same for the install: a random UUID made on first use and kept in the app's
 * SharedPreferences (through TelreDor.getContext()); with no context yet it is kept in memory only.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.TelreDor.TelreDor;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "push_token_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(getOrMakeToken()));
    }

    private synchronized String getOrMakeToken() {
        if (token != null) {
            return token;
        }
        Context context = TelreDor.getContext();
        if (context == null) {
            token = UUID.randomUUID().toString();
            return token;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
