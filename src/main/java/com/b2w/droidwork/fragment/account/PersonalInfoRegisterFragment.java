/*
 * Implements the personal-data step for an individual customer, adding full name, birth date,
 * gender and document to the inherited account fields. createCustomer and updateCustomerData both
 * build a PersonType from the form, taking the nickname from the first word of the name, the
 * document as digits, the gender as the first letter of the checked label and the birth date
 * reformatted. doRegister sends the form customer with false and forwards it in an Intent when
 * personal info is judged valid. doCreate submits the stored mCustomer with true, and doUpdate
 * sends the changes with the token. Each reports through the given Observer and only completes
 * when the form has errors.
 */
package com.b2w.droidwork.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.R;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.form.textwatcher.CPFTextWatcher;
import com.b2w.droidwork.form.textwatcher.DateTextWatcher;
import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.Phone;
import com.b2w.droidwork.model.b2wapi.customer.type.CustomerType;
import com.b2w.droidwork.model.b2wapi.customer.type.PersonType;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class PersonalInfoRegisterFragment extends InfoRegisterFragment {

    protected FloatLabelFormEditText mUserFullName;
    protected FloatLabelFormEditText mUserDateOfBirth;
    protected RadioButton mGenderMale;
    protected RadioButton mGenderFemale;
    protected RadioGroup mUserGenderRadioGroup;

    @Override
    protected Customer createCustomer () {
        // The account carries the email and password; a MAIN phone is added only when the phone
        // field is not blank.
        Account account = new Account(mUserEmail.getText(), mUserPassword.getText());
        PersonType personData = new PersonType(mUserFullName.getText(),
                getUserNickname(),
                getFormattedUserDocument(),
                getUserGender(),
                getFormattedDateOfBirth());
        CustomerType customerType = new CustomerType(personData);

        Customer customer = new Customer(false, account, customerType);
        if(StringUtils.isNotBlank(mUserPhone.getText())){
            customer.addPhone(mUserPhone.getText(), Phone.Type.MAIN);
        }
        return customer;
    }

    @Override
    protected void addConstraints () {
        // The superclass filters go on first; the 10-character date cap fits the dd/MM/yyyy mask
        // exactly.
        super.addConstraints();

        // Document length is capped at 14 characters including the mask, and the validator
        // requires all 11 digits.
        mUserDocument.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(14)
        });

        mUserDateOfBirth.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });
    }

    @Override
    protected void addTextWatchers () {
        // These formatting watchers are added before super's watchers, so they run ahead of the
        // validation watchers on the same fields.
        mUserDocument.getEditText().addTextChangedListener(new CPFTextWatcher(mUserDocument.getEditText()));

        mUserDateOfBirth.getEditText().addTextChangedListener(new DateTextWatcher(mUserDateOfBirth.getEditText()));

        super.addTextWatchers();
    }

    @Override
    protected void addValidators () {
        super.addValidators();
        // The inherited validators are installed first; the document then needs the stated number
        // of digits.
        mUserDocument.getEditText().addValidator(minDigitsInputValidator("account_register_invalid_user_document", 11));
    }

    /**
     * This step adds no listeners beyond those in the inherited code.
     */
    @Override
    protected void addListeners () {
    }

    private String getFormattedDateOfBirth () {
        // Converts, for example, "05/03/1990" into "1990-03-05", and returns "" when parsing
        // fails. SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to
        // "1990-03-03".
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = "";
        try {
            formattedDate = outputFormat.format(inputFormat.parse(mUserDateOfBirth.getText()));
        } catch (ParseException ignored) {
        }
        return formattedDate;
    }

    private String getUserGender () {
        // Female is used whenever male is not checked, including when neither button is checked.
        // Only the first character of the label is kept, so an empty label would throw.
        RadioButton btn = mGenderMale.isChecked() ? mGenderMale : mGenderFemale;
        String gender = btn.getText().toString();
        return gender.substring(0, 1);
    }

    private String getUserNickname () {
        // Splits on single spaces, so "Ana Maria Silva" gives "Ana" and a one-word name is
        // returned whole. A leading space yields an empty first part, which is then returned.
        String[] fullName = mUserFullName.getText().split(" ");
        return fullName.length > 1 ? fullName[0] : mUserFullName.getText();
    }

    @Override
    protected FormEditText[] getFormFields () {
        // Each of these seven fields receives a validation watcher in addTextWatchers.
        return new FormEditText[]{
                mUserDateOfBirth.getEditText(),
                mUserPhone.getEditText(),
                mUserDocument.getEditText(),
                mUserEmail.getEditText(),
                mUserFullName.getEditText(),
                mUserPassword.getEditText(),
                mUserPasswordCheckMatch.getEditText()
        };
    }

    @Override
    protected void resumeRegister() {
        // super has already filled the email, password and phone fields. Here the token is taken
        // from the SSO manager rather than the intent before the personal fields are filled.
        super.resumeRegister();

        mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        mToken = B2WApplication.getSSOManager().getCustomerToken();

        if (mCustomer != null) {
            mUserFullName.getEditText().setText(mCustomer.getType().getPersonType().getFullName());
            mUserDocument.getEditText().setText(mCustomer.getType().getPersonType().getCpf());
            mUserDateOfBirth.getEditText().setText(mCustomer.getType().getPersonType().getFormattedBirthday());
        }
    }

    @Override
    public void doRegister(final Observer<Intent> observer) {
        // Success is judged by the error response's isPersonalInfoValidForRegister rather than
        // hasErrors, so getErrorResponse is used on every reply.
        if (!hasFormErrors()) {
            final Customer customer = createCustomer();
            mCustomerApiService.createCustomer(customer, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<CreateCustomerResponse>() {
                                   @Override
                                   public void call(CreateCustomerResponse createCustomerResponse) {
                                       ErrorResponse error = createCustomerResponse.getErrorResponse();
                                       if (error.isPersonalInfoValidForRegister()) {
                                           // The activity's extras are copied and the customer is
                                           // added under "customer", the key
                                           // InfoRegisterFragment.onCreate reads.
                                           Bundle bundle = getActivity().getIntent().getExtras();
                                           bundle.putSerializable("customer", customer);

                                           Intent intent = new Intent();
                                           intent.putExtras(bundle);

                                           observer.onNext(intent);
                                           mAnswers.logSignUp(true, getString(R.string.transaction_customer_personal_info));
                                       } else {
                                           setValidationErrors(createCustomerResponse);
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       // On failure the method logs, shows a dialog, then calls
                                       // both onError and onCompleted on the observer.
                                       mAnswers.logSignUp(false, getString(R.string.transaction_customer_personal_info));
                                       throwable.printStackTrace();
                                       showDialog(mIdentifierUtils.getStringByIdentifier("account_register_personal_info_error"));
                                       observer.onError(throwable);
                                       observer.onCompleted();
                                   }
                               }, new Action0() {
                                   @Override
                                   public void call() {
                                       observer.onCompleted();
                                   }
                               }
                    );
        } else {
            observer.onCompleted();
        }
    }

    @Override
    public void doCreate(final Observer<Intent> observer) {
        if (!hasFormErrors()) {
            // Sends the stored mCustomer rather than the form values, passing true as the second
            // argument.
            mCustomerApiService.createCustomer(mCustomer, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<CreateCustomerResponse>() {
                                   @Override
                                   public void call(CreateCustomerResponse createCustomerResponse) {
                                       if (createCustomerResponse.hasErrors()) {
                                           setValidationErrors(createCustomerResponse);
                                           mAnswers.logSignUp(false, getString(R.string.transaction_customer_personal_info));
                                       } else {
                                           observer.onNext(getActivity().getIntent());
                                           mAnswers.logSignUp(true, getString(R.string.transaction_customer_personal_info));
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       mAnswers.logSignUp(false, getString(R.string.transaction_customer_personal_info));
                                       // Here only onError is called, unlike doRegister, which
                                       // also completes.
                                       observer.onError(throwable);
                                   }
                               }, new Action0() {
                                   @Override
                                   public void call() {
                                       observer.onCompleted();
                                   }
                               }
                    );
        } else {
            observer.onCompleted();
        }
    }

    @Override
    public void doUpdate(final Observer<Intent> observer) {
        if (!hasFormErrors()) {
            // The customer is built by updateCustomerData and sent with mToken; an error reply
            // sets field errors without logging a failed sign-up.
            mCustomerApiService.updateCustomer(updateCustomerData(), mToken, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<BaseApiResponse>() {
                                   @Override
                                   public void call(BaseApiResponse createCustomerResponse) {
                                       if (createCustomerResponse.hasErrors()) {
                                           setValidationErrors(createCustomerResponse);
                                       } else {
                                           observer.onNext(getActivity().getIntent());
                                           mAnswers.logSignUp(true, getString(R.string.transaction_customer_personal_info));
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       mAnswers.logSignUp(false, getString(R.string.transaction_customer_personal_info));
                                       observer.onError(throwable);
                                   }
                               }, new Action0() {
                                   @Override
                                   public void call() {
                                       observer.onCompleted();
                                   }
                               }
                    );
        } else {
            observer.onCompleted();
        }
    }

    /**
     * The account is left null, so email and password are not sent. The id comes from mCustomer,
     * and prepareForUpdate runs last, after the phone is added.
     */
    private Customer updateCustomerData() {
        PersonType personData = new PersonType(mUserFullName.getText(),
                getUserNickname(),
                getFormattedUserDocument(),
                getUserGender(),
                getFormattedDateOfBirth());
        CustomerType customerType = new CustomerType(personData);

        Customer customer = new Customer(false, null, customerType);
        customer.setId(mCustomer.getId());
        if(StringUtils.isNotBlank(mUserPhone.getText())) {
            customer.addPhone(mUserPhone.getText(), Phone.Type.MAIN);
        }
        customer.prepareForUpdate();
        return customer;
    }

    @Override
    protected void setEditMode() {
        super.setEditMode();

        isEditing = mCustomer != null;
        if (isEditing) {
            mUserDocument.getEditText().setText(CPFTextWatcher.concatAllParts(
                    mCustomer.getType().getPersonType().getCpf()));
            mUserFullName.getEditText().setText(mCustomer
                    .getType().getPersonType().getFullName());
            mUserDateOfBirth.getEditText().setText(mCustomer
                    .getType().getPersonType().getFormattedBirthday());
            mUserGenderRadioGroup.clearCheck();
            // Male is checked only when the gender's name equals "M"; any other value checks
            // female.
            if(mCustomer.getType().getPersonType().getGender().name().equals(PersonType.Gender.M.toString()))
                mGenderMale.setChecked(true);
            else
                mGenderFemale.setChecked(true);
        }
    }
}
