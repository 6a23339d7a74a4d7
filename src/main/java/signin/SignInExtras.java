package signin;

/** Extra sign-in parameters; SignInOptions takes them and keeps none. */
public final class SignInExtras {
}
