package com.b2w.americanas.activity.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasFindZipCodeFragment;
import com.b2w.droidwork.activity.account.FindZipCodeActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

/**
 * Extend this activity to configure the zip code lookup flow for
 * your site in a individual manner
 */
public class AmericanasFindZipCodeActivity extends FindZipCodeActivity {

    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasFindZipCodeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    // Use site specific fragment:
    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        // The fragment is placed in the container returned by getContainerId.
        return new AmericanasFindZipCodeFragment();
    }

    @Override
    protected int getContainerId() {
        return R.id.registerContainer;
    }


    // Use site specific layout:
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the same menu as the other register steps. This class does not override
        // onOptionsItemSelected, so item taps go to the inherited handler.
        getMenuInflater().inflate(R.menu.menu_account_register, menu);
        return true;
    }
}
