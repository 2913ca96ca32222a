/*
 * Collects a credit card number, holder name and expiry date and registers the card for a customer
 * and address passed in through the hosting activity's intent. Once the typed number is long
 * enough, each edit sends the digits to the card service for validation, and the brand it returns
 * dims every brand icon except the matching one. Editing the number also clears the holder name
 * and expiry fields. doRegister checks the address id and the form, then sends a CreditCard built
 * from the fields. It reports the outcome to the caller's Observer as the activity's intent on
 * success, or as an error.
 */
package com.b2w.droidwork.fragment.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.form.textwatcher.CreditCardDateTextWatcher;
import com.b2w.droidwork.form.textwatcher.CreditCardTextWatcher;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ValidateCreditCardResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class CreditCardRegisterFragment extends BaseRegisterFragment {

    /**
     * Matched in array order by getTopLevelBrand, so the first name found inside the service's
     * brand string wins.
     */
    protected String[] KNOWN_CREDIT_CARD_BRANDS = {"visa", "mastercard", "amex", "diners", "aura", "hipercard"};

    protected ImageView mVisa;
    protected ImageView mMasterCard;
    protected ImageView mAmex;
    protected ImageView mDiners;
    protected ImageView mAura;
    protected ImageView mHipercard;

    protected FloatLabelFormEditText mCreditCardNumber;
    protected FloatLabelFormEditText mCardHolderName;
    protected FloatLabelFormEditText mCardExpiration;
    protected ProgressBar mCreditCardProgress;

    /**
     * Id of the address the card is registered against, read in onCreate; doRegister refuses to
     * send anything while it is blank.
     */
    private String mAddressId;
    /**
     * Raw brand string from the last successful validation response; getCardBrand and
     * getTopLevelBrand both derive their values from it.
     */
    private String mCardBrand;

    public CreditCardRegisterFragment() {
    }

    @Override
    protected FormEditText[] getFormFields() {
        return new FormEditText[]{mCreditCardNumber.getEditText(),
                mCardHolderName.getEditText(),
                mCardExpiration.getEditText()};
    }

    protected ImageView[] getCardFlags() {
        return new ImageView[]{mVisa, mMasterCard, mAmex, mDiners, mAura, mHipercard};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three values come from the hosting activity's intent extras, so that activity must
        // be started with "customer", "token" and "address" set.
        mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        mToken = getActivity().getIntent().getStringExtra("token");
        mAddressId = getActivity().getIntent().getStringExtra("address");
    }

    @Override
    protected void addConstraints() {
        // A length of 5 fits the MM/yy expiry text, and 19 leaves room for a formatted card number
        // beyond its digits.
        mCardExpiration.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mCreditCardNumber.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        mCardHolderName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

    }

    @Override
    protected void addTextWatchers() {
        // Registration order matters for the number field: the validation watcher runs first, then
        // the watcher that resets flags and clears the other fields, then the formatter. The loop
        // below adds a second, generic validation watcher to the number field as well.
        mCardExpiration.getEditText().addTextChangedListener(new CreditCardDateTextWatcher(mCardExpiration.getEditText()));
        mCreditCardNumber.getEditText().addTextChangedListener(validateCreditCardTextWatcher(mCreditCardNumber.getEditText()));
        mCreditCardNumber.getEditText().addTextChangedListener(creditCardFlatTextWatcher());
        mCreditCardNumber.getEditText().addTextChangedListener(new CreditCardTextWatcher(mCreditCardNumber.getEditText()));
        for (FormEditText fieldsText : getFormFields()) {
            fieldsText.addTextChangedListener(validateTextWatcher(fieldsText));
        }
    }

    @Override
    protected void addListeners() {

    }

    /**
     * Runs after every change to the number. It restores full opacity on all brand icons and
     * empties the holder name and expiry fields, so they always belong to the number currently
     * shown.
     */
    private TextWatcher creditCardFlatTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetFlags();
                mCardHolderName.getEditText().setText(null);
                mCardExpiration.getEditText().setText(null);
            }
        };
    }

    /**
     * Passes the base class's validateTextWatcher a Runnable that resets validators and errors
     * when the number is blank. When checkCreditCardSize passes, it shows the progress bar, adds
     * the length validators and asks the service to validate the digits-only number.
     */
    private TextWatcher validateCreditCardTextWatcher(final FormEditText editText) {
        return validateTextWatcher(editText, new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isBlank(editText.getText())) {
                    mCreditCardNumber.getEditText().getEditTextValidator().resetValidators(getActivity());
                    mCreditCardNumber.getEditText().setError(null);
                } else {
                    if (checkCreditCardSize(editText)) {
                        mCreditCardProgress.setVisibility(View.VISIBLE);
                        addValidators();
                        final String cardNumber = getFormattedCardNumber();
                        mCreditCardApiService.validateCreditCard(cardNumber)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(CreditCardRegisterFragment.this.<ValidateCreditCardResponse>bindToLifecycle())
                                .subscribe(new Action1<ValidateCreditCardResponse>() {
                                    @Override
                                    public void call(ValidateCreditCardResponse validateCreditCardResponse) {
                                        // A response for a number that has since been edited is
                                        // dropped, so a slow reply cannot set a brand or error on
                                        // a newer number.
                                        if (!cardNumber.equals(getFormattedCardNumber())) {
                                            return;
                                        }
                                        if (!validateCreditCardResponse.hasErrors()) {
                                            mCardBrand = validateCreditCardResponse.getCardBrand();
                                            if (StringUtils.isNotBlank(mCardBrand)) {
                                                setCardFlag(getCardBrand());
                                            }
                                        } else {
                                            mCreditCardNumber.getEditText().setError(mIdentifierUtils.getStringByIdentifier("account_register_invalid_credit_card"), getErrorIcon());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(final Throwable throwable) {
                                        // On a failed request the number is cleared and the
                                        // progress bar hidden here, because the completion
                                        // callback does not run after an error.
                                        showDialog(mIdentifierUtils.getStringByIdentifier("account_register_credit_card_error"));
                                        mCreditCardNumber.getEditText().setText(null);
                                        mCreditCardProgress.setVisibility(View.GONE);
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        mCreditCardProgress.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Case-insensitive substring match of the stored brand against KNOWN_CREDIT_CARD_BRANDS; for
     * example "visa_electron" yields "visa". Returns null for an empty input or when no known name
     * occurs.
     */
    private String getTopLevelBrand(String mCardBrand) {
        String brand = null;
        if(!StringUtils.isEmpty(mCardBrand)){
            for (String s : KNOWN_CREDIT_CARD_BRANDS) {
                if (mCardBrand.toLowerCase().contains(s.toLowerCase())) {
                    brand = s.toLowerCase();
                    break;
                }
            }
        }
        return brand;
    }

    /**
     * The length counts every character in the field, not just digits. A number starting with "3"
     * qualifies at 14 or more characters; any other number needs 17 or more.
     */
    private boolean checkCreditCardSize(FormEditText editText) {
        return StringUtils.isNotBlank(editText.getText()) && ((editText.length() > 13 &&
                (editText.getText().toString().substring(0, 1).
                        equals("3"))) || editText.length() > 16);
    }

    private Drawable getCardSecurityDisclaimerImage() {
        // Resource names take the form "cartao_<brand>_cvv_disclaimer", with the brand taken from
        // getTopLevelBrand.
        return mIdentifierUtils.getDrawableByIdentifier("cartao_" + getTopLevelBrand(mCardBrand) + "_cvv_disclaimer");
    }

    private String getCardSecurityDisclaimerText() {
        // Returns an empty string when no brand has been received yet, instead of looking up a
        // resource.
        return StringUtils.isEmpty(mCardBrand) ? "" :
                mIdentifierUtils.getStringByIdentifier("cartao_" + getTopLevelBrand(mCardBrand) + "_cvv_disclaimer");
    }

    @Override
    protected void addValidators() {
        // Validators are added only once the number passes the same size check the validation
        // watcher uses.
        if (checkCreditCardSize(mCreditCardNumber.getEditText())) {
            mCreditCardNumber.getEditText().addValidator(minLengthInputValidator("account_register_invalid_credit_card", 13));
            mCardExpiration.getEditText().addValidator(minLengthInputValidator("account_register_invalid_expiration_date", 4));
        }
    }

    private String getFormattedExpiration() {
        // Converts the MM/yy text the expiry field holds into year-month with a four-digit year,
        // the form createCreditCard sends. If parsing fails, the stack trace is printed and an
        // empty string is returned.
        SimpleDateFormat formatReceived = new SimpleDateFormat("MM/yy");
        SimpleDateFormat formatSend = new SimpleDateFormat("yyyy-MM");
        String result = "";
        try {
            result = formatSend.format(formatReceived.parse(mCardExpiration.getText()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getFormattedCardNumber() {
        // Strips every non-digit, so "4111 1111 1111 1111" becomes "4111111111111111".
        return mCreditCardNumber.getText().replaceAll("[^\\d]", "");
    }

    private String getCardBrand() {
        String cardBrand;
        if (StringUtils.isEmpty(mCardBrand)) {
            cardBrand = "";
        } else {
            // Keeps the text after the last underscore, so "a_b_c" gives "c" and a string with no
            // underscore is returned whole. setCardFlag compares this value with each icon's tag.
            String[] split = mCardBrand.split("_");
            cardBrand = split[split.length - 1];
        }
        return cardBrand;
    }

    private void resetFlags() {
        ImageView[] flags = getCardFlags();
        for (ImageView flag : flags) {
            flag.setAlpha(1.0f);
        }
    }

    private void setCardFlag(String cardFlag) {
        ImageView[] cardImages = getCardFlags();
        for (ImageView cardImage : cardImages) {
            if (!cardFlag.equals(cardImage.getTag())) {
                // Every icon whose tag differs from the brand is dimmed to 0.2 alpha, and the
                // matching icon keeps whatever alpha resetFlags last gave it.
                cardImage.setAlpha(0.2f);
            }
        }
    }

    @Override
    protected void resumeRegister() {

    }

    @Override
    public Bundle getResumeData() {
        return null;
    }

    @Override
    public void doRegister(final Observer<Intent> intentObserver) {
        // Every path ends with onCompleted or onError on the observer, so the caller always hears
        // back, even when nothing is sent.
        if (StringUtils.isBlank(mAddressId)) {
            showDialog(mIdentifierUtils.getStringByIdentifier("account_register_one_click_error"));
            intentObserver.onCompleted();
        } else {
            if (!hasFormErrors()) {
                // The progress dialog is dismissed in the completion callback, alongside the
                // observer's onCompleted.
                final ProgressDialog progressDialog = ProgressDialog.show(this
                        .getActivity(), null, mIdentifierUtils.getStringByIdentifier("account_register_processing"));
                mCreditCardApiService.createCreditCardWithOneClick(createCreditCard(), mCustomer.getId(), mAddressId, mToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(CreditCardRegisterFragment.this.<BaseApiResponse>bindToLifecycle())
                        .subscribe(new Action1<BaseApiResponse>() {
                            @Override
                            public void call(BaseApiResponse customerBaseApiResponse) {
                                if (!customerBaseApiResponse.hasErrors()) {
                                    intentObserver.onNext(getActivity().getIntent());
                                } else {
                                    // A response with errors is passed to setValidationErrors, and
                                    // the observer gets no onNext.
                                    setValidationErrors(customerBaseApiResponse);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(final Throwable error) {
                                showDialog(mIdentifierUtils.getStringByIdentifier("account_register_credit_card_error"));
                                intentObserver.onError(error);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                progressDialog.dismiss();
                                intentObserver.onCompleted();
                            }
                        });
            } else {
                intentObserver.onCompleted();
            }
        }
    }

    private CreditCard createCreditCard() {
        // The brand sent is the last-underscore segment from getCardBrand, which is empty if
        // validation never returned a brand.
        return new CreditCard(getFormattedCardNumber(), getCardBrand(), mCardHolderName.getText(), getFormattedExpiration());
    }

}
