package com.b2w.droidwork.fragment.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.network.service.AccountApiService;
import com.b2w.droidwork.network.service.AddressApiService;
import com.b2w.droidwork.network.service.CreditCardApiService;
import com.b2w.droidwork.network.service.CustomerApiService;
import com.trello.rxlifecycle.components.support.RxFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.dorbevia.materialfloatlabeledittext.ErrorIconDrawable;
import rx.Observer;

/**
 * Base of the account forms. Subclasses inflate mView in onCreateView and bind its fields in
 * initViews; this class then adds the constraints, validators, text watchers and listeners, in
 * that order, and resumes an interrupted registration when the intent carries "hasResumeData".
 * The hosting BaseRegisterActivity calls doRegister, doCreate, doUpdate or doRemove.
 */
public abstract class BaseRegisterFragment extends RxFragment {

    protected final String TAG = getClass().getSimpleName();

    protected View mView;
    protected Customer mCustomer;
    protected String mToken;
    protected IdentifierUtils mIdentifierUtils;
    protected CustomerApiService mCustomerApiService;
    protected AccountApiService mAccountApiService;
    protected AddressApiService mAddressApiService;
    protected CreditCardApiService mCreditCardApiService;
    protected AnswersUtils mAnswers;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIdentifierUtils = IdentifierUtils.getInstance(activity);
        mCustomerApiService = new CustomerApiService(activity);
        mAccountApiService = new AccountApiService(activity);
        mAddressApiService = new AddressApiService(activity);
        mCreditCardApiService = new CreditCardApiService(activity);
        mAnswers = new AnswersUtils();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are bound and filled (edit mode) before the watchers exist, so filling them
        // fires no validation or remote check.
        initViews();
        addConstraints();
        addValidators();
        addTextWatchers();
        addListeners();

        if (getActivity().getIntent().getBooleanExtra("hasResumeData", false)) {
            resumeRegister();
        }

        AnalyticsHelper.getInstance(getActivity()).trackScreen(getString(getAnalyticsKey()));
    }

    protected abstract void initViews();

    protected abstract void addConstraints();

    protected abstract void addTextWatchers();

    protected abstract void addValidators();

    protected abstract void addListeners();

    protected abstract FormEditText[] getFormFields();

    protected abstract void resumeRegister();

    /**
     * Extras that let the registration be resumed later from what was typed, or null.
     */
    public abstract Bundle getResumeData();

    public abstract int getAnalyticsKey();

    /**
     * Validates the form and, if valid, registers the data of this step. The observer gets the
     * intent that carries the data to the next step.
     */
    public void doRegister(Observer<Intent> observer) {
        observer.onCompleted();
    }

    public void doCreate(Observer<Intent> observer) {
        observer.onCompleted();
    }

    public void doUpdate(Observer<Intent> observer) {
        observer.onCompleted();
    }

    public void doRemove(Observer<Intent> observer) {
        observer.onCompleted();
    }

    /**
     * Tests every form field, so each invalid one shows its error.
     *
     * @return true when at least one field is invalid.
     */
    protected Boolean hasFormErrors() {
        boolean hasErrors = false;
        for (FormEditText formField : getFormFields()) {
            if (!formField.testValidity()) {
                hasErrors = true;
            }
        }
        return hasErrors;
    }

    protected void showDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(mIdentifierUtils.getStringByIdentifier("dialog_positive_button"), null)
                .show();
    }

    protected Drawable getErrorIcon() {
        Drawable errorIcon = new ErrorIconDrawable(getActivity());
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        return errorIcon;
    }

    /**
     * Shows each validation message of the failed response on the form field tagged with the API's field
     * name (see ErrorResponse.getErrorsByField); the messages of fields the form lacks, or the response's
     * message when it has none, go to a dialog.
     */
    protected void setValidationErrors(BaseApiResponse response) {
        ErrorResponse errorResponse = response.getErrorResponse();
        if (errorResponse == null) {
            return;
        }
        List<String> messages = new ArrayList<>();
        for (Map.Entry<String, String> error : errorResponse.getErrorsByField().entrySet()) {
            View field = getView() == null ? null : getView().findViewWithTag(error.getKey());
            if (field instanceof FloatLabelFormEditText) {
                ((FloatLabelFormEditText) field).getEditText().setError(error.getValue(), getErrorIcon());
            } else {
                messages.add(error.getValue());
            }
        }
        if (errorResponse.getErrorsByField().isEmpty()) {
            messages.add(errorResponse.getMessage());
        }
        if (!messages.isEmpty()) {
            showDialog(StringUtils.join(messages, "\n"));
        }
    }

    /**
     * Validator that fails while the field holds fewer than minLength characters.
     *
     * @param stringKey name of the string resource with the error message
     */
    protected Validator minLengthInputValidator(String stringKey, final int minLength) {
        return new Validator(mIdentifierUtils.getStringByIdentifier(stringKey)) {
            @Override
            public boolean isValid(EditText editText) {
                return editText.getText().length() >= minLength;
            }
        };
    }

    /**
     * Validator that fails while the field holds fewer than minDigits digits; separators are not
     * counted.
     *
     * @param stringKey name of the string resource with the error message
     */
    protected Validator minDigitsInputValidator(String stringKey, final int minDigits) {
        return new Validator(mIdentifierUtils.getStringByIdentifier(stringKey)) {
            @Override
            public boolean isValid(EditText editText) {
                return editText.getText().toString().replaceAll("[^\\d]", "").length() >= minDigits;
            }
        };
    }

    protected TextWatcher validateTextWatcher(FormEditText editText) {
        return validateTextWatcher(editText, null);
    }

    /**
     * Tests the field on every change; the action runs only while the field is valid.
     */
    protected TextWatcher validateTextWatcher(final FormEditText editText, final Runnable onValid) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.testValidity() && onValid != null) {
                    onValid.run();
                }
            }
        };
    }
}
