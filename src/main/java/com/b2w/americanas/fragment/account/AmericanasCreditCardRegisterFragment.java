/*
 * Supplies the Americanas layout for the credit card form and binds its views to the fields of
 * `CreditCardRegisterFragment`. `onCreateView` fills `mView`, and `initViews` reads the card
 * inputs and brand images from it afterwards.
 */
package com.b2w.americanas.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.b2w.americanas.R;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.fragment.account.CreditCardRegisterFragment;

public class AmericanasCreditCardRegisterFragment extends CreditCardRegisterFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // Stored in `mView` so that `initViews` can find the card views inside it.
        mView = inflater.inflate(R.layout.fragment_credit_card_register, container, false);
        return mView;
    }

    @Override
    protected void initViews() {
        // Binds the card number, holder name and expiry inputs, a progress bar, and six card brand
        // images that the inherited code can use for the detected card.
        mCreditCardNumber = (FloatLabelFormEditText) mView.findViewById(R.id.credit_card_number);
        mCardHolderName = (FloatLabelFormEditText) mView.findViewById(R.id.credit_card_holder_name);
        mCardExpiration = (FloatLabelFormEditText) mView.findViewById(R.id.credit_card_expiration_date);
        mCreditCardProgress = (ProgressBar) mView.findViewById(R.id.credit_card_progress);
        mVisa = (ImageView) mView.findViewById(R.id.visa_card);
        mAmex = (ImageView) mView.findViewById(R.id.amex_card);
        mMasterCard = (ImageView) mView.findViewById(R.id.master_card);
        mAura = (ImageView) mView.findViewById(R.id.aura_card);
        mHipercard = (ImageView) mView.findViewById(R.id.hiper_card);
        mDiners = (ImageView) mView.findViewById(R.id.diners_card);
    }

    @Override
    public int getAnalyticsKey() {
        // Returns the resource id of the analytics key for the credit card screen.
        return R.string.analytics_key_credit_card;
    }

}
