/*
 * Provides the shared behavior of a corporate customer sign-up and edit form, built on
 * InfoRegisterFragment's fields and hooks. It adds a responsible person, a corporate name and a
 * state inscription, plus a radio group for the state-inscription indicator. The radio choice
 * decides whether the state-inscription field is shown, validated and sent. createCustomer and
 * updateCustomerData turn the form into Customer objects, and doRegister, doCreate and doUpdate
 * send them through mCustomerApiService. Each of those methods reports back to the caller's
 * Observer<Intent> with onNext on success or onError on failure, and validation failures are shown
 * in the form through setValidationErrors.
 */
package com.b2w.droidwork.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.R;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.form.textwatcher.CNPJTextWatcher;
import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.Phone;
import com.b2w.droidwork.model.b2wapi.customer.type.CorporateType;
import com.b2w.droidwork.model.b2wapi.customer.type.CustomerType;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Listens to its own radio group (registered in addConstraints) so the state-inscription field
 * appears or disappears with the indicator choice.
 */
public abstract class CorporateInfoRegisterFragment extends InfoRegisterFragment implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroup mUserIERadioGroup;
    protected RadioButton mUserIETaxPayer, mUserIENonTaxPayer, mUserIEExemptTaxPayer;
    protected FloatLabelFormEditText mUserResponsible, mUserSocialReason, mUserStateInscription;


    @Override
    protected Customer createCustomer() {
        // The password comes from the form here, unlike updateCustomerData, which sends an empty
        // one. A phone is added only when its text is not blank, so an empty field adds no phone
        // entry.
        Account account = new Account(mUserEmail.getText(), mUserPassword.getText());
        CorporateType corporateType = createCorporateType();
        Customer customer = new Customer(false, account, new CustomerType(corporateType));
        if (StringUtils.isNotBlank(mUserPhone.getText()))
            customer.addPhone(mUserPhone.getText(), Phone.Type.MAIN);
        return customer;
    }

    private CorporateType createCorporateType() {
        return new CorporateType(mUserSocialReason.getText(), mUserResponsible.getText(),
                getFormattedUserDocument(), getUserStateInscriptionText(), getIERadioButton());
    }

    private String getUserStateInscriptionText() {
        // When the exempt option is picked, any text left in the hidden field is ignored and an
        // empty string is sent.
        return isExemptTax() ? "" : mUserStateInscription.getText();
    }

    @Override
    protected void addConstraints() {
        super.addConstraints();
        // The raw text is capped at 18 characters while the validator below needs 14 digits. That
        // leaves room for non-digit characters in the field.
        this.mUserDocument.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        mUserIERadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void addTextWatchers() {
        // Registered before the inherited watchers, so the CNPJ watcher sees each edit first.
        mUserDocument.getEditText().addTextChangedListener(new CNPJTextWatcher(mUserDocument.getEditText()));
        super.addTextWatchers();
    }

    @Override
    protected void addValidators() {
        super.addValidators();
        this.mUserDocument.getEditText().addValidator(this.minDigitsInputValidator("account_register_invalid_user_document", 14));
    }

    /**
     * Left empty on purpose so that this form adds no listeners beyond the radio group set in
     * addConstraints.
     */
    @Override
    protected void addListeners() {}

    @Override
    protected FormEditText[] getFormFields() {
        // The state-inscription field is validated only when it is visible, which means only when
        // the exempt option is not selected.
        return isExemptTax() ? new FormEditText[]{mUserResponsible.getEditText(), mUserPhone.getEditText(),
                mUserDocument.getEditText(), mUserEmail.getEditText(), mUserSocialReason.getEditText(),
                mUserPassword.getEditText(), mUserPasswordCheckMatch.getEditText()} :
                new FormEditText[]{mUserResponsible.getEditText(), mUserPhone.getEditText(),
                        mUserDocument.getEditText(), mUserEmail.getEditText(), mUserSocialReason.getEditText(),
                        mUserPassword.getEditText(), mUserPasswordCheckMatch.getEditText(), mUserStateInscription.getEditText()};
    }

    private boolean isExemptTax() {
        // Because getIERadioButton falls back to the exempt value, a group with no button checked
        // also counts as exempt.
        return getIERadioButton().equals(CorporateType.IEType.exempt_from_taxes.name());
    }

    @Override
    protected void resumeRegister() {
        super.resumeRegister();
        // Reads the same "customer" extra key that doRegister writes, then fills the responsible,
        // CNPJ and corporate-name fields and the radio choice. The state inscription is not
        // restored here.
        mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        if (mCustomer != null) {
            mUserResponsible.getEditText().setText(mCustomer.getType().getCorporateType().getResponsibleName());
            mUserDocument.getEditText().setText(mCustomer.getType().getCorporateType().getCnpj());
            mUserSocialReason.getEditText().setText(mCustomer.getType().getCorporateType().getCorporateName());
            // Matches the stored indicator exactly. setEditMode, by contrast, matches it without
            // regard to case.
            setIERadioButton(mCustomer.getType().getCorporateType().getIndicatorIERecipient());
        }
    }

    protected void setIERadioButton(String value) {
        // setChecked marks the button checked, so isChecked() reads it back. A value
        // matching no IEType leaves every button unchanged.
        if (CorporateType.IEType.tax_payer.name().equals(value))
            mUserIETaxPayer.setChecked(true);
        else if (CorporateType.IEType.non_tax_payer.name().equals(value))
            mUserIENonTaxPayer.setChecked(true);
        else if (CorporateType.IEType.exempt_from_taxes.name().equals(value))
            mUserIEExemptTaxPayer.setChecked(true);
    }

    protected String getIERadioButton() {
        // Checks the taxpayer and non-taxpayer buttons in turn and returns exempt_from_taxes for
        // anything else, including when nothing is checked.
        return mUserIETaxPayer.isChecked() ? CorporateType.IEType.tax_payer.name() :
                mUserIENonTaxPayer.isChecked() ? CorporateType.IEType.non_tax_payer.name() :
                        CorporateType.IEType.exempt_from_taxes.name();
    }

    @Override
    public void doCreate(final Observer<Intent> observer) {
        // Sends mCustomer, which resumeRegister restored from the intent, not a customer rebuilt
        // from the current fields. If the form has errors, the observer only gets onCompleted.
        if (!hasFormErrors()) {
            // The request runs on the io scheduler and its callbacks run on the main thread, where
            // the views are touched.
            this.mCustomerApiService.createCustomer(this.mCustomer, true).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<CreateCustomerResponse>() {
                        @Override
                        public void call(CreateCustomerResponse response) {
                            if (response.hasErrors()) {
                                // When the response has errors, no onNext is sent: the errors go
                                // to the form fields and the observer still receives onCompleted
                                // afterwards.
                                setValidationErrors(response);
                            } else
                                observer.onNext(getActivity().getIntent());
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            observer.onError(throwable);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            observer.onCompleted();
                        }
                    });
        } else {
            observer.onCompleted();
        }
    }

    private Customer updateCustomerData() {
        // Sends an empty password and copies the id from mCustomer, so mCustomer must already be
        // loaded before an update.
        Account account = new Account(mUserEmail.getText(), "");
        CorporateType corporateType = createCorporateType();

        Customer customer = new Customer(false, account, new CustomerType(corporateType));
        customer.setId(mCustomer.getId());
        if (StringUtils.isNotBlank(mUserPhone.getText()))
            customer.addPhone(mUserPhone.getText(), Phone.Type.MAIN);
        return customer;
    }

    @Override
    public void doUpdate(final Observer<Intent> observer) {
        if (!hasFormErrors()) {
            Customer customer = updateCustomerData();
            // The signup analytics event is logged as a success or a failure to match each
            // outcome, including thrown errors.
            this.mCustomerApiService.updateCustomer(customer, mToken, true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseApiResponse>() {
                @Override
                public void call(BaseApiResponse response) {
                    if (response.hasErrors()) {
                        setValidationErrors(response);
                        mAnswers.logSignUp(false, getString(R.string.transaction_customer_corporate_info));
                    } else {
                        observer.onNext(getActivity().getIntent());
                        mAnswers.logSignUp(true, getString(R.string.transaction_customer_corporate_info));

                    }
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mAnswers.logSignUp(false, getString(R.string.transaction_customer_corporate_info));
                    observer.onError(throwable);
                }
            }, new Action0() {
                @Override
                public void call() {
                    observer.onCompleted();
                }
            });
        } else {
            observer.onCompleted();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hides the state-inscription field only for the exempt button's id. Any other id shows
        // it, including the -1 that clearCheck delivers.
        if (checkedId == mIdentifierUtils.getItemIdByIdentifier("ie_exemp_from_taxes"))
            mUserStateInscription.setVisibility(View.GONE);
        else
            mUserStateInscription.setVisibility(View.VISIBLE);
    }

    @Override
    public void doRegister(final Observer<Intent> observer) {

        if (!hasFormErrors()) {
            // The customer is built first and then captured by the callback, so the result intent
            // carries exactly what was sent.
            final Customer customer = createCustomer();

            this.mCustomerApiService.createCustomer(customer, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CreateCustomerResponse>() {
                @Override
                public void call(CreateCustomerResponse response) {
                    ErrorResponse errorResponse = response.getErrorResponse();
                    // Success here means the personal-info part of the response is valid for
                    // registration, not that the response has no errors. The customer then travels
                    // back to the caller in a new intent made from the activity's extras.
                    if (errorResponse.isPersonalInfoValidForRegister()) {
                        Bundle mBundle = getActivity().getIntent().getExtras();
                        mBundle.putSerializable("customer", customer);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtras(mBundle);
                        observer.onNext(resultIntent);
                        mAnswers.logSignUp(true, getString(R.string.transaction_customer_corporate_info));
                    } else {
                        setValidationErrors(response);
                        mAnswers.logSignUp(false, getString(R.string.transaction_customer_corporate_info));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    showDialog(mIdentifierUtils.getStringByIdentifier("account_register_personal_info_error"));
                    mAnswers.logSignUp(false, getString(R.string.transaction_customer_corporate_info));
                    // This path calls onCompleted itself right after onError; the onCompleted
                    // handler below is not used when the stream fails.
                    observer.onError(throwable);
                    observer.onCompleted();
                }
            }, new Action0() {
                @Override
                public void call() {
                    observer.onCompleted();
                }
            });
        }
    }

    @Override
    protected void setEditMode() {
        super.setEditMode();

        if (isEditing) {
            mUserResponsible.getEditText().setText(mCustomer.getType().getCorporateType().getResponsibleName());
            mUserSocialReason.getEditText().setText(mCustomer.getType().getCorporateType().getCorporateName());
            mUserStateInscription.getEditText().setText(mCustomer.getType().getCorporateType().getStateInscription());
            mUserDocument.getEditText().setText(CNPJTextWatcher.concatAllParts(mCustomer.getType().getCorporateType().getCnpj()));

            // Clearing first makes sure no earlier choice stays checked when the stored indicator
            // matches none of the options.
            mUserIERadioGroup.clearCheck();

            // These comparisons ignore case. The exempt branch also hides the state-inscription
            // field directly, after clearCheck has made it visible again.
            if (CorporateType.IEType.tax_payer.toString().equalsIgnoreCase(mCustomer.getType().getCorporateType().getIndicatorIERecipient()))
                mUserIETaxPayer.setChecked(true);
            else if (CorporateType.IEType.non_tax_payer.toString().equalsIgnoreCase(mCustomer.getType().getCorporateType().getIndicatorIERecipient()))
                mUserIENonTaxPayer.setChecked(true);
            else if (CorporateType.IEType.exempt_from_taxes.toString().equalsIgnoreCase(mCustomer.getType().getCorporateType().getIndicatorIERecipient())) {
                mUserIEExemptTaxPayer.setChecked(true);
                mUserStateInscription.setVisibility(View.GONE);
            }
        }
    }
}
