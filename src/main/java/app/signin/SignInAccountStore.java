/*
 * Reads the stored default sign-in account from a private preferences file through one shared
 * store. getInstance builds that store once, under a static lock, from the application context.
 * getSignedInAccount reads the default account id, joins it into a second key, and turns that
 * key's string into an account. Every read passes through getStoredString's instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
    private static SignInAccountStore instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountStore getInstance(Context context) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            // Later calls return the first store, whatever context they pass.
            if (instance == null) {
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * ("googleSignInAccount", "abc") yields "googleSignInAccount:abc". String.valueOf makes a null
     * suffix count as "null" in the capacity.
     */
    private static final String buildAccountKey(String prefix, String suffix) {
        return new StringBuilder(prefix.length() + 1 + String.valueOf(suffix).length())
                .append(prefix)
                .append(":")
                .append(suffix)
                .toString();
    }

    public GoogleSignInAccount getSignedInAccount() {
        String storedString = getStoredString("defaultGoogleSignInAccount");
        GoogleSignInAccount googleSignInAccount = null;
        // An empty or missing id returns null without a second read.
        if (!TextUtils.isEmpty(storedString)) {
            String accountJson = getStoredString(buildAccountKey("googleSignInAccount", storedString));
            if (accountJson != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                    // unparsable stored account is treated as no account
                }
            }
        }
        return googleSignInAccount;
    }

    protected final String getStoredString(String key) {
        this.lock.lock();
        try {
            // Returns null when the key is absent.
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
