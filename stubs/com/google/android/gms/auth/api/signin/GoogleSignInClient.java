// Stand-in for Google Sign-In's GoogleSignInClient: hands out the intent that opens the account
// picker (see GoogleSignIn) and signs out.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /**
     * The system's account chooser, limited to Google accounts. It answers with the chosen name
     * (the email) under AccountManager.KEY_ACCOUNT_NAME.
     */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
    }

    /**
     * The picker is asked on every sign-in, so there is no remembered account to forget.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
