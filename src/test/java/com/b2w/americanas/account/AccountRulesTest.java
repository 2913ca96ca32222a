/*
 * Checks three account rules. First, how error bodies from the customer-create call are parsed
 * into an ErrorResponse and what they decide for the registration wizard. Second, the
 * personal-data form's live validation and input masks. Third, the session state SSOManager keeps
 * after sign-in and clears on removal. The two private helpers build and parse a synthetic error
 * body, so each assertion varies only the status and the failing field names. The form and sign-in
 * checks drive real activities under Robolectric through the AppHost helpers.
 */
package com.b2w.americanas.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.register.AmericanasPersonalInfoRegisterActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.parser.b2wapi.CreateCustomerResponseParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountRulesTest extends AppHost {

    /**
     * Encodes the body as UTF-8 bytes and runs it through the same parser the create call uses,
     * keeping only its error part; a body that does not parse makes the test throw.
     */
    private static ErrorResponse parse(String body) throws Exception {
        CreateCustomerResponse response = new CreateCustomerResponseParser().parseInput(new ByteArrayInputStream(body.getBytes("UTF-8")));
        return response.getErrorResponse();
    }

    /**
     * Builds an error body with the given status and one Invalid validation error per field, each
     * with the message "erro em " plus the field name. For example, error("422", "cpf") gives a
     * single cpf entry, and error("409") with no fields gives an empty validationErrors array.
     */
    private static String error(String status, String... fields) {
        StringBuilder errors = new StringBuilder();
        for (String field : fields) {
            // The separator depends on the builder's length, so a comma goes only before the
            // second and later entries.
            errors.append(errors.length() == 0 ? "" : ",").append("{\"fieldName\":\"").append(field)
                    .append("\",\"restrictionType\":\"Invalid\",\"message\":\"erro em ").append(field).append("\"}");
        }
        // The status is spliced in unquoted, so it must be a numeric literal for the body to stay
        // valid JSON.
        return "{\"httpStatusCode\":" + status + ",\"errorCode\":\"E\",\"message\":\"m\",\"validationErrors\":[" + errors + "]}";
    }

    /** Step 1 goes on only when the trial create misses nothing but the address; errors map to fields. */
    @Test
    public void errorBodiesMapToFieldsAndDecideTheWizardStep() throws Exception {
        assertTrue(parse(error("422", "address")).isPersonalInfoValidForRegister());
        // Any failing field besides address, with or without address, blocks the step.
        assertFalse(parse(error("422", "address", "cpf")).isPersonalInfoValidForRegister());
        assertFalse(parse(error("422", "cpf")).isPersonalInfoValidForRegister());
        // A 409 with no field errors still does not count as valid for step one; it is read as
        // already registered instead.
        assertFalse(parse(error("409")).isPersonalInfoValidForRegister());
        assertTrue(parse(error("409")).isAlreadyRegistered());
        assertTrue(parse(error("403")).isUnauthorized());

        // ddd and number fold into one ddd_number key that holds the number's message, so three
        // failing fields give two map entries.
        ErrorResponse fields = parse(error("422", "ddd", "cpf", "number"));
        assertEquals("erro em number", fields.getErrorsByField().get("ddd_number"));
        assertEquals("erro em cpf", fields.getErrorsByField().get("cpf"));
        assertEquals(2, fields.getErrorsByField().size());
    }

    @Test
    public void registerFormValidatesAndMasksWhileTyping() {
        Activity form = launch(new Intent(RuntimeEnvironment.getApplication(), AmericanasPersonalInfoRegisterActivity.class));
        // Three characters break the length rule, and the error shows while typing, before any
        // submit.
        type(form, "user_password", "abc");
        assertEquals("A senha deve ter de 5 a 8 caracteres.", String.valueOf(field(form, R.id.user_password).getError()));
        type(form, "user_password", "senha1");
        type(form, "user_password_check_match", "senha2");
        assertEquals("As senhas não conferem.", String.valueOf(field(form, R.id.user_password_check_match).getError()));
        // Changing the password after a confirmation was typed empties the confirmation field, so
        // it has to be typed again.
        type(form, "user_password", "senha12");
        assertEquals("", field(form, R.id.user_password_check_match).getText().toString());

        // Raw digits come back punctuated: eleven document digits get dots and a dash, eight date
        // digits get slashes, and ten phone digits get the area code in parentheses and a dash.
        type(form, "user_document", "52998224725");
        type(form, "user_birth_date", "10051985");
        type(form, "user_phone", "2198888777");
        assertEquals("529.982.247-25", field(form, R.id.user_document).getText().toString());
        assertEquals("10/05/1985", field(form, R.id.user_birth_date).getText().toString());
        assertEquals("(21)9888-8777", field(form, R.id.user_phone).getText().toString());

        // Four phone digits are too short, so done marks the phone field and next returns null: no
        // following screen was opened.
        type(form, "user_phone", "2198");
        tap(form, "action_done");
        assertEquals("Telefone inválido.", String.valueOf(field(form, R.id.user_phone).getError()));
        assertNull(next(form));
    }

    /** After sign-in the token, customer id and password are kept; credentials then come without the login screen. */
    @Test
    public void signInStoresTheTokenAndAccountAndSignOutClearsThem() {
        signIn("compras@ferragens.com.br", "ferro1");
        SSOManager sso = B2WApplication.getSSOManager();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The password is stored in AccountManager under the main account, not only in the
        // session.
        assertEquals("ferro1", accounts.getPassword(sso.getMainAccount()));
        assertEquals("cli-0002", sso.getCustomerId());
        // The auth cookies carry both the token and the customer id, each under its own cookie
        // name.
        assertTrue(sso.getAuthCookies().contains("customer.api.token=" + sso.getCustomerToken()));
        assertTrue(sso.getAuthCookies().contains("customer.id=cli-0002"));

        // A bare activity acts as the caller, so any login screen launched for credentials would
        // show up as its next activity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda hand the token out, since it may only capture
        // effectively final locals.
        final String[] token = new String[1];
        sso.getAccountCredentials(caller, future -> {
            try {
                token[0] = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            } catch (Exception e) {
                // Rethrown as an AssertionError so a failed future fails the test instead of
                // leaving token[0] null.
                throw new AssertionError(e);
            }
        });
        // The callback's result is only checked after idle(), which lets queued work run first.
        idle();
        // No next activity means the credentials came without the login screen.
        assertNull(next(caller));
        assertEquals(sso.getCustomerToken(), token[0]);

        sso.removeMainAccount();
        assertFalse(sso.isLogged());
        // After removal the token and id read as empty strings rather than null.
        assertEquals("", sso.getCustomerToken());
        assertEquals("", sso.getCustomerId());
    }

    /**
     * Goes through find on the view with that id, so the lookup is the same one the AppHost
     * helpers use.
     */
    private static EditText field(Activity activity, int id) {
        return find(activity.findViewById(id), EditText.class);
    }
}
