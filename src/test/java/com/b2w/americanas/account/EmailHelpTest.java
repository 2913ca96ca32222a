/*
 * Covers the e-mail help screen reached from the main drawer: the check for a missing message, the
 * JSON payload sent to the feedback service, and the draft that outlives a closed screen. The
 * payload is read back from the in-process BackendServer's feedback handler, so the assertions
 * check what reached the service rather than what the screen shows.
 */
package com.b2w.americanas.account;

import android.app.Activity;
import android.widget.EditText;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.activity.contact.EmailHelpActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import backend.FeedbackHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmailHelpTest extends AppHost {

    @Test
    public void drawerItemSendsTheFilledFormToTheService() {
        signIn("ana@exemplo.com.br", "ana123");
        Activity main = launch(MainActivity.class);
        tap(main, "atendimento_por_email");
        Activity help = next(main);
        assertTrue(help instanceof EmailHelpActivity);

        type(help, "order_id_edit", "1234567890");
        // An order id without a message is refused with a toast, before anything is sent.
        tap(help, "fab");
        assertEquals("Preencha o número do pedido e a mensagem.", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the text unique, so matching it on the last recorded message shows the
        // entry came from this run.
        String message = "Meu pedido não chegou. " + System.nanoTime();
        type(help, "email_body", message);
        tap(help, "fab");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mensagem enviada"));
        List<JsonNode> sent = ((FeedbackHandler) BackendServer.get().handler("feedback")).messages();
        // The handler keeps every message it has received, so only the most recent one is checked.
        JsonNode last = sent.get(sent.size() - 1);
        assertEquals(message, last.get("message").asText());
        // The order id goes out with a prefix, the same one the restored draft shows in the second
        // test.
        assertEquals("02-1234567890", last.get("trackId").asText());
        assertEquals("cli-0001", last.get("customerId").asText());
        assertEquals("app-feedback", last.get("templateId").asText());
    }

    @Test
    public void draftIsKeptWhenTheScreenCloses() {
        ActivityController<EmailHelpActivity> first = Robolectric.buildActivity(EmailHelpActivity.class).setup();
        type(first.get(), "order_id_edit", "5556667778");
        type(first.get(), "email_body", "Rascunho da mensagem");
        // The first instance is destroyed in full, so the new one can only show values saved
        // outside that instance.
        first.pause().stop().destroy();

        EmailHelpActivity again = Robolectric.buildActivity(EmailHelpActivity.class).setup().get();
        // The restored order id already carries the prefix, not the raw digits that were typed.
        assertEquals("02-5556667778", ((EditText) again.findViewById(R.id.order_id_edit)).getText().toString());
        assertEquals("Rascunho da mensagem", ((EditText) again.findViewById(R.id.email_body)).getText().toString());
    }
}
