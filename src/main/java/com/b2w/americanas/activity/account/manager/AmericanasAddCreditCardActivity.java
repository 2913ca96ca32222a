/*
 * Credit-card register screen that puts an Americanas card form fragment in a full-size layout
 * with save and cancel buttons. Save shows a progress dialog and asks the fragment to register the
 * card. A successful response is tracked as a one-click activation and returned with RESULT_OK
 * before the screen closes. Cancel tracks a one-click cancellation and returns RESULT_CANCELED.
 */
package com.b2w.americanas.activity.account.manager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasCreditCardRegisterFragment;
import com.b2w.droidwork.activity.account.CreditCardRegisterActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

public class AmericanasAddCreditCardActivity extends CreditCardRegisterActivity {

    private Button mCancelBtn;
    private Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullsize_layout);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mCancelBtn.setOnClickListener(onCancelButtonClicked());
        mSaveBtn.setOnClickListener(onSaveButtonClicked());
    }

    private View.OnClickListener onSaveButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog dialog = ProgressDialog.show(AmericanasAddCreditCardActivity.this, "", "Aguarde...");

                dialog.show();

                // The dialog is only dismissed from onCompleted, and onError routes there too. A
                // failed registration therefore closes the dialog but leaves the screen open, with
                // no result set and nothing logged.
                mFragment.doRegister(new Observer<Intent>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCompleted();
                    }

                    @Override
                    public void onNext(Intent response) {
                        //track one-click on
                        AnalyticsHelper.getInstance(getApplicationContext())
                                .trackAction(getString(R.string.analytics_key_action_one_click_activated));

                        // The intent emitted by the fragment becomes the result data for the
                        // caller.
                        setResult(RESULT_OK, response);
                        finish();
                    }
                });
            }
        };
    }

    private View.OnClickListener onCancelButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //track one-click off
                AnalyticsHelper.getInstance(getApplicationContext())
                        .trackAction(getString(R.string.analytics_key_action_one_click_cancelled));

                // The cancellation is tracked before the result is set, so every cancel press is
                // counted even though nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        return new AmericanasCreditCardRegisterFragment();
    }

    @Override
    protected int getContainerId() {
        return R.id.content_container;
    }
}
