/*
 * Stand-in for the starter of an outside crash-reporting SDK that no package registry here serves.
 * with() keeps the context and the kits it was given in static fields, starts nothing and reports
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    public static Context context;
    public static List<Object> kits;

    private Fabric() {
    }

    public static Fabric with(Context ctx, Object... givenKits) {
        context = ctx;
        kits = Arrays.asList(givenKits);
        return new Fabric();
    }
}
