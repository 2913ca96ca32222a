/*
 * Runs the account part of a customer registration or edit form, covering the email, password with
 * confirmation, phone and document fields. Subclasses supply createCustomer and getFormFields, and
 * the hook overrides below install length filters, text watchers and validators on the shared
 * fields. When the email field holds a well-formed address, a probe createCustomer call checks
 * whether that login already exists. If it does, the field is flagged and a dialog offers a
 * password reset, which finishes the activity once the reset request succeeds. Customer and token
 * come from the launching intent, and a customer with an id switches the form into edit mode.
 */
package com.b2w.droidwork.fragment.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.R;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.form.textwatcher.PhoneTextWatcher;
import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.Phone;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.trello.rxlifecycle.android.FragmentEvent;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class InfoRegisterFragment extends BaseRegisterFragment implements View.OnClickListener {

    /**
     * Set by setEditMode to whether a customer was passed in; subclasses recompute it the same
     * way.
     */
    protected boolean isEditing;

    protected FloatLabelFormEditText mUserDocument;
    protected FloatLabelFormEditText mUserPassword;
    protected FloatLabelFormEditText mUserPasswordCheckMatch;
    protected FloatLabelFormEditText mUserPhone;
    protected FloatLabelFormEditText mUserEmail;
    protected TextView mUserPasswordChange;
    protected ProgressBar mUserLoginValidateProgress;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values may be absent for a fresh registration, and that null customer is what
        // setInputTypes and setEditMode test to choose between register and edit layouts.
        mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        mToken = getActivity().getIntent().getStringExtra("token");
    }


    @Override
    public Bundle getResumeData() {
        Bundle registerBundle = new Bundle();
        // The snapshot is built from the current field values by createCustomer and stored under
        // the same "customer" key that onCreate and resumeRegister read back from the intent.
        registerBundle.putBoolean("hasResumeData", true);
        registerBundle.putSerializable("customer", createCustomer());
        return registerBundle;
    }

    protected abstract Customer createCustomer ();

    @Override
    protected void addConstraints() {
        // setFilters replaces the field's filter array rather than adding to it. Phone allows 14
        // characters against the 12 passed to its minLengthInputValidator. Both password fields
        // allow 8 against the 5 passed for the password.
        mUserPhone.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(14)
        });
        mUserPassword.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(8)
        });
        mUserPasswordCheckMatch.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(8)
        });
    }

    @Override
    protected void addTextWatchers () {
        // Formatting and email-check watchers are attached before the per-field validation
        // watchers, so they run first on each change. The email field therefore ends up with two
        // watchers built on validateTextWatcher.
        mUserPhone.getEditText().addTextChangedListener(new PhoneTextWatcher(mUserPhone.getEditText()));
        mUserEmail.getEditText().addTextChangedListener(emailTextWatcher(mUserEmail.getEditText()));
        // The watcher is attached to the password field but clears the confirmation field, so
        // every password edit forces the confirmation to be retyped.
        mUserPassword.getEditText().addTextChangedListener(passwordTextWatcher(mUserPasswordCheckMatch.getEditText()));

        for (FormEditText mFormField : getFormFields()) {
            mFormField.addTextChangedListener(validateTextWatcher(mFormField));
        }
    }


    /**
     * Only afterTextChanged acts; it sets the given field's text to null, which fires that field's
     * own watchers too.
     */
    private TextWatcher passwordTextWatcher (final FormEditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editText.setText(null);
            }
        };
    }

    @Override
    protected void addValidators () {
        // Validator messages are looked up by string identifier through mIdentifierUtils, so each
        // identifier must exist as a string resource.
        mUserEmail.getEditText().addValidator(emailValidator());
        mUserPassword.getEditText().addValidator(minLengthInputValidator("account_register_invalid_password", 5));
        mUserPhone.getEditText().addValidator(minLengthInputValidator("account_register_invalid_phone", 12));
        mUserPasswordCheckMatch.getEditText().addValidator(passwordMatchValidator());
    }

    private Validator emailValidator () {
        return new Validator(mIdentifierUtils.getStringByIdentifier("account_register_invalid_email")) {
            @Override
            public boolean isValid(EditText editText) {
                // The pattern must match the whole text, so empty or partly typed addresses fail.
                return Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches();
            }
        };
    }

    private Validator passwordMatchValidator () {
        return new Validator(mIdentifierUtils.getStringByIdentifier("account_register_password_mismatch")) {
            @Override
            public boolean isValid(EditText editText) {
                // Passes when the confirmation is blank or both texts are equal. For example,
                // password "abc12" with confirmation "" passes, while confirmation "abc1" fails
                // with the mismatch message.
                return !StringUtils.isNotBlank(mUserPasswordCheckMatch.getText()) || mUserPassword.getText().equals(mUserPasswordCheckMatch.getText());
            }
        };
    }

    private TextWatcher emailTextWatcher (final FormEditText editText) {
        return validateTextWatcher(editText, new Runnable() {
            @Override
            public void run() {
                // The probe sends a Customer holding only the account email, with a null password
                // and no type. The reply's error response is what reveals an existing login.
                if (StringUtils.isNotBlank(editText.getText()) && Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches()) {
                    Account customerAccount = new Account(mUserEmail.getText(), null);
                    Customer customer = new Customer(false, customerAccount, null);
                    mUserLoginValidateProgress.setVisibility(View.VISIBLE);
                    // The request runs on the io scheduler and results arrive on the main thread.
                    // The chain is bound until the fragment's DESTROY event, so no callback
                    // touches views after that.
                    mCustomerApiService.createCustomer(customer, false)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .compose(InfoRegisterFragment.this.<CreateCustomerResponse>bindUntilEvent(FragmentEvent.DESTROY))
                            .subscribe(new Action1<CreateCustomerResponse>() {
                                           @Override
                                           public void call(CreateCustomerResponse createCustomerResponse) {
                                               // Any error response counts as a failed sign-up.
                                               // Only the already-registered error also sets the
                                               // field error and opens the recovery dialog.
                                               if (createCustomerResponse.hasErrors()) {
                                                   ErrorResponse error = createCustomerResponse.getErrorResponse();
                                                   if (error.isAlreadyRegistered()) {
                                                       editText.setError(mIdentifierUtils.getStringByIdentifier("account_register_login_exists"),
                                                               getErrorIcon());
                                                       recoverPassword();
                                                   }
                                                   mAnswers.logSignUp(false, getString(R.string.transaction_customer_info));
                                               } else {
                                                   mAnswers.logSignUp(true, getString(R.string.transaction_customer_info));
                                               }
                                           }
                                       }, new Action1<Throwable>() {
                                           @Override
                                           public void call(Throwable throwable) {
                                               mAnswers.logSignUp(false, getString(R.string.transaction_customer_info));
                                               throwable.printStackTrace();
                                               // The spinner is hidden here on failure and in the
                                               // completion action on success, because the onNext
                                               // path leaves it visible.
                                               mUserLoginValidateProgress.setVisibility(View.GONE);
                                           }
                                       }, new Action0() {
                                           @Override
                                           public void call() {
                                               mUserLoginValidateProgress.setVisibility(View.GONE);
                                           }
                                       }
                            );
                }
            }
        });
    }

    /**
     * Builds a cancelable dialog whose message embeds the current email. Yes starts the reset
     * request behind a progress dialog, and No simply cancels.
     */
    private void recoverPassword() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(mIdentifierUtils.getStringIdByIdentifier("account_register_recover_password_title"));

        alertDialogBuilder.setMessage(mIdentifierUtils.getStringByIdentifier("account_register_recover_password", mUserEmail.getEditText().getText()))
                .setCancelable(true)
                .setPositiveButton(mIdentifierUtils.getStringIdByIdentifier("account_register_recover_password_yes"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The progress dialog is dismissed on error or on completion; on
                                // success the activity is finished right after the toast.
                                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(mIdentifierUtils.getStringIdByIdentifier("account_register_processing")));
                                mAccountApiService.retrievePassword(mUserEmail.getText())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new Action1<BaseApiResponse>() {
                                                       @Override
                                                       public void call(BaseApiResponse dataBaseApiResponse) {
                                                           // The toast uses the activity's base context and is
                                                           // shown before finish() ends the activity.
                                                           Toast toast = Toast.makeText(getActivity().getBaseContext(),
                                                                   mIdentifierUtils.getStringByIdentifier("activity_authenticator_password_sent",
                                                                           mUserEmail.getText()),
                                                                   Toast.LENGTH_SHORT);
                                                           toast.show();
                                                           getActivity().finish();
                                                       }
                                                   }, new Action1<Throwable>() {
                                                       @Override
                                                       public void call(Throwable throwable) {
                                                           Log.e(TAG, throwable.getMessage());
                                                           progressDialog.dismiss();
                                                       }
                                                   }, new Action0() {
                                                       @Override
                                                       public void call() {
                                                           progressDialog.dismiss();
                                                       }
                                                   }
                                        );
                            }
                        })
                .setNegativeButton(mIdentifierUtils.getStringIdByIdentifier("account_register_recover_password_no"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Keeps only the digits of the masked text. For example, "123.456.789-09" gives "12345678909",
     * and an empty field gives "".
     */
    protected String getFormattedUserDocument () {
        String document = mUserDocument.getText();
        return document.replaceAll("[^\\d]", "");
    }

    @Override
    protected void resumeRegister() {
        // Assumes the intent carries a customer with an account and telephones. The password is
        // set before its confirmation because each password change clears the confirmation field.
        mCustomer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        mUserEmail.getEditText().setText(mCustomer.getAccount().getId());
        mUserPassword.getEditText().setText(mCustomer.getAccount().getPassword());
        mUserPasswordCheckMatch.getEditText().setText(mCustomer.getAccount().getPassword());
        // The phone is filled only when a MAIN phone exists.
        if (mCustomer.getTelephones().getPhone(Phone.Type.MAIN) != null) {
            mUserPhone.getEditText().setText(mCustomer.getTelephones().getPhone(Phone.Type.MAIN).getPhoneString());
        }
    }

    /**
     * Edit mode hides both password fields and their hint, and shows the change-password link with
     * this fragment as its click handler. It also locks the email and document fields, then
     * refills the fields from the customer.
     */
    protected void setEditMode () {
        isEditing = mCustomer != null;
        if(isEditing) {
            mUserPassword.setVisibility(View.GONE);
            mUserPasswordCheckMatch.setVisibility(View.GONE);
            mUserEmail.getEditText().setEnabled(false);
            mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("user_password_hint")).setVisibility(View.GONE);
            mUserPasswordChange.setVisibility(View.VISIBLE);
            mUserPasswordChange.setOnClickListener(this);
            mUserDocument.getEditText().setEnabled(false);

            mUserEmail.getEditText().setText(mCustomer.getAccount().getId());
            // Placeholder password for the hidden password fields
            mUserPassword.getEditText().setText("0123456");
            // Set after the password field, since setting the password clears this field through
            // its watcher.
            mUserPasswordCheckMatch.getEditText().setText("0123456");

            // This path reads the MAIN phone without the null check that resumeRegister uses, and
            // it formats the number through PhoneTextWatcher.concatAllParts.
            mUserPhone.getEditText().setText(PhoneTextWatcher.concatAllParts(
                    mCustomer.getTelephones().getPhone(Phone.Type.MAIN).getPhoneString()));
        }
    }

    @Override
    public void onClick(View view) {
        // In this file only the change-password link registers this listener, so the click opens
        // the dialog with the stored customer and token.
        new ChangePasswordDialog(getActivity(), mCustomer, mToken).show();
    }

    protected void setInputTypes() {
        mUserEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUserPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mUserPasswordCheckMatch.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Edit mode here needs a customer with a non-null id, which is stricter than setEditMode's
        // own null check.
        if(mCustomer != null && mCustomer.getId() != null)
            setEditMode();
    }

}
