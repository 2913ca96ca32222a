/*
 * Shows either one error line or a titled warning for a freight lookup, taking the text from
 * resource strings keyed by the code in the freight response. init inflates the layout and fills
 * two lookup tables: code to message, and code to title and body. showError hands known warning
 * codes to showWarning and otherwise shows the mapped or generic error. The two modes hide each
 * other's views.
 */
package com.b2w.droidwork.customview.freight;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;

import java.util.HashMap;

public class FreightErrorView extends LinearLayout {

    private IdentifierUtils mIdentifierUtils;

    private TextView mErrorMessage;
    private TextView mWarningMessageTitle;
    private TextView mWarningMessageText;
    private LinearLayout mWarningMessageLayout;

    /**
     * The first two keys both map to the freight_error_CEP_INVALID string, so either form of that
     * code gives the same text.
     */
    private HashMap<String, String> mErrorMessages = new HashMap<String, String>();
    /**
     * Each value holds two strings: index 0 is the title and index 1 the body, which showWarning
     * renders as HTML.
     */
    private HashMap<String, String[]> mWarningMessages = new HashMap<String, String[]>();

    public FreightErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());
        // Inflates straight into this layout, so the children below are found on this view.
        LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("view_freight_error"), this, true);

        mErrorMessage = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error_message"));
        mWarningMessageLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error_warning_message_layout"));
        mWarningMessageTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error_warning_message_title"));
        mWarningMessageText = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error_warning_message_text"));

        // inicia o hash de mensagens de erro de acordo com a callback "CODE" do produto
        mErrorMessages.put("Frete nao encontrado", mIdentifierUtils.getStringByIdentifier("freight_error_CEP_INVALID"));
        mErrorMessages.put("CEP_INVALID", mIdentifierUtils.getStringByIdentifier("freight_error_CEP_INVALID"));
        mErrorMessages.put("RISK_AREA", mIdentifierUtils.getStringByIdentifier("freight_error_RISK_AREA"));
        mErrorMessages.put("CEP_OUT_OF_RANGE", mIdentifierUtils.getStringByIdentifier("freight_error_CEP_OUT_OF_RANGE"));

        //Inicia o hash de mensagens de warning de acordo com a callback "warning" do produto
        mWarningMessages.put("PASCOA",
                new String[]{
                        mIdentifierUtils.getStringByIdentifier("freight_error_PASCOA_title"),
                        mIdentifierUtils.getStringByIdentifier("freight_error_PASCOA_message")});

        mWarningMessages.put("agency",
                new String[]{
                        mIdentifierUtils.getStringByIdentifier("freight_error_DELIVERY_AGENCY_title"),
                        mIdentifierUtils.getStringByIdentifier("freight_error_DELIVERY_AGENCY_message")});
    }

    // Usa um HashMap que liga as mensagens de erro da requisicao do frete com
    //  as strings corretas definida no produto
    public void showError(String messageCode) {
        // Warning codes take priority, e.g. "agency" shows the warning layout instead of an error
        // line.
        if (mWarningMessages.containsKey(messageCode)) {
            showWarning(messageCode);
        } else {
            // Unknown or null codes fall back to the generic message, since containsKey is false
            // for them.
            String message = mIdentifierUtils.getStringByIdentifier("freight_generic_error_message");
            if (mErrorMessages.containsKey(messageCode)) {
                message = mErrorMessages.get(messageCode);
            }
            mErrorMessage.setText(message);
            mWarningMessageLayout.setVisibility(GONE);
            mErrorMessage.setVisibility(VISIBLE);
        }
    }

    //Usa um HashMap que liga os warnings da requisicao do frete com
    //as strings corretas definidas no produto
    public void showWarning(String messageCode) {
        // A code missing from the map changes nothing, not even visibility.
        if (mWarningMessages.containsKey(messageCode)) {
            String[] warningMessage = mWarningMessages.get(messageCode);
            mWarningMessageTitle.setText(warningMessage[0]);
            // Only the body goes through Html.fromHtml; the title is set as plain text.
            mWarningMessageText.setText(Html.fromHtml(warningMessage[1]));

            mErrorMessage.setVisibility(GONE);
            mWarningMessageLayout.setVisibility(VISIBLE);
        }
    }

    public void hideError() {
        // Only the error line is hidden; a warning layout that is showing stays visible.
        mErrorMessage.setVisibility(GONE);
    }
}
