// Stand-in for Google Play Services' sign-in types (not the real library), under the names the
// signin package gives them: an API descriptor with its name, client builder and client key.
package b0;

import android.content.Context;
import android.os.Looper;

public final class a_2<O extends a_2.d_2> {
    public final String name;
    public final a_3<?, O> builder;
    public final g_2<?> key;

    public <C extends f_2> a_2(String name, a_3<C, O> builder, g_2<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    /** Builds the API's client. */
    public abstract static class a_3<T extends f_2, O> {
        public abstract T a(Context context, Looper looper, d0.b_2 settings, O options,
                            b0.f_2.b_2 callbacks, b0.f_2.c_2 listener);
    }

    /** The API's options. */
    public interface d_2 {
    }

    /** The API's client. */
    public interface f_2 {
    }

    /** The key a client is registered under. */
    public static final class g_2<C extends f_2> {
    }
}
