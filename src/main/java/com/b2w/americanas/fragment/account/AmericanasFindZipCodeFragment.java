/*
 * Builds the Americanas screen for looking up a zip code from a street and city, plugging its own
 * adapters and layout into `FindZipCodeFragment`. The two factory methods give the base class an
 * adapter for matched addresses and one for city autocomplete. `initViews` creates the city
 * adapter first and then binds the form, the progress bar and the result list. That binding relies
 * on `onCreateView` having filled `mView` beforehand.
 */
package com.b2w.americanas.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.AddressListAdapter;
import com.b2w.americanas.adapter.CitySuggestionsAdapter;
import com.b2w.droidwork.adapter.account.BaseCitySuggestionsAdapter;
import com.b2w.droidwork.adapter.base.BaseAddressListAdapter;
import com.b2w.droidwork.form.FloatLabelAutocompleteEditText;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.fragment.account.FindZipCodeFragment;
import com.b2w.droidwork.model.b2wapi.address.Address;

import java.util.List;

public class AmericanasFindZipCodeFragment extends FindZipCodeFragment {

    @Override
    public BaseAddressListAdapter getListAdapter(List<Address> addressList) {
        // The base class calls this with the list of addresses found, and the adapter shows them
        // in `mListResult`.
        return new AddressListAdapter(getActivity(), addressList);
    }

    @Override
    public BaseCitySuggestionsAdapter getCitySuggestionsAdapter() {
        // Each call builds a new adapter tied to the current activity.
        return new CitySuggestionsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // Kept in `mView` so that `initViews` can look up the form and result views.
        mView = inflater.inflate(R.layout.fragment_find_zip_code, container, false);

        return mView;
    }

    @Override
    protected void initViews() {
        // Created before the views are bound because it is attached to the city field a few lines
        // below.
        mCitySuggestionsAdapter = getCitySuggestionsAdapter();

        mUserAddress = (FloatLabelFormEditText) mView.findViewById(R.id.find_zip_address);
        mUserAddressCity = (FloatLabelAutocompleteEditText) mView.findViewById(R.id.find_zip_city);
        mFindZipProgressBar = (ProgressBar) mView.findViewById(R.id.find_zip_progress_bar);
        // Container that holds the search results; the address list itself is inside it.
        mResultView = mView.findViewById(R.id.find_zip_result);
        mListResult = (ListView) mView.findViewById(R.id.address_list);

        // The keyboard action moves focus from the street field to the city field, and the city
        // field's action is Search, which submits the query.
        mUserAddress.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mUserAddressCity.getEditText().setAdapter(mCitySuggestionsAdapter);
        mUserAddressCity.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    @Override
    public int getAnalyticsKey() {
        // Returns the resource id of the analytics key for the zip search screen.
        return R.string.analytics_key_zip_search;
    }

}
