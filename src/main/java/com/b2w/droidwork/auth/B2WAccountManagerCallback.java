/*
 * Base AccountManager callback that unwraps the future's Bundle and hands it to afterResult. A
 * cancelled request is dropped silently and any other failure is only logged, so afterResult runs
 * only with a successful result.
 */
package com.b2w.droidwork.auth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

public abstract class B2WAccountManagerCallback implements AccountManagerCallback<Bundle> {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            Bundle result = accountManagerFuture.getResult();
            afterResult(result);
        } catch (OperationCanceledException e) {
            // Task is cancelled
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    protected abstract void afterResult(Bundle result);
}
