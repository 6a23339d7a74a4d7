/*
 * Checks that SignInConstants.CLIENT_BUILDER returns a client that keeps the very settings,
 * callbacks and listener it was given. The account from the settings must be in the client's
 * options bundle under "account". It also checks that the public and internal API descriptors
 * carry their own names and distinct client keys, and that the internal descriptor holds the
 * internal builder.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInConstantsTest {
    @Test
    public void clientBuilderBuildsAClientFromWhatItIsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("user@example.org", "com.google");
        d0.b_2 settings = new d0.b_2(account);
        b0.f_2.b_2 callbacks = new b0.f_2.b_2() { };
        b0.f_2.c_2 listener = new b0.f_2.c_2() { };

        a_2 client = SignInConstants.CLIENT_BUILDER.a(context, Looper.getMainLooper(), settings,
                SignInOptions.DEFAULT, callbacks, listener);
        assertSame(settings, client.settings);
        assertSame(callbacks, client.callbacks);
        assertSame(listener, client.listener);
        // The account must come back equal from the options bundle; it need not be the same
        // object.
        assertEquals(account, client.options.getParcelable("account"));

        assertEquals("SignIn.API", SignInConstants.API.name);
        assertSame(SignInConstants.CLIENT_KEY, SignInConstants.API.key);
        assertEquals("SignIn.INTERNAL_API", SignInConstants.INTERNAL_API.name);
        assertSame(SignInConstants.INTERNAL_CLIENT_KEY, SignInConstants.INTERNAL_API.key);
        assertSame(SignInConstants.INTERNAL_CLIENT_BUILDER, SignInConstants.INTERNAL_API.builder);
        assertNotSame(SignInConstants.API.key, SignInConstants.INTERNAL_API.key);
    }
}
