/*
 * Hands the account authenticator to the system: each bind creates a new
 * AmericanasAccountAuthenticator and returns its binder.
 */
package com.b2w.americanas.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.b2w.americanas.auth.AmericanasAccountAuthenticator;

/**
 * Service que inicializa o {@link AbstractAccountAuthenticator}
 */
public class AmericanasAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AmericanasAccountAuthenticator(this).getIBinder();
    }
}
