/*
 * Finds zip codes from a street address and a "city / state" entry, then returns the chosen
 * address to the calling activity. Typing in the city field filters a city suggestion adapter, and
 * the keyboard's search action starts the lookup. Results fill a list whose row clicks place the
 * address, neighborhood, zip code, city and state in the activity result and finish the activity.
 * Subclasses provide the suggestion adapter, the result list adapter and the views, and may
 * override getNoResultView to show an empty state.
 */
package com.b2w.droidwork.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.adapter.account.BaseCitySuggestionsAdapter;
import com.b2w.droidwork.adapter.base.BaseAddressListAdapter;
import com.b2w.droidwork.form.FloatLabelAutocompleteEditText;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class FindZipCodeFragment extends BaseRegisterFragment implements AdapterView.OnItemClickListener {

    protected FloatLabelFormEditText mUserAddress;
    protected FloatLabelAutocompleteEditText mUserAddressCity;
    protected BaseCitySuggestionsAdapter mCitySuggestionsAdapter;
    protected ListView mListResult;
    protected View mResultView;
    protected ProgressBar mFindZipProgressBar;

    public FindZipCodeFragment() {
    }

    public abstract BaseCitySuggestionsAdapter getCitySuggestionsAdapter();

    public abstract BaseAddressListAdapter getListAdapter(List<Address> addressList);

    @Override
    protected void addConstraints() {

    }

    @Override
    protected void addTextWatchers() {
        // The watcher sits on the city field, but the field passed for validation is the address
        // field.
        mUserAddressCity.getEditText().addTextChangedListener(cityTextWatcher(mUserAddress.getEditText()));
    }

    @Override
    protected void addValidators() {
    }

    @Override
    protected void addListeners() {
        mUserAddressCity.getEditText().setOnEditorActionListener(searchZipClick());
    }

    private TextWatcher cityTextWatcher(final FormEditText editText) {
        return validateTextWatcher(editText, new Runnable() {
            @Override
            public void run() {
                String cityText = mUserAddressCity.getText();
                // Suggestions are filtered only once the city text is non-blank and at least two
                // characters long.
                if (StringUtils.isNotBlank(cityText) && cityText.length() > 1) {
                    mCitySuggestionsAdapter.getFilter().filter(cityText);
                }
            }
        });
    }

    private TextView.OnEditorActionListener searchZipClick() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                // Only the search action is consumed (returning true). Other editor actions return
                // false, so the system handles them as usual.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mUserAddressCity.getWindowToken(), 0);
                    searchZip();
                    result = true;
                }
                return result;
            }
        };
    }

    protected void searchZip() {
        // hasFormErrors here reports an error only when both the address and city fields are
        // blank, so one filled field is enough to search.
        if (!hasFormErrors()) {
            mFindZipProgressBar.setVisibility(View.VISIBLE);
            mResultView.setVisibility(View.GONE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            String[] cityStateInfo = getCityStateInfo();
            // getCityStateInfo returns two elements for "City / ST" and also for text with no
            // slash. A slash without surrounding spaces, or several separators, gives a different
            // count and leads to the dialog.
            if (cityStateInfo.length == 2) {
                mAddressApiService.getZipCodeByAddress(mUserAddress.getText(), cityStateInfo[0], cityStateInfo[1])
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<AddressListResponse>() {
                            @Override
                            public void call(AddressListResponse addressListResponse) {
                                // An error response and an empty address list both lead to
                                // getNoResultView.
                                if (!addressListResponse.hasErrors() && !addressListResponse.getAddressList().isEmpty()) {
                                    mListResult.setAdapter(getListAdapter(addressListResponse.getAddressList()));
                                    mResultView.setVisibility(View.VISIBLE);
                                    mListResult.setOnItemClickListener(FindZipCodeFragment.this);
                                } else {
                                    getNoResultView();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, throwable.getMessage());
                                // The completion callback does not run after an error, so the
                                // progress bar is also hidden here.
                                mFindZipProgressBar.setVisibility(View.GONE);
                                getNoResultView();
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                mFindZipProgressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                showDialog(mIdentifierUtils.getStringByIdentifier("account_register_find_zip_no_field"));
            }
        }
    }

    /**
     * Does nothing by default; subclasses can override it to show an empty or failed search state.
     */
    protected void getNoResultView() {

    }

    @Override
    protected Boolean hasFormErrors() {
        return StringUtils.isBlank(mUserAddress.getText()) && StringUtils.isBlank(mUserAddressCity.getText());
    }

    @Override
    protected FormEditText[] getFormFields() {
        return new FormEditText[]{mUserAddress.getEditText()};
    }

    private String[] getCityStateInfo() {

        // Splits on " / " with the spaces, so "Springfield / IL" gives ["Springfield", "IL"]. Text
        // without "/" is sent as the city with an empty state.
        return (StringUtils.isNotBlank(mUserAddressCity.getText()) && mUserAddressCity.getText().contains("/")) ?
                mUserAddressCity.getText().
                        split(" / ") : new String[]{mUserAddressCity.getText(), ""};
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Address address = (Address) adapterView.getItemAtPosition(i);
        Bundle bundle = new Bundle();
        // These bundle keys are what the calling activity reads from the result intent.
        bundle.putString("addressKey", address.getAddress());
        bundle.putString("neighborhoodKey", address.getNeighborhood());
        bundle.putString("zipCodeKey", address.getZipCode());
        bundle.putString("cityKey", address.getCity());
        bundle.putString("stateKey", address.getState());

        Intent addressIntent = new Intent();
        addressIntent.putExtras(bundle);

        getActivity().setResult(Activity.RESULT_OK, addressIntent);
        getActivity().finish();
    }

    @Override
    protected void resumeRegister() {

    }

    @Override
    public Bundle getResumeData() {
        return null;
    }
}
