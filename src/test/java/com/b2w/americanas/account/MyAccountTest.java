/*
 * Exercises the account screen opened from the main drawer header: editing personal data and the
 * password; adding, editing, making main and deleting addresses; switching the one-click card on
 * and off; and logging out. Each test registers a customer of its own in the shared backend
 * CustomerHandler, so server records can be read back directly and tests do not see each other's
 * changes. openMyAccount sets mEmail and mMain, so it must run before a test reads them.
 */
package com.b2w.americanas.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.account.manager.AmericanasMyAccountActivity;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountAddressView;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountNavDrawerHeaderView;
import com.b2w.droidwork.application.B2WApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.CustomerHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the whole account list (footer and log-out row too) is laid out. */
@Config(qualifiers = "w360dp-h2400dp")
public class MyAccountTest extends AppHost {

    /**
     * Started once when the class loads, on the fixed port; the customer records behind every
     * assertion here are read straight from this handler.
     */
    private static final CustomerHandler CUSTOMERS = (CustomerHandler) BackendServer.start(BackendServer.PORT).handler("customer");

    private String mEmail;
    private Activity mMain;

    /** A customer of its own, signed in; its account screen opened from the drawer header. */
    private Activity openMyAccount() {
        // nanoTime gives a new e-mail on every call, so addCustomer never meets a customer that
        // already exists.
        mEmail = "conta." + System.nanoTime() + "@exemplo.com.br";
        CUSTOMERS.addCustomer(mEmail, "senha1", "Lia Prado");
        signIn(mEmail, "senha1");
        mMain = launch(MainActivity.class);
        // For a signed-in user, tapping the header's login view opens the account screen.
        tap(mMain, "user_login");
        Activity account = next(mMain);
        assertTrue(account instanceof AmericanasMyAccountActivity);
        return account;
    }

    private static EditText field(View root, int id) {
        return find(root.findViewById(id), EditText.class);
    }

