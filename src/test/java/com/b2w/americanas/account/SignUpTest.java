/*
 * Drives the registration wizard from the login screen: personal or company data, then an address
 * found by zip lookup or zip search, then the finish screen with an optional one-click card,
 * ending signed in. personalData fills and submits a valid personal form and returns that same
 * screen, so callers either move on with next() or inspect its errors. Other tests cover the live
 * e-mail check, a late asynchronous answer after the screen is gone, errors the service reports
 * per field, and the company form reached through the toolbar spinner.
 */
package com.b2w.americanas.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.register.AmericanasAddressRegisterActivity;
import com.b2w.americanas.activity.account.register.AmericanasFinishRegisterActivity;
import com.b2w.americanas.activity.account.register.AmericanasFindZipCodeActivity;
import com.b2w.droidwork.application.B2WApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.CustomerHandler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppHost {

    /**
     * Counter shared across tests, combined with nanoTime so e-mails never repeat.
     */
    private static int sCount;

    /** A fresh e-mail for each sign-up (the stand-in keeps its customers across tests). */
    private static String newEmail() {
        // Pre-increment, so the first call uses 1.
        return "cadastro" + (++sCount) + "." + System.nanoTime() + "@exemplo.com.br";
    }

    private static Activity personalData(String email, String cpf) {
        // Starts from a fresh login screen for callers that do not need it afterwards.
        return personalData(openLogin(), email, cpf);
    }

    /**
     * Every value is valid except the e-mail and document, which the caller picks; it returns the
     * personal screen rather than the next one, so a rejected document can be checked there.
     */
    private static Activity personalData(Activity login, String email, String cpf) {
        tap(login, "new_account");
        Activity personal = next(login);
        type(personal, "user_login", email);
        type(personal, "user_password", "senha1");
        type(personal, "user_password_check_match", "senha1");
        type(personal, "user_full_name", "Bruno Costa");
        type(personal, "user_document", cpf);
        type(personal, "user_birth_date", "10051985");
        type(personal, "user_phone", "21988887777");
        tap(personal, "gender_male");
        tap(personal, "action_done");
        return personal;
    }

    private static EditText field(Activity activity, int id) {
        return find(activity.findViewById(id), EditText.class);
    }

    @Test
    public void wizardCreatesTheCustomerWithOneClickCardAndSignsIn() {
        String email = newEmail();
        Activity login = openLogin();
        Activity address = next(personalData(login, email, "52998224725"));
        // Typing the zip fills the street and the city / state fields.
        type(address, "user_zip_code", "22410003");
        assertEquals("Rua Visconde de Pirajá", field(address, R.id.user_address).getText().toString());
        assertEquals("Rio de Janeiro / RJ", field(address, R.id.user_address_city_state).getText().toString());
        type(address, "user_address_number", "50");
        type(address, "user_address_reference", "Perto da praça");
        tap(address, "action_done");

        Activity finish = next(address);
        assertTrue(finish instanceof AmericanasFinishRegisterActivity);
        tap(finish, "one_click_create");
        Activity card = next(finish);
        type(card, "credit_card_number", "4111111111111111");
        // The number typed lights the matching brand logo at full alpha and dims another to 0.2;
        // the zero delta demands exact values.
        assertEquals(1f, card.findViewById(R.id.visa_card).getAlpha(), 0f);
        assertEquals(0.2f, card.findViewById(R.id.master_card).getAlpha(), 0f);
        type(card, "credit_card_holder_name", "BRUNO COSTA");
        type(card, "credit_card_expiration_date", "1230");
        tap(card, "action_done");

        // Leaving the card screen ends the wizard: the login screen finishes and the new account
        // is the only one of the app's type.
        back(card);
        assertTrue(login.isFinishing());
        assertEquals(email, AccountManager.get(login).getAccountsByType(login.getPackageName())[0].name);
        assertTrue(B2WApplication.getSSOManager().getCustomerId().startsWith("cli-"));
        assertTrue(((CustomerHandler) BackendServer.get().handler("customer")).oneClick(email));
    }

    @Test
    public void takenEmailIsFlaggedWhileTyping() {
        Activity login = openLogin();
        tap(login, "new_account");
        Activity personal = next(login);
        type(personal, "user_login", "ana@exemplo.com.br");
        // An e-mail that is already registered is flagged while typing, without a submit.
        assertEquals("Este e-mail já está cadastrado.", String.valueOf(field(personal, R.id.user_login).getError()));

        // left while the next check still waits for its turn, the screen takes no answer
        TestScheduler io = new TestScheduler();
        // Every IO scheduler is replaced, so the check for the second e-mail waits until
        // triggerActions() releases it.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        // a callback that fails on the main thread reaches its handler, which ends the app
        List<Throwable> crashes = new ArrayList<>();
        // The current handler is saved so it can be put back after the test.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            field(personal, R.id.user_login).setText("bia@exemplo.com.br");
            // The screen is finished before the pending check runs.
            personal.finish();
            back(personal);
            // The IO work is released only after the screen is gone, and idle() then delivers any
            // answer to the main thread.
            io.triggerActions();
            idle();
        } finally {
            // Restored in finally, so later tests get the normal schedulers and handler even when
            // this one fails.
            RxJavaHooks.reset();
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // An empty list means the late answer was dropped without reaching the handler.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void fieldErrorsFromTheServiceShowOnTheirFields() {
        // The service rejects this document with an error shown on its field, and no next screen
        // opens.
        Activity personal = personalData(newEmail(), "52998224700");
        assertEquals("CPF inválido", String.valueOf(field(personal, R.id.user_document).getError()));
        assertNull(next(personal));

        Activity address = next(personalData(newEmail(), "52998224725"));
        // An unknown zip puts its error on the zip field.
        type(address, "user_zip_code", "99999999");
        assertEquals("CEP inválido.", String.valueOf(field(address, R.id.user_zip_code).getError()));
    }

    @Test
    public void zipSearchByStreetAndCityFillsTheAddress() {
        Activity address = next(personalData(newEmail(), "52998224725"));
        tap(address, "user_find_zip_code");
        Activity search = next(address);
        assertTrue(search instanceof AmericanasFindZipCodeActivity);
        // Partial street and city text is enough for the search.
        type(search, "find_zip_address", "piraja");
        type(search, "find_zip_city", "Rio de J");
        AutoCompleteTextView city = find(search.findViewById(R.id.find_zip_city), AutoCompleteTextView.class);
        // The first city suggestion is spelled as the service gives it, with a capital De.
        assertEquals("Rio De Janeiro / RJ", city.getAdapter().getItem(0).toString());
        // picking the first suggestion puts its text in the field, as the drop-down does
        city.setText(((Filterable) city.getAdapter()).getFilter().convertResultToString(city.getAdapter().getItem(0)));
        assertEquals("Rio De Janeiro / RJ", city.getText().toString());
        // The search editor action starts the lookup, and idle() lets the results arrive.
        city.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView results = (ListView) search.findViewById(R.id.address_list);
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);

        // Picking the result closes the search and returns to the address screen, which gets the
        // zip with a dash plus the street and neighborhood.
        assertTrue(back(search) instanceof AmericanasAddressRegisterActivity);
        assertEquals("22410-003", field(address, R.id.user_zip_code).getText().toString());
        assertEquals("Rua Visconde de Pirajá", field(address, R.id.user_address).getText().toString());
        assertEquals("Ipanema", field(address, R.id.user_address_neighborhood).getText().toString());
    }

    @Test
    public void companyDataByTheToolbarSpinner() {
        Activity login = openLogin();
        tap(login, "new_account");
        Activity company = next(login);
        ((Spinner) company.findViewById(R.id.spinner_toolbar)).setSelection(1);
        idle();
        type(company, "user_login", newEmail());
        type(company, "user_password", "senha1");
        type(company, "user_password_check_match", "senha1");
        type(company, "user_responsable", "Carla Dias");
        type(company, "user_document", "11222333000181");
        type(company, "user_social_reason", "Dias Comércio Ltda");
        type(company, "user_phone", "2133334444");
        tap(company, "ie_exemp_from_taxes");
        tap(company, "action_done");
        // With valid company data the wizard moves on to the same address step as the personal
        // form.
        assertTrue(next(company) instanceof AmericanasAddressRegisterActivity);
    }
}
