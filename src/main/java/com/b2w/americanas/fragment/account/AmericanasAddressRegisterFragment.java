/*
 * These classes are the Americanas address form for the shared address registration flow.
 * `onCreateView` inflates the layout into `mView`, and `initViews` then binds the inherited form
 * fields from it. Because `initViews` reads `mView`, it only works after the view has been
 * created.
 */
package com.b2w.americanas.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.register.AmericanasFindZipCodeActivity;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.fragment.account.AddressRegisterFragment;

public class AmericanasAddressRegisterFragment extends AddressRegisterFragment {
    @Override
    public Intent getAddressSearchIntent() {
        // The zip-code search button opens the Americanas zip finder screen.
        return AmericanasFindZipCodeActivity.newActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // The inflated layout is stored in `mView` because `initViews` looks up every field from
        // it.
        mView = inflater.inflate(R.layout.fragment_address_register, container, false);
        return mView;
    }

    @Override
    protected void initViews() {
        // Each id must exist in `fragment_address_register` with the cast type, or the lookup
        // fails. Fields include the zip code, street, number, reference, extra line, neighborhood
        // and city/state, together with the zip lookup progress bar and the find-zip link.
        mUserZipCode = (FloatLabelFormEditText) mView.findViewById(R.id.user_zip_code);
        mUserAddress = (FloatLabelFormEditText) mView.findViewById(R.id.user_address);
        mUserAddressNumber = (FloatLabelFormEditText) mView.findViewById(R.id.user_address_number);
        mUserAddressReference = (FloatLabelFormEditText) mView.findViewById(R.id.user_address_reference);
        mUserAddressExtra = (FloatLabelFormEditText) mView.findViewById(R.id.user_address_extra);
        mUserAddressNeighborhood = (FloatLabelFormEditText) mView.findViewById(R.id.user_address_neighborhood);
        mUserAddressCityState = (FloatLabelFormEditText) mView.findViewById(R.id.user_address_city_state);
        mUserZipProgress = (ProgressBar) mView.findViewById(R.id.user_zip_progress);
        mFindZipTextView = (TextView) mView.findViewById(R.id.user_find_zip_code);
    }

    @Override
    public int getAnalyticsKey() {
        // Returns a string resource id, not the text itself, which the base class uses as the
        // analytics screen key.
        return R.string.analytics_key_address;
    }

}
