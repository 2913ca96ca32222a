/*
 * Shows a customer's personal or corporate details and opens an edit screen on click. setData()
 * fills the same five TextViews from mCustomer, using person fields for a person and corporate
 * fields otherwise. reloadCustomer() fetches the customer on the io scheduler and delivers it on
 * the main thread to this view, which acts as its own Observer. onNext() then replaces mCustomer
 * and renders it again.
 */
package com.b2w.droidwork.customview.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.form.textwatcher.CPFTextWatcher;
import com.b2w.droidwork.form.textwatcher.PhoneTextWatcher;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.Phone;
import com.b2w.droidwork.network.service.CustomerApiService;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class MyAccountPersonalInfoView extends LinearLayout implements View.OnClickListener, Observer<Customer> {

    protected Customer mCustomer;
    protected TextView mName;
    protected TextView mCpf;
    protected TextView mBirthDate;
    protected TextView mEmail;
    protected TextView mPhone;
    protected CustomerApiService mCustomerApiService;
    protected String mToken;
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;

    /**
     * init() is called last, so subclasses can already use the customer, token, service and
     * identifier helper there.
     */
    public MyAccountPersonalInfoView(Context context, Customer customer, String token) {
        super(context);
        mCustomer = customer;
        mToken = token;
        mCustomerApiService = new CustomerApiService(context);
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(mContext);
        init();
    }

    protected abstract void init();

    /**
     * Requires mCustomer and the views bound by init(). For a corporate customer, the CPF field
     * shows the CNPJ and the birth-date field shows the responsible person's name.
     */
    protected void setData() {
        mEmail.setText(mCustomer.getAccount().getId());
        if (mCustomer.isPersonType()) {
            mName.setText(mCustomer.getType().getPersonType().getFullName());
            mCpf.setText(CPFTextWatcher.concatAllParts(mCustomer.getType().getPersonType().getCpf()));
            mBirthDate.setText(mCustomer.getType().getPersonType().getFormattedBirthday());
        } else {
            mName.setText(mCustomer.getType().getCorporateType().getCorporateName());
            mCpf.setText(mCustomer.getType().getCorporateType().getCnpj());
            mBirthDate.setText(mCustomer.getType().getCorporateType().getResponsibleName());
        }
        // Only the MAIN phone is shown, formatted through PhoneTextWatcher.
        mPhone.setText(PhoneTextWatcher.concatAllParts(mCustomer.getTelephones().getPhone(Phone.Type.MAIN).getPhoneString()));
    }

    @Override
    public void onClick(View v) {
        // The edit screen opens for a result only when the customer loaded with valid data;
        // otherwise a load-error toast appears.
        if (mCustomer != null && mCustomer.hasValidData()) {
            Intent intent = getAddInfoActivity(mCustomer.isPersonType());
            ((Activity) getContext()).startActivityForResult(intent, BaseRegisterActivity.ADD_PERSONAL_INFO_REQUEST_CODE);
        } else {
            Toast.makeText(mContext, mIdentifierUtils.getStringByIdentifier("customer_load_error"), Toast.LENGTH_LONG).show();
        }
    }

    protected abstract Intent getAddInfoActivity(Boolean isPersonType);

    /**
     * Uses mCustomer's id, so mCustomer must be non-null when this is called.
     */
    public void reloadCustomer() {
        mCustomerApiService.getCustomer(getContext().getString(R.string.my_account_screen_name), mCustomer.getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this);
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Errors are swallowed, and the view keeps its previous data.
     */
    @Override
    public void onError(Throwable e) {
        onCompleted();
    }

    @Override
    public void onNext(Customer customer) {
        // Each emitted customer replaces the field and redraws all the fields at once.
        mCustomer = customer;
        setData();
        onCompleted();
    }
}
