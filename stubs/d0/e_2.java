// Stand-in for Google Play Services' sign-in types (not the real library): null-safe equality
// and array hashing.
package d0;

import java.util.Arrays;
import java.util.Objects;

public final class e_2 {
    private e_2() {
    }

    public static boolean a(Object x, Object y) {
        return Objects.equals(x, y);
    }

    public static int b(Object[] values) {
        return Arrays.hashCode(values);
    }
}
