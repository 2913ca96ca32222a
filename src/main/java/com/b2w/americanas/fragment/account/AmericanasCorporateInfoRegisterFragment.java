/*
 * Supplies the Americanas layout for the company account form and binds its views to the inherited
 * fields of `CorporateInfoRegisterFragment`. `onCreateView` must fill `mView` before `initViews`
 * runs, because every lookup reads from it. `newInstance` is the factory for the fragment and
 * takes no arguments.
 */
package com.b2w.americanas.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.fragment.account.CorporateInfoRegisterFragment;

public class AmericanasCorporateInfoRegisterFragment extends CorporateInfoRegisterFragment {

    /**
     * Takes no arguments, so the fragment carries no bundle and all of its data comes from the
     * inherited form logic.
     */
    public static AmericanasCorporateInfoRegisterFragment newInstance() {
        return new AmericanasCorporateInfoRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // The layout kept in `mView` is the source for every `findViewById` call in `initViews`.
        mView = inflater.inflate(R.layout.fragment_coorporate_info_register, container, false);
        return mView;
    }

    @Override
    protected void initViews() {
        // The login field is bound to `mUserEmail`, so the login entered on this form is what the
        // inherited code treats as the email.
        mUserEmail = (FloatLabelFormEditText) mView.findViewById(R.id.user_login);
        mUserPassword = (FloatLabelFormEditText) mView.findViewById(R.id.user_password);
        mUserPasswordCheckMatch = (FloatLabelFormEditText) mView.findViewById(R.id.user_password_check_match);
        mUserPasswordChange = (TextView) mView.findViewById(R.id.user_password_change);
        mUserResponsible = (FloatLabelFormEditText) mView.findViewById(R.id.user_responsable);
        mUserDocument = (FloatLabelFormEditText) mView.findViewById(R.id.user_document);
        mUserSocialReason = (FloatLabelFormEditText) mView.findViewById(R.id.user_social_reason);
        mUserPhone = (FloatLabelFormEditText) mView.findViewById(R.id.user_phone);
        mUserStateInscription = (FloatLabelFormEditText) mView.findViewById(R.id.user_state_subscription);
        mUserLoginValidateProgress = (ProgressBar) mView.findViewById(R.id.user_login_progress);
        // Three radio buttons in `user_ie_recipient` choose between taxpayer, non-taxpayer and
        // tax-exempt status for the state registration.
        mUserIETaxPayer = (RadioButton) mView.findViewById(R.id.ie_tax_payer);
        mUserIENonTaxPayer = (RadioButton) mView.findViewById(R.id.ie_non_tax_payer);
        mUserIEExemptTaxPayer = (RadioButton) mView.findViewById(R.id.ie_exemp_from_taxes);
        mUserIERadioGroup = (RadioGroup) mView.findViewById(R.id.user_ie_recipient);
        // Called last, after all the fields above have been assigned.
        setInputTypes();
    }

    @Override
    public int getAnalyticsKey() {
        // Uses the same analytics key as the personal info form, so both forms report under one
        // screen name.
        return R.string.analytics_key_personal_info;
    }

}
