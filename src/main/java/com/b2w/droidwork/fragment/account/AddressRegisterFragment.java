/*
 * Provides a form for entering a postal address, used both during customer sign-up and to create,
 * edit or delete a saved address. The customer and an optional existing address come from the
 * activity's intent; with no address, the activity's delete button is dismissed. Typing a zip code
 * runs a formatting watcher, a validating watcher that triggers an address lookup, and a watcher
 * that clears and disables the dependent fields on every zip change. The lookup's first result
 * fills street, neighborhood and city/state and enables the fields the user must complete. A
 * search screen supplied by the subclass can return the same details. createAddress builds the
 * model from the fields. doRegister, doCreate, doUpdate and doRemove send it to the APIs and
 * report the outcome to the caller's Observer<Intent>.
 */
package com.b2w.droidwork.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.account.AddressRegisterActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.form.textwatcher.ZipCodeTextWatcher;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class AddressRegisterFragment extends BaseRegisterFragment {

    /**
     * Request code for the address search screen, matched again in onActivityResult.
     */
    public static final int FIND_ADDRESS_REQUEST = 1;

    protected FloatLabelFormEditText mUserAddress;
    protected FloatLabelFormEditText mUserZipCode;
    protected FloatLabelFormEditText mUserAddressNumber;
    protected FloatLabelFormEditText mUserAddressExtra;
    protected FloatLabelFormEditText mUserAddressNeighborhood;
    protected FloatLabelFormEditText mUserAddressCityState;
    protected FloatLabelFormEditText mUserAddressReference;
    protected TextView mFindZipTextView;
    protected ProgressBar mUserZipProgress;
    /**
     * Address being edited, read from the "address" intent extra. It is null when creating, and
     * doUpdate and doRemove both read its id.
     */
    protected Address mAddress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mCustomer = (Customer) this.getActivity().getIntent().getSerializableExtra("customer");
        mAddress = (Address) this.getActivity().getIntent().getSerializableExtra("address");
        // Customer token sent with the create, update and delete address calls.
        this.mToken = B2WApplication.getSSOManager().getCustomerToken();

        // Only the create case reaches this cast, which needs the host activity to be an
        // AddressRegisterActivity.
        if (mAddress == null) {
            ((AddressRegisterActivity)getActivity()).dismissDeleteButton();
        }
    }

    @Override
    protected void addConstraints() {
        // The raw zip text is capped at 9 characters, while the validator in addValidators
        // requires at least 8. Non-digits are stripped before the zip is sent anywhere.
        this.mUserZipCode.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Every dependent field starts disabled; a lookup or search result enables the ones the
        // user may edit.
        this.mUserAddress.getEditText().setEnabled(false);
        this.mUserAddressNumber.getEditText().setEnabled(false);
        this.mUserAddressExtra.getEditText().setEnabled(false);
        this.mUserAddressReference.getEditText().setEnabled(false);
        this.mUserAddressNeighborhood.getEditText().setEnabled(false);
        this.mUserAddressCityState.getEditText().setEnabled(false);
    }

    @Override
    protected void addTextWatchers() {
        // The clearing watcher reacts to every zip change. The lookup result is delivered later
        // through the main-thread scheduler, so the fields are cleared before the lookup fills
        // them.
        this.mUserZipCode.getEditText().addTextChangedListener(new ZipCodeTextWatcher(this.mUserZipCode.getEditText()));
        this.mUserZipCode.getEditText().addTextChangedListener(this.validateZipCodeTextWatcher(this.mUserZipCode.getEditText()));
        this.mUserZipCode.getEditText().addTextChangedListener(this.clearFormTextWatcher());

        // getFormFields leaves out mUserAddressExtra, so that field gets no validating watcher
        // here.
        for (FormEditText formEditText : this.getFormFields()) {
            formEditText.addTextChangedListener(this.validateTextWatcher(formEditText));
        }
    }

    @Override
    public Bundle getResumeData() {
        // The address is added to mCustomer so that the customer in the bundle carries it.
        // createAddress gives null when the customer or its type is missing.
        Address address = this.createAddress();
        this.mCustomer.addAddress(address);
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasResumeData", true);
        bundle.putSerializable("customer", this.mCustomer);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // put the info in the fields that has in the address object
        if (mAddress != null) {
            // Writing the zip fires the zip watchers, which empty the other fields and start a
            // lookup, so the saved values are written after it.
            this.mUserZipCode.getEditText().setText(mAddress.getZipCode());
            this.mUserAddress.getEditText().setText(mAddress.getAddress());
            this.mUserAddressNumber.getEditText().setText(mAddress.getNumber());
            this.mUserAddressExtra.getEditText().setText(mAddress.getAdditionalInfo());
            this.mUserAddressReference.getEditText().setText(mAddress.getReference());
            this.mUserAddressNeighborhood.getEditText().setText(mAddress.getNeighborhood());
            // City and state are shown joined in one field, e.g. "Campinas / SP".
            this.mUserAddressCityState.getEditText().setText(mAddress.getCity() + " / " + mAddress.getState());
        }

    }

    private TextWatcher clearFormTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each zip change, including one set from code, empties and disables the six
                // dependent fields: address, number, extra, reference, city/state and
                // neighborhood.
                AddressRegisterFragment.this.mUserAddress.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddressNumber.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddressExtra.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddressReference.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddressCityState.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setText(null);
                AddressRegisterFragment.this.mUserAddress.getEditText().setEnabled(false);
                AddressRegisterFragment.this.mUserAddressNumber.getEditText().setEnabled(false);
                AddressRegisterFragment.this.mUserAddressExtra.getEditText().setEnabled(false);
                AddressRegisterFragment.this.mUserAddressReference.getEditText().setEnabled(false);
                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setEnabled(false);
                AddressRegisterFragment.this.mUserAddressCityState.getEditText().setEnabled(false);
            }
        };
    }

    private TextWatcher validateZipCodeTextWatcher(final FormEditText formEditText) {
        // The lookup runs only when the digits-only zip is not blank, and the progress bar stays
        // visible until the error or completion callback hides it.
        return this.validateTextWatcher(formEditText, new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotBlank(AddressRegisterFragment.this.getFormattedZipCode())) {
                    AddressRegisterFragment.this.mUserZipProgress.setVisibility(View.VISIBLE);
                    AddressRegisterFragment.this.mAddressApiService.getAddressByZip(AddressRegisterFragment.this.getFormattedZipCode())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(AddressRegisterFragment.this.<AddressListResponse>bindToLifecycle())
                            .subscribe(
                                    new Action1<AddressListResponse>() {
                                        @Override
                                        public void call(AddressListResponse response) {
                                            // A failed or empty lookup leaves the fields cleared.
                                            // A 500 status shows a dialog and empties the zip; any
                                            // other case puts an inline error with an icon on the
                                            // zip field.
                                            if (response.hasErrors() || response.getAddressList().isEmpty()) {
                                                if (response.getErrorResponse().getHttpStatusCode() == 500) {
                                                    AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_zip_code_error"));
                                                    AddressRegisterFragment.this.mUserZipCode.getEditText().setText(null);
                                                } else {
                                                    AddressRegisterFragment.this.mUserZipCode.getEditText().setError(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_invalid_zip_code", AddressRegisterFragment.this.getErrorIcon()));
                                                }
                                                return;
                                            }

                                            // Only the first address in the response is used.
                                            Address mainAddress = response.getAddressList().get(0);

                                            // A blank street, or one that arrives as the text
                                            // "null", is left empty and enabled so the user can
                                            // type it. A real value is filled in and the field
                                            // stays disabled.
                                            if (StringUtils.isBlank(mainAddress.getAddress()) || "null".equals(mainAddress.getAddress())) {
                                                AddressRegisterFragment.this.mUserAddress.getEditText().setEnabled(true);
                                            } else {
                                                AddressRegisterFragment.this.mUserAddress.getEditText().setText(mainAddress.getAddress());
                                            }
                                            if (StringUtils.isBlank(mainAddress.getNeighborhood()) || "null".equals(mainAddress.getNeighborhood())) {
                                                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setEnabled(true);
                                            } else {
                                                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setText(mainAddress.getNeighborhood());

                                            }
                                            // City/state is always filled from the result and
                                            // stays disabled, while number, extra and reference
                                            // become editable.
                                            AddressRegisterFragment.this.mUserAddressCityState.getEditText().setText(mainAddress.getCity() + " / " + mainAddress.getState());
                                            AddressRegisterFragment.this.mUserAddressNumber.getEditText().setEnabled(true);
                                            AddressRegisterFragment.this.mUserAddressExtra.getEditText().setEnabled(true);
                                            AddressRegisterFragment.this.mUserAddressReference.getEditText().setEnabled(true);
                                        }
                                    },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable error) {
                                            // On failure the lookup only logs and hides the
                                            // progress bar; the dependent fields stay cleared and
                                            // disabled.
                                            Log.e(TAG, error.toString());
                                            AddressRegisterFragment.this.mUserZipProgress.setVisibility(View.GONE);
                                        }
                                    },
                                    new Action0() {
                                        @Override
                                        public void call() {
                                            AddressRegisterFragment.this.mUserZipProgress.setVisibility(View.GONE);
                                        }
                                    }
                            );

                }
            }
        });

    }

    @Override
    protected void addValidators() {
        // The zip must have at least 8 characters to pass validation.
        this.mUserZipCode.getEditText().addValidator(this.minLengthInputValidator("account_register_invalid_zip_code", 8));
    }

    @Override
    protected void addListeners() {
        this.mFindZipTextView.setOnClickListener(this.findZipClick());
    }

    private View.OnClickListener findZipClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = AddressRegisterFragment.this.getAddressSearchIntent();
                AddressRegisterFragment.this.startActivityForResult(searchIntent, AddressRegisterFragment.FIND_ADDRESS_REQUEST);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AddressRegisterFragment.FIND_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            // The search screen returns its result as extras under addressKey, neighborhoodKey,
            // cityKey, stateKey and zipCodeKey.
            Bundle addressInfo = data.getExtras();

            // The same rule as the lookup applies: blank or "null" text enables the field for
            // manual entry instead of filling it.
            if (StringUtils.isNotBlank(addressInfo.getString("addressKey")) && !"null".equals(addressInfo.getString("addressKey"))) {
                AddressRegisterFragment.this.mUserAddress.getEditText().setText(addressInfo.getString("addressKey"));
            } else {
                AddressRegisterFragment.this.mUserAddress.getEditText().setEnabled(true);
            }

            if (StringUtils.isNotBlank(addressInfo.getString("neighborhoodKey")) && !"null".equals(addressInfo.getString("neighborhoodKey"))) {
                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setText(addressInfo.getString("neighborhoodKey"));
            } else {
                AddressRegisterFragment.this.mUserAddressNeighborhood.getEditText().setEnabled(true);
            }

            AddressRegisterFragment.this.mUserAddressCityState.getEditText().setText(addressInfo.getString("cityKey") + " / " + addressInfo.getString("stateKey"));
            // Writing the zip last runs the zip watchers registered in addTextWatchers, including
            // the lookup.
            AddressRegisterFragment.this.mUserZipCode.getEditText().setText(addressInfo.getString("zipCodeKey"));
        }
    }

    @Override
    protected FormEditText[] getFormFields() {
        // mUserAddressExtra is not part of this set.
        return new FormEditText[]{
                this.mUserZipCode.getEditText(),
                this.mUserAddress.getEditText(),
                this.mUserAddressNumber.getEditText(),
                this.mUserAddressReference.getEditText(),
                this.mUserAddressNeighborhood.getEditText(),
                this.mUserAddressCityState.getEditText()
        };
    }

    private String getFormattedZipCode() {
        // Removes every non-digit character, e.g. "12345-678" becomes "12345678".
        return AddressRegisterFragment.this.mUserZipCode.getText().replaceAll("[^\\d]", "");
    }

    @Override
    protected void resumeRegister() {

        // Re-reads the customer from the intent, replacing whatever mCustomer held.
        this.mCustomer = (Customer) this.getActivity().getIntent().getSerializableExtra("customer");

        Address main = this.mCustomer.getAddress();

        if (main != null) {
            // The zip goes first, as changing it clears the other fields.
            this.mUserZipCode.getEditText().setText(main.getZipCode());
            this.mUserAddress.getEditText().setText(main.getAddress());
            this.mUserAddressReference.getEditText().setText(main.getReference());
            this.mUserAddressNumber.getEditText().setText(main.getNumber());
            this.mUserAddressExtra.getEditText().setText(main.getAdditionalInfo());
            this.mUserAddressNeighborhood.getEditText().setText(main.getNeighborhood());
            // City/state is written only when both parts are non-blank, so a lone " / " never
            // appears.
            if (StringUtils.isNotBlank(main.getCity()) && StringUtils.isNotBlank(main.getState())) {
                this.mUserAddressCityState.getEditText().setText(main.getCity() + " / " + main.getState());
            }
        }
    }

    private Address createAddress() {
        // Stays null when there is no customer or no customer type.
        Address model = null;

        if (mCustomer != null && mCustomer.getType() != null) {
            String nickname;
            // A customer without a corporate type uses the person nickname; otherwise the
            // corporate responsible name is used.
            if (this.mCustomer.getType().getCorporateType() == null) {
                nickname = this.mCustomer.getType().getPersonType().getNickname();
            } else {
                nickname = this.mCustomer.getType().getCorporateType().getResponsibleName();
            }

            // City and state are passed as the single joined text from their field, and the zip is
            // passed digits only.
            model = new Address(nickname, this.mUserAddress.getText(), this.mUserAddressNumber.getText(), this.mUserAddressExtra.getText(), this.mUserAddressNeighborhood.getText(), this.mUserAddressReference.getText(), this.mUserAddressCityState.getText(), this.getFormattedZipCode());
        }

        return model;
    }

    @Override
    public void doRegister(final Observer<Intent> observer) {
        // With form errors, the observer only receives completion and never an intent.
        if (!hasFormErrors()) {
            Address address = this.createAddress();
            // The address is attached to the customer before the create call, so the customer is
            // created together with it.
            this.mCustomer.addAddress(address);

            this.mCustomerApiService.createCustomer(this.mCustomer, false)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<CreateCustomerResponse>() {
                                @Override
                                public void call(CreateCustomerResponse response) {
                                    if (!response.hasErrors()) {
                                        // The activity's own extras are reused, with "customer"
                                        // replaced by the updated object, and a successful sign-up
                                        // is logged.
                                        Bundle data = AddressRegisterFragment.this.getActivity().getIntent().getExtras();
                                        data.putSerializable("customer", mCustomer);
                                        Intent intent = new Intent();
                                        intent.putExtras(data);
                                        observer.onNext(intent);
                                        AddressRegisterFragment.this.mAnswers.logSignUp(true, getString(R.string.transaction_customer_address_fragment));
                                    } else {
                                        AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_address_info_error"));
                                        // Server-side validation errors show a dialog and mark the
                                        // fields; no intent is emitted.
                                        AddressRegisterFragment.this.setValidationErrors(response);
                                        AddressRegisterFragment.this.mAnswers.logSignUp(false, getString(R.string.transaction_customer_address_fragment));

                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    AddressRegisterFragment.this.mAnswers.logSignUp(false, getString(R.string.transaction_customer_address_fragment));
                                    AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_address_info_error"));
                                    Log.e(TAG, error.toString());
                                    // The caller gets onError followed by onCompleted.
                                    observer.onError(error);
                                    observer.onCompleted();
                                }
                            },
                            new Action0() {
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
            // On success, the first returned address's id is written as "addressId" into the
            // activity's own intent before that intent is emitted.
            this.mAddressApiService.createAddress(this.createAddress(), this.mCustomer.getId(), true, this.mToken, new Observer<AddressListResponse>() {
                @Override
                public void onCompleted() {
                    observer.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_address_info_error"));
                    Log.e(TAG, e.toString());
                    observer.onError(e);
                    // This calls the inner observer's onCompleted, so completion is also forwarded
                    // to the caller after an error.
                    onCompleted();
                }

                @Override
                public void onNext(AddressListResponse response) {
                    if (response.hasErrors()) {
                        AddressRegisterFragment.this.setValidationErrors(response);
                    } else {
                        Intent intent = AddressRegisterFragment.this.getActivity().getIntent();
                        intent.putExtra("addressId", response.getAddressList().get(0).getId());
                        observer.onNext(intent);
                    }
                }
            });
        } else {
            observer.onCompleted();
        }
    }

    @Override
    public void doUpdate(final Observer<Intent> observer) {

        if (!hasFormErrors()) {
            // Requires mAddress, i.e. a screen opened with an "address" extra; otherwise this
            // dereference fails.
            this.mAddressApiService.updateAddress(this.createAddress(), this.mCustomer.getId(), this.mAddress.getId(), true, this.mToken, new Observer<AddressListResponse>() {
                @Override
                public void onCompleted() {
                    observer.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_address_info_error"));
                    Log.e(TAG, e.toString());
                    observer.onError(e);
                    onCompleted();
                }

                @Override
                public void onNext(AddressListResponse response) {
                    if (response.hasErrors()) {
                        AddressRegisterFragment.this.setValidationErrors(response);
                    } else {
                        // The activity's intent is emitted unchanged on success.
                        observer.onNext(AddressRegisterFragment.this.getActivity().getIntent());
                    }
                }
            });
        } else {
            observer.onCompleted();
        }
    }

    @Override
    public void doRemove(final Observer<Intent> observer) {
        // No form check runs before a delete; only the customer and address ids and the token are
        // sent.
        this.mAddressApiService.deleteAddress(this.mCustomer.getId(), this.mAddress.getId(), this.mToken, new Observer<AddressListResponse>() {
            @Override
            public void onCompleted() {
                observer.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                AddressRegisterFragment.this.showDialog(AddressRegisterFragment.this.mIdentifierUtils.getStringByIdentifier("account_register_address_info_error"));
                Log.e(TAG, e.toString());
                observer.onError(e);
                onCompleted();
            }

            @Override
            public void onNext(AddressListResponse response) {
                if (response.hasErrors()) {
                    AddressRegisterFragment.this.setValidationErrors(response);
                } else {
                    observer.onNext(AddressRegisterFragment.this.getActivity().getIntent());
                }
            }
        });
    }

    /**
     * Subclasses supply the intent for the search screen. It is started with FIND_ADDRESS_REQUEST,
     * and its result is expected to carry the keys read in onActivityResult.
     */
    public abstract Intent getAddressSearchIntent();

}
