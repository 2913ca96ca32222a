/*
 * Supplies the Americanas layout for the personal account form and binds its views to the
 * inherited fields of `PersonalInfoRegisterFragment`. `onCreateView` stores the layout in `mView`,
 * and `initViews` later reads the login, password, identity, contact and gender views from it.
 * `newInstance` gives a fragment with no arguments.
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
import com.b2w.droidwork.fragment.account.PersonalInfoRegisterFragment;

public class AmericanasPersonalInfoRegisterFragment extends PersonalInfoRegisterFragment {

    /**
     * Takes no arguments; all form state is handled by the inherited code.
     */
    public static AmericanasPersonalInfoRegisterFragment newInstance() {
        return new AmericanasPersonalInfoRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // `initViews` reads every field from this layout, so it must run after this method.
        mView = inflater.inflate(R.layout.fragment_personal_info_register, container, false);
        return mView;
    }

    @Override
    protected void initViews() {
        // The login field fills `mUserEmail`, and the password is bound with a confirmation field
        // plus a separate change-password link.
        mUserEmail = (FloatLabelFormEditText) mView.findViewById(R.id.user_login);
        mUserPassword = (FloatLabelFormEditText) mView.findViewById(R.id.user_password);
        mUserPasswordCheckMatch = (FloatLabelFormEditText) mView.findViewById(R.id.user_password_check_match);
        mUserPasswordChange = (TextView) mView.findViewById(R.id.user_password_change);
        mUserFullName = (FloatLabelFormEditText) mView.findViewById(R.id.user_full_name);
        mUserDocument = (FloatLabelFormEditText) mView.findViewById(R.id.user_document);
        mUserDateOfBirth = (FloatLabelFormEditText) mView.findViewById(R.id.user_birth_date);
        mUserPhone = (FloatLabelFormEditText) mView.findViewById(R.id.user_phone);
        mUserLoginValidateProgress = (ProgressBar) mView.findViewById(R.id.user_login_progress);
        // The gender choice is a group with male and female buttons, and the inherited code reads
        // these three fields.
        mUserGenderRadioGroup = (RadioGroup) mView.findViewById(R.id.user_gender);
        mGenderMale = (RadioButton) mView.findViewById(R.id.gender_male);
        mGenderFemale = (RadioButton) mView.findViewById(R.id.gender_female);

        // Runs only once every field has been assigned.
        setInputTypes();
    }

    @Override
    public int getAnalyticsKey() {
        // Shares its analytics key with the corporate form.
        return R.string.analytics_key_personal_info;
    }

}
