/*
 * Personal-data section of the account screen. init inflates the name, email, mCpf, birth date and
 * phone fields, sets 8-unit top and bottom padding, and makes this view the click listener for the
 * edit and change-email/password buttons. Fields are filled at once only if the customer already
 * has an id. getAddInfoActivity picks the personal or corporate info screen and attaches customer
 * and token.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasAddCorporateInfoActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddPersonalInfoActivity;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.account.manager.MyAccountPersonalInfoView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

public class AmericanasMyAccountPersonalInfoView extends MyAccountPersonalInfoView {

    public AmericanasMyAccountPersonalInfoView(Context context, Customer customer, String token) {
        super(context, customer, token);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_account_personal_info, this, true);
        int padding = DimensionUtils.dimenInPixels(getContext(), 8);
        // Only the vertical padding is set; the left and right values from attributes or style are
        // kept.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        this.setOrientation(LinearLayout.VERTICAL);
        mName = (TextView) findViewById(R.id.my_account_personal_info_name);
        mEmail = (TextView) findViewById(R.id.my_account_email);
        mCpf = (TextView) findViewById(R.id.my_account_cpf);
        mBirthDate = (TextView) findViewById(R.id.my_account_born_date);
        mPhone = (TextView) findViewById(R.id.my_account_phone);
        // Both buttons send their clicks to this view's inherited onClick.
        findViewById(R.id.my_account_personal_info_edit).setOnClickListener(this);
        findViewById(R.id.my_account_change_email_password).setOnClickListener(this);
        // With a null id, setData is skipped and the fields keep their layout defaults; a null
        // mCustomer throws NullPointerException here.
        if (mCustomer.getId() != null) {
            setData();
        }
    }
    
    @Override
    protected Intent getAddInfoActivity(Boolean isPersonType) {
        Intent intent;
        // isPersonType is a boxed Boolean, so null throws NullPointerException on unboxing; true
        // opens the personal form and false the corporate one.
        if (isPersonType) {
            intent = new Intent(getContext(), AmericanasAddPersonalInfoActivity.class);
        } else {
            intent = new Intent(getContext(), AmericanasAddCorporateInfoActivity.class);
        }
        intent.putExtra("customer", mCustomer);
        intent.putExtra("token", mToken);
        return intent;
    }
}
