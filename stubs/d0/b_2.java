// Stand-in for Google Play Services' sign-in types (not the real library): the client settings,
// here the account to sign in with.
package d0;

import android.accounts.Account;

public final class b_2 {
    public final Account account;

    public b_2(Account account) {
        this.account = account;
    }
}
