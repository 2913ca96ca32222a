package com.b2w.americanas.activity.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasAddressRegisterFragment;
import com.b2w.droidwork.activity.account.AddressRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

/**
 * Extend this activity to configure the address register flow for
 * your site in a individual manner
 */
public class AmericanasAddressRegisterActivity extends AddressRegisterActivity {

    /**
     * The personal info step uses this to open the address step.
     */
    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasAddressRegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        // The address step has no personal/corporate choice, so the selector in the shared layout
        // is hidden. The personal info step shows the same view.
        findViewById(R.id.person_type_selector).setVisibility(View.GONE);
    }


    @Override
    public void dismissDeleteButton() {
        // Aqui não tem o botão, então nada.
    }

    @Override
    public Intent getFinishRegisterActivityIntent() {
        return AmericanasFinishRegisterActivity.newActivity(this);
    }

    // Differents layout
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_register, menu);
        return true;
    }

    // Use site specific fragment:
    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        return new AmericanasAddressRegisterFragment();
    }

    @Override
    protected int getContainerId() {
        return R.id.registerContainer;
    }

    // Site specific calls: --------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            showLoading();
            // Hiding the done item blocks a second register call while one is pending.
            // onCompleted, and onError through it, shows the item again.
            item.setVisible(false);

            // Register and create the account once the result arrives:
            mFragment.doRegister(new Observer<Intent>() {

                // Setting the activity result:
                @Override
                public void onNext(Intent extra) {

                    // setResult only records the result. It reaches the caller when this activity
                    // finishes.
                    setResult(RESULT_OK, extra);
                    // Create the account:
                    createAccount(extra);
                }

                // On complete hide progress bar and enable button:
                @Override
                public void onCompleted() {
                    hideLoading();
                    item.setVisible(true);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // An error takes the same path as completion, so loading is cleared and the
                    // user can tap done again to retry.
                    onCompleted();
                }
            });

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