    /** The address row in the account list whose text holds the street. */
    private static View addressRow(Activity account, String street) {
        // Only children currently laid out are scanned, which is why the class asks for a tall
        // screen; the first address row whose collected text contains the street wins.
        ListView list = (ListView) account.findViewById(R.id.my_account_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AmericanasMyAccountAddressView && texts(list.getChildAt(i)).toString().contains(street)) {
                return list.getChildAt(i);
            }
        }
        // On a miss, the error lists every text on the screen to show what was laid out instead.
        throw new AssertionError("no address row for " + street + " in " + texts(account));
    }

    @Test
    public void editsPersonalDataAndChangesPassword() {
        Activity account = openMyAccount();
        assertTrue(texts(account).contains("Lia Prado"));
        // The name is changed from the edit screen and checked again on the account screen once
        // the edit screen is left.
        tap(account, "my_account_personal_info_edit");
        Activity edit = next(account);
        type(edit, "user_full_name", "Lia Prado Matos");
        tap(edit, "btn_save");
        back(edit);
        assertTrue(texts(account).contains("Lia Prado Matos"));

        tap(account, "my_account_personal_info_edit");
        edit = next(account);
        tap(edit, "user_password_change");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        // A wrong current password is tried first and must give the failure toast; then the same
        // new password with the right current one must succeed.
        field(form, R.id.current_password).setText("errada");
        field(form, R.id.new_password).setText("nova12");
        field(form, R.id.confirm_new_password).setText("nova12");
        form.findViewById(R.id.change_password_save).performClick();
        // idle() lets the request's answer be handled before the toast is read.
        idle();
        assertEquals("Não foi possível alterar a senha.", ShadowToast.getTextOfLatestToast());
        field(form, R.id.current_password).setText("senha1");
        form.findViewById(R.id.change_password_save).performClick();
        idle();
        assertEquals("Senha alterada.", ShadowToast.getTextOfLatestToast());
        // The stored password is read from the backend, proving the change reached the server and
        // not only the screen.
        assertEquals("nova12", CUSTOMERS.customer(mEmail).get("password").asText());
    }

    @Test
    public void addsEditsMakesMainAndDeletesAddresses() {
        Activity account = openMyAccount();
        tap(account, "Adicionar endereço");
        Activity add = next(account);
        // Only the zip, number and reference are typed; the street, neighborhood and city in the
        // expected line come from the zip lookup.
        type(add, "user_zip_code", "01310100");
        type(add, "user_address_number", "900");
        type(add, "user_address_reference", "Esquina");
        tap(add, "btn_save");
        back(add);
        // The first argument prints every text on the screen when the check fails.
        assertTrue(texts(account).toString(), texts(account).contains("Avenida Paulista, 900 Bela Vista, São Paulo CEP 01310100"));

        addressRow(account, "Avenida Paulista").findViewById(R.id.my_account_choose_address).performClick();
        idle();
        // The new address is second in the server's list, at index 1, and choosing it makes it
        // main there.
        assertEquals("01310100", CUSTOMERS.customer(mEmail).at("/addresses/1/zipCode").asText());
        assertTrue(CUSTOMERS.customer(mEmail).at("/addresses/1/main").asBoolean());

        // The customer's pre-existing address sits at index 0 of the server's list.
        addressRow(account, "Rua do Ouvidor").findViewById(R.id.my_account_edit_address).performClick();
        Activity edit = next(account);
        type(edit, "user_address_number", "17");
        type(edit, "user_address_reference", "Loja");
        tap(edit, "btn_save");
        back(edit);
        assertEquals("17", CUSTOMERS.customer(mEmail).at("/addresses/0/number").asText());

        addressRow(account, "Rua do Ouvidor").findViewById(R.id.my_account_edit_address).performClick();
        edit = next(account);
        // The footer button asks to confirm the delete, and only the dialog's positive button
        // sends it.
        tap(edit, "btn_footer");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        back(edit);
        // After the delete one address is left on the server, and its row is gone from the account
        // list.
        assertEquals(1, CUSTOMERS.customer(mEmail).get("addresses").size());
        assertFalse(texts(account).contains("Rua do Ouvidor, 17 Centro, Rio de Janeiro CEP 20040002"));
    }

    @Test
    public void oneClickCardOnThroughTheAddressPickerThenOff() {
        Activity account = openMyAccount();
        ((Switch) account.findViewById(R.id.my_account_cc_switch)).setChecked(true);
        idle();
        Activity picker = next(account);
        ListView addresses = (ListView) picker.findViewById(R.id.dialog_address_list);
        shadowOf(addresses).performItemClick(addresses.getHeaderViewsCount());
        Activity card = next(picker);
        type(card, "credit_card_number", "5555666677778884");
        type(card, "credit_card_holder_name", "LIA PRADO");
        type(card, "credit_card_expiration_date", "1130");
        tap(card, "btn_save");
        back(card);
        // The saved card shows masked, with only its last four digits in clear.
        assertTrue(texts(account).toString(), texts(account).contains("**** **** **** 8884"));
        assertTrue(CUSTOMERS.oneClick(mEmail));

        ((Switch) account.findViewById(R.id.my_account_cc_switch)).setChecked(false);
        idle();
        assertFalse(CUSTOMERS.oneClick(mEmail));
    }

    @Test
    public void logOutClearsTheAccountAndTheHeaderShowsSignedOut() {
        Activity account = openMyAccount();
        // The log-out row is found by its text, and being near the list's end it needs the tall
        // screen.
        tap(account, "Sair");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(account.isFinishing());
        assertFalse(B2WApplication.getSSOManager().isLogged());
        assertEquals("", B2WApplication.getSSOManager().getCustomerToken());
        // Leaving the finished account screen shows the main screen, whose drawer header now
        // invites the user to sign in.
        back(account);
        AmericanasMyAccountNavDrawerHeaderView header = find(mMain.getWindow().getDecorView(), AmericanasMyAccountNavDrawerHeaderView.class);
        assertTrue(texts(header).contains("Entre ou cadastre-se"));
    }
}
