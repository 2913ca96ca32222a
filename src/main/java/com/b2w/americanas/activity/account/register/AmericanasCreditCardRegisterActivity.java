package com.b2w.americanas.activity.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasCreditCardRegisterFragment;
import com.b2w.droidwork.activity.account.CreditCardRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

/**
 * Extend this activity to configure the credit card register flow for
 * your site in a individual manner
 */
public class AmericanasCreditCardRegisterActivity extends CreditCardRegisterActivity {

    /**
     * The finish register screen uses this for its credit card option.
     */
    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasCreditCardRegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
    }

    // Use site specific fragment:
    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        return new AmericanasCreditCardRegisterFragment();
    }

    @Override
    protected int getContainerId() {
        return R.id.registerContainer;
    }


    // Use site specific layout:
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            showLoading();
            // The item is hidden while the request runs to prevent double submission. Both
            // onCompleted and onError restore it.
            item.setVisible(false);

            // Register and finish the activity once the result arrives:
            mFragment.doRegister(new Observer<Intent>() {

                // Setting the activity result:
                @Override
                public void onNext(Intent extra) {
                    setResult(RESULT_OK, extra);
                    // Finishing delivers the RESULT_OK set just above to the activity that
                    // launched this one.
                    finish();
                }

                // On complete hide progress bar and enable button:
                @Override
                public void onCompleted() {
                    hideLoading();
                    item.setVisible(true);
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike the other steps, the error is not printed. It only clears the loading
                    // state so the user can retry.
                    onCompleted();
                }
            });
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
