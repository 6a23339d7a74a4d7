/*
 * Holds the static keys, builders, scopes and API descriptors for a public and an internal sign-in
 * API. Each descriptor pairs a name with its client builder and its own client key.
 */
package signin;

import com.google.android.gms.common.api.Scope;

public final class SignInConstants {
    public static final b0.a_2.g_2<com.google.android.gms.signin.internal.a_2> CLIENT_KEY = new b0.a_2.g_2<>();
    public static final b0.a_2.a_3<com.google.android.gms.signin.internal.a_2, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    /**
     * Static fields initialize in textual order, so CLIENT_BUILDER and CLIENT_KEY are already set
     * when this line runs.
     */
    public static final b0.a_2<SignInOptions> API = new b0.a_2<>("SignIn.API",
            CLIENT_BUILDER, CLIENT_KEY);
    public static final b0.a_2<InternalSignInOptions> INTERNAL_API;

    public static final b0.a_2.g_2<com.google.android.gms.signin.internal.a_2> INTERNAL_CLIENT_KEY = new b0.a_2.g_2<>();
    static final b0.a_2.a_3<com.google.android.gms.signin.internal.a_2, InternalSignInOptions> INTERNAL_CLIENT_BUILDER
            = new InternalClientBuilder();

    static {
        INTERNAL_API = new b0.a_2<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
