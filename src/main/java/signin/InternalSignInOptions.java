package signin;

/** Options of the internal sign-in API; it carries none yet. */
public final class InternalSignInOptions implements b0.a_2.d_2 {
}
