// Stand-in for Google Play Services' sign-in types (not the real library): the sign-in client,
// which keeps what it is built with.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class a_2 implements b0.a_2.f_2 {
    public final Context context;
    public final Looper looper;
    public final boolean requiresSignIn;
    public final d0.b_2 settings;
    public final Bundle options;
    public final b0.f_2.b_2 callbacks;
    public final b0.f_2.c_2 listener;

    public a_2(Context context, Looper looper, boolean requiresSignIn, d0.b_2 settings, Bundle options,
               b0.f_2.b_2 callbacks, b0.f_2.c_2 listener) {
        this.context = context;
        this.looper = looper;
        this.requiresSignIn = requiresSignIn;
        this.settings = settings;
        this.options = options;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    /** The options Bundle a client is built with, from the client settings. */
    public static Bundle j0(d0.b_2 settings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", settings.account);
        return bundle;
    }
}
