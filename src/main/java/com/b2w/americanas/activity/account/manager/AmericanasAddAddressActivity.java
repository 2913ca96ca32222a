/*
 * Address register screen that shows a full-size page with cancel, save and footer buttons, each
 * wired to a listener from the address register base. It returns an Americanas address form
 * fragment and the content container id for the base class. The footer button starts visible and
 * is hidden when dismissDeleteButton is called.
 */
package com.b2w.americanas.activity.account.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasAddressRegisterFragment;
import com.b2w.droidwork.activity.account.AddressRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

public class AmericanasAddAddressActivity extends AddressRegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, otherwise they find no
        // views and the listener calls that follow fail.
        setContentView(R.layout.activity_fullsize_layout);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mFooterBtn = (Button) findViewById(R.id.btn_footer);
        mCancelBtn.setOnClickListener(onCancelButtonClicked());
        mSaveBtn.setOnClickListener(onSaveButtonClicked());
        mFooterBtn.setOnClickListener(onFooterButtonClicked());
        mFooterBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissDeleteButton() {
        mFooterBtn.setVisibility(View.GONE);
    }

    @Override
    public Intent getFinishRegisterActivityIntent() {
        return null;
    }

    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        return new AmericanasAddressRegisterFragment();
    }

    @Override
    protected int getContainerId() {
        return R.id.content_container;
    }

}
