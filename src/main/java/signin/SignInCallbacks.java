/*
 * Interface adding account clearing and result delivery to the interface it extends.
 */
package signin;

public interface SignInCallbacks extends b0.a_2.f_2 {
    void clearAccount();

    void onResult(q0.c_2 result);
}
