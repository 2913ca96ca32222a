/*
 * Lets the user register personal or corporate details, then moves on to the address step. A
 * toolbar spinner picks which fragment fills the register container, and the navigation-listener
 * callback performs the same swap. The done action calls doRegister on whichever fragment
 * mFragment currently holds and hides itself while waiting. On success it passes the returned
 * extras to the address register activity, started for a result.
 */
package com.b2w.americanas.activity.account.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.account.AmericanasCorporateInfoRegisterFragment;
import com.b2w.americanas.fragment.account.AmericanasPersonalInfoRegisterFragment;
import com.b2w.droidwork.activity.account.PersonalInfoRegisterActivity;
import com.b2w.droidwork.fragment.account.BaseRegisterFragment;

import rx.Observer;

/**
 * Extend this activity to configure the personal info register flow for
 * your site in a individual manner
 */
public class AmericanasPersonalInfoRegisterActivity extends PersonalInfoRegisterActivity
        implements ActionBar.OnNavigationListener {

    public static Intent newActivity(Context context) {
        return new Intent(context, AmericanasPersonalInfoRegisterActivity.class);
    }

    /**
     * Position of the personal entry in the register type list; any other position selects the
     * corporate form.
     */
    public static final int POS_PERSONAL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        // Shown here so the user can pick the customer type; the address step hides this same
        // view.
        findViewById(R.id.person_type_selector).setVisibility(View.VISIBLE);
        mCustomerTypeSpinner = (Spinner)findViewById(R.id.spinner_toolbar);
        String[] dropdownValues = getResources().getStringArray(R.array.account_register_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_register_default,
                dropdownValues);
        adapter.setDropDownViewResource(R.layout.item_register);
        mCustomerTypeSpinner.setAdapter(adapter);
        // Each selection builds a new fragment and replaces the container's content, so values
        // typed into the previous form are not carried over.
        mCustomerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mFragment = AmericanasPersonalInfoRegisterFragment.newInstance();
                } else {
                    mFragment = AmericanasCorporateInfoRegisterFragment.newInstance();
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.registerContainer, mFragment).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_register, menu);
        return true;
    }

    // Use site specific fragment:
    @Override
    protected BaseRegisterFragment getRegisterFragment() {
        // Default fragment for the base class: the personal form, matching POS_PERSONAL.
        return AmericanasPersonalInfoRegisterFragment.newInstance();
    }

    @Override
    protected int getContainerId() {
        return R.id.registerContainer;
    }


    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // Mirrors the spinner listener: index 0 gives the personal fragment and any other index
        // the corporate one; returning true marks the event as handled.
        if (i == POS_PERSONAL) {
            mFragment = AmericanasPersonalInfoRegisterFragment.newInstance();
        } else {
            mFragment = AmericanasCorporateInfoRegisterFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.registerContainer, mFragment).commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            showLoading();
            // Hiding the item stops a second tap from starting another registration until
            // onCompleted shows it again.
            item.setVisible(false);

            // Register and move to the address activity once the result arrives:
            mFragment.doRegister(new Observer<Intent>() {

                @Override
                public void onNext(Intent intent) {
                    setResult(RESULT_OK, intent);
                    Intent addressIntent = AmericanasAddressRegisterActivity.newActivity(AmericanasPersonalInfoRegisterActivity.this);
                    // Copies the extras returned by the registration into the address intent, and
                    // the reply comes back tagged with REGISTER_ADDRESS_REQUEST_CODE.
                    addressIntent.putExtras(intent.getExtras());
                    startActivityForResult(addressIntent, REGISTER_ADDRESS_REQUEST_CODE);
                }

                @Override
                public void onCompleted() {
                    hideLoading();
                    item.setVisible(true);
                }

                @Override
                public void onError(Throwable e) {
                    // An error runs the same cleanup as completion, so the loading indicator is
                    // hidden and the done action shown again either way.
                    e.printStackTrace();
                    onCompleted();
                }
            });

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
