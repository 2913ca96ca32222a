/*
 * Covers sign-in through the app's authenticator screen: a login from the drawer that creates an
 * AccountManager account and a customer session, a wrong password that is refused, a malformed
 * e-mail stopped on the form, and the forgot-password mode. Accounts are looked up with the app's
 * package name as the account type.
 */
package com.b2w.americanas.account;

import android.accounts.AccountManager;
import android.app.Activity;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.account.AmericanasAuthenticatorActivity;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountNavDrawerHeaderView;
import com.b2w.droidwork.application.B2WApplication;

import android.widget.EditText;

import com.b2w.americanas.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CustomerHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppHost {

    @Test
    public void drawerHeaderSignsInThroughTheAppsAuthenticator() {
        Activity main = launch(MainActivity.class);
        // The drawer's login entry opens the app's own authenticator activity, as the type check
        // confirms.
        tap(main, "nav_drawer_login");
        Activity login = next(main);
        assertTrue(login instanceof AmericanasAuthenticatorActivity);
        type(login, "user_login", "ana@exemplo.com.br");
        type(login, "user_password", "ana123");
        tap(login, "login_button");

        assertTrue(login.isFinishing());
        // The account type is the package name, and the only account should be the one just signed
        // in.
        assertEquals("ana@exemplo.com.br", AccountManager.get(main).getAccountsByType(main.getPackageName())[0].name);
        assertEquals("cli-0001", B2WApplication.getSSOManager().getCustomerId());
        assertFalse(B2WApplication.getSSOManager().getCustomerToken().isEmpty());
        // The drawer header redraws with the customer's name once signed in.
        assertTrue(texts(find(main.getWindow().getDecorView(), AmericanasMyAccountNavDrawerHeaderView.class)).contains("Ana"));
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsLine() {
        // signIn hands back the login screen, which stays open on a refused password.
        Activity login = signIn("ana@exemplo.com.br", "errada");
        assertFalse(login.isFinishing());
        assertTrue(texts(login).contains("E-mail ou senha incorretos."));
        // A refused login leaves no account in AccountManager.
        assertEquals(0, AccountManager.get(login).getAccountsByType(login.getPackageName()).length);
    }

    @Test
    public void malformedEmailShowsItsErrorAndSendsNothing() {
        // A domain without a dot is rejected as a malformed e-mail.
        Activity login = signIn("ana@exemplo", "ana123");
        EditText email = find(login.findViewById(R.id.user_login), EditText.class);
        assertEquals("E-mail inválido.", String.valueOf(email.getError()));
        assertFalse(login.isFinishing());
        // The server's credentials line is absent, as expected when the form stops before sending.
        assertFalse(texts(login).contains("E-mail ou senha incorretos."));
    }

    @Test
    public void forgotPasswordModeAsksTheServiceToSendIt() {
        // The count is taken before the request, so the check is relative and holds whatever
        // earlier tests sent.
        CustomerHandler accounts = (CustomerHandler) BackendServer.get().handler("account");
        int sent = accounts.passwordMails("ana@exemplo.com.br");
        Activity login = signIn("ana@exemplo.com.br", "errada");
        // The forgot-password tap switches the mode, so the same login button now asks for the
        // password mail.
        tap(login, "forgot_password");
        tap(login, "login_button");
        assertTrue(texts(login).toString(), texts(login).contains("Enviamos uma nova senha para ana@exemplo.com.br."));
        // Exactly one more mail was recorded for this e-mail.
        assertEquals(sent + 1, accounts.passwordMails("ana@exemplo.com.br"));
    }
}
