/*
 * Personal-info edit screen on the personal-info register base, with an Americanas personal-info
 * form fragment in the content container. Both buttons use this activity as their click listener.
 * Cancel closes with RESULT_CANCELED. Save shows a progress dialog and asks the fragment to update
 * the data; when the fragment emits an intent, the screen closes with RESULT_OK carrying that
 * intent.
 */
package com.b2w.americanas.activity.account.manager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasPersonalInfoRegisterFragment;
import com.b2w.droidwork.activity.account.PersonalInfoRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

public class AmericanasAddPersonalInfoActivity extends PersonalInfoRegisterActivity implements View.OnClickListener {

    private Button mCancelBtn;
    private Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullsize_layout);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        mCancelBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        return AmericanasPersonalInfoRegisterFragment.newInstance();
    }

    @Override
    protected int getContainerId() {
        return R.id.content_container;
    }

    @Override
    public void onClick(View view) {
        // Matching uses the stored button references, so these fields must be assigned in onCreate
        // before any click arrives.
        if (view.equals(mSaveBtn)) {
            saveAction();
        } else if (view.equals(mCancelBtn)) {
            cancelAction();
        }
    }

    private void cancelAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void saveAction() {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.account_register_processing));
        // Failure prints the stack trace and reuses onCompleted to dismiss the dialog, so the
        // screen stays open without a result.
        mFragment.doUpdate(new Observer<Intent>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onCompleted();
            }

            @Override
            public void onNext(Intent intent) {
                AmericanasAddPersonalInfoActivity.this.setResult(RESULT_OK, intent);
                AmericanasAddPersonalInfoActivity.this.finish();
            }
        });
    }

}
