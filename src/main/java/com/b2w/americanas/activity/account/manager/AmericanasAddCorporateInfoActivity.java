/*
 * Corporate-info edit screen on the personal-info register base, with an Americanas corporate form
 * fragment in the content container. Cancel returns RESULT_CANCELED and closes. Save shows a
 * blocking progress dialog and asks the fragment to update; on success it hands the caller
 * RESULT_OK with the returned intent and then finishes.
 */
package com.b2w.americanas.activity.account.manager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasCorporateInfoRegisterFragment;
import com.b2w.droidwork.activity.account.PersonalInfoRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

public class AmericanasAddCorporateInfoActivity extends PersonalInfoRegisterActivity implements View.OnClickListener {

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
        return AmericanasCorporateInfoRegisterFragment.newInstance();
    }

    @Override
    protected int getContainerId() {
        return R.id.content_container;
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by comparing the view with the two stored buttons, so a click from any
        // other view does nothing.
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
        // ProgressDialog.show displays the dialog at once, and it stays up until the update stream
        // completes or fails.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.account_register_processing));
        // On error the trace is printed and the dialog dismissed, but no result is set and the
        // screen stays open so the user can try again.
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

                AmericanasAddCorporateInfoActivity.this.setResult(RESULT_OK, intent);
                AmericanasAddCorporateInfoActivity.this.finish();
            }
        });
    }

}
