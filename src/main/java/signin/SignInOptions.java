/*
 * Immutable options value for the public sign-in API, with a shared DEFAULT instance plus equality
 * and hashing methods.
 */
package signin;

public final class SignInOptions implements b0.a_2.d_2 {

    /**
     * This shared instance is built with every flag false and every reference null.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final String firstText;
    private final boolean firstFlag;
    private final boolean secondFlag;
    private final String secondText;
    private final String thirdText;
    private final boolean thirdFlag;
    private final boolean fourthFlag;
    private final Long firstNumber;
    private final Long secondNumber;

    /**
     * The constructor is package-private, so only classes in the signin package can create
     * instances, and other code uses DEFAULT or instances handed to it.
     */
    SignInOptions(boolean firstFlag, boolean secondFlag, String firstText, boolean thirdFlag, String secondText, String thirdText, boolean fourthFlag, Long firstNumber, Long secondNumber, SignInExtras extras) {
        this.firstFlag = false;
        this.secondFlag = false;
        this.firstText = null;
        this.thirdFlag = false;
        this.fourthFlag = false;
        this.secondText = null;
        this.thirdText = null;
        this.firstNumber = null;
        this.secondNumber = null;
    }

    /**
     * Returns true for the same reference and false for any object that is not a SignInOptions;
     * for other instances, the result comes from five d0.e_2.a calls.
     */
    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof SignInOptions)) {
            return false;
        } else {
            return d0.e_2.a(null, null) && d0.e_2.a(null, null) && d0.e_2.a(null, null) && d0.e_2.a(null, null)
                    && d0.e_2.a(null, null);
        }
    }

    /**
     * The hash is computed by d0.e_2.b over a fixed nine-element array.
     */
    public final int hashCode() {
        return d0.e_2.b(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
