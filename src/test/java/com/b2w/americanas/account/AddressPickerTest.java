/*
 * Checks the address picker the way the cart opens it before a card is added. A signed-in customer
 * is fetched through the blocking customer API, the picker lists that customer's addresses, the
 * chosen one is handed to the card screen, and after the card is saved the picker finishes with
 * RESULT_OK carrying the same address id. Control runs from cart to picker to card and back, and
 * the picker's result is read from its Robolectric shadow.
 */
package com.b2w.americanas.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasAddCreditCardActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddressListActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.network.service.CustomerApiService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressPickerTest extends AppHost {

    /** Started as the cart starts it (CartActivity.getAddCreditCardActivityIntent, request 5). */
    @Test
    public void listsTheAddressesAndHandsTheChosenOneBack() {
        signIn("ana@exemplo.com.br", "ana123");
        Activity cart = Robolectric.buildActivity(Activity.class).setup().get();
        // toBlocking().first() waits for the first emission, so the customer is loaded before the
        // picker intent is built.
        Customer customer = new CustomerApiService(cart).getCustomer("cart", B2WApplication.getSSOManager().getCustomerId(),
                B2WApplication.getSSOManager().getCustomerToken()).toBlocking().first();
        // The card intent travels inside the picker intent; it is the screen the picker opens once
        // an address is chosen.
        cart.startActivityForResult(AmericanasAddressListActivity.newActivity(cart, B2WApplication.getSSOManager().getCustomerToken(),
                customer, new Intent(cart, AmericanasAddCreditCardActivity.class)), 5);
        Activity picker = next(cart);
        assertTrue(texts(picker).containsAll(java.util.Arrays.asList("Casa", "Trabalho")));

        ListView addresses = (ListView) picker.findViewById(R.id.dialog_address_list);
        // Item positions count header views, so the header count plus one selects the second
        // address, whose id is asserted below.
        shadowOf(addresses).performItemClick(addresses.getHeaderViewsCount() + 1);
        Activity card = next(picker);
        assertEquals("cli-0001-end-2", card.getIntent().getStringExtra("address"));
        type(card, "credit_card_number", "378282246310005");
        type(card, "credit_card_holder_name", "ANA M SOUZA");
        type(card, "credit_card_expiration_date", "0929");
        tap(card, "btn_save");
        // Returning from the card screen is what lets the picker finish with its result.
        back(card);

        assertTrue(picker.isFinishing());
        // The result code and the address extra are read from the shadow, because the picker has
        // finished and nothing receives them here.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("cli-0001-end-2", shadowOf(picker).getResultIntent().getStringExtra("address"));
    }
}
