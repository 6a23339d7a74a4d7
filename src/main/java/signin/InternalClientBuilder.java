/*
 * Client builder registered for the internal sign-in API; it casts the options argument to
 * InternalSignInOptions, which throws if another options type is passed.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class InternalClientBuilder extends b0.a_2.a_3 {

    InternalClientBuilder() {
    }

    @Override
    public final b0.a_2.f_2 a(Context context, Looper looper, d0.b_2 settings, Object options, b0.f_2.b_2 callbacks, b0.f_2.c_2 listener) {
        InternalSignInOptions internalOptions = (InternalSignInOptions)options;

        throw null;
    }
}
