/*
 * Base screen for adding, editing or removing a customer address, and for creating a customer
 * account from address data. onCreate places the shared fragment mFragment into the layout
 * container. The click listeners hand work to that fragment's create, update or remove calls, each
 * with an Observer that dismisses a progress dialog and, when a result Intent arrives, returns it
 * as RESULT_OK and closes the screen. createAccount posts a customer to the API, then starts the
 * subclass's finish-register activity, and onActivityResult passes that activity's OK result back
 * to this screen's caller.
 */
package com.b2w.droidwork.activity.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.b2w.droidwork.R;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * This activity has the components like button save, remove or cancel the address.
 */
public abstract class AddressRegisterActivity extends BaseRegisterActivity {

    protected Button mFooterBtn;

    protected Button mSaveBtn;

    protected Button mCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // mFragment must already be set when this runs. replace() leaves only this fragment in the
        // container, and TRANSIT_NONE shows it without an animation.
        fm.beginTransaction().replace(getContainerId(), mFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }

    /**
     * The launching intent must carry extras. The mode depends only on whether the "address" key
     * is present, not on its value: with an "address" extra the save button updates, and without
     * one it adds.
     */
    protected View.OnClickListener onSaveButtonClicked() {
        if (getIntent().getExtras().containsKey("address"))
            return getEditClickListener();
        else
            return getAddClickListener();
    }

    private View.OnClickListener getAddClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts. onError calls onCompleted, so the
                // dialog is dismissed whether the call succeeds or fails.
                final ProgressDialog progressDialog = showDialog();

                progressDialog.show();

                mFragment.doCreate(new Observer<Intent>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onCompleted();
                    }

                    @Override
                    public void onNext(Intent response) {
                        // The fragment's Intent becomes this activity's result, so the caller
                        // receives the saved address data.
                        setResult(RESULT_OK, response);
                        finish();
                    }
                });
            }
        };
    }

    private View.OnClickListener getEditClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = showDialog();

                progressDialog.show();

                // This follows the same flow as the add listener, but calls doUpdate on the
                // existing address.
                mFragment.doUpdate(new Observer<Intent>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onCompleted();
                    }

                    @Override
                    public void onNext(Intent response) {
                        setResult(RESULT_OK, response);
                        finish();
                    }
                });
            }
        };
    }

    protected View.OnClickListener onFooterButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(AddressRegisterActivity.this);
                // The message text is looked up by identifier name, while the buttons below take
                // string resource ids from the same helper.
                alert.setMessage(mIdentifierUtils.getStringByIdentifier("my_account_confirm_remove_address"));
                alert.setPositiveButton(
                        mIdentifierUtils.getStringIdByIdentifier("my_account_confirm_remove_address_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button runs the removal. Its Observer
                                // dismisses the dialog on completion or error and finishes with
                                // RESULT_OK when a result arrives.
                                final ProgressDialog progressDialog = showDialog();

                                mFragment.doRemove(new Observer<Intent>() {
                                    @Override
                                    public void onCompleted() {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        onCompleted();
                                    }

                                    @Override
                                    public void onNext(Intent response) {
                                        setResult(RESULT_OK, response);
                                        finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(
                                mIdentifierUtils.getStringIdByIdentifier("my_account_confirm_remove_address_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Cancelling only closes the confirmation, and the address
                                        // is left as it was.
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        };
    }

    protected View.OnClickListener onCancelButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes with RESULT_CANCELED and no data Intent, so the caller can
                // tell nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the finish-register step is passed on to this screen's caller.
        // Any other request or result code leaves this screen open.
        if (requestCode == FINISH_REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    protected void createAccount(Intent intent) {
        final ProgressDialog progressDialog = showDialog();

        // The customer to create is read from the "customer" serializable extra of the Intent
        // passed in, and kept in mCustomer for the callbacks.
        mCustomer = (Customer) intent.getSerializableExtra("customer");

        // observeOn moves the callbacks to the main thread, because they touch dialogs and start
        // activities. bindToLifecycle ties the subscription to this activity's lifecycle.
        mCustomerApiService.createCustomer(mCustomer, true)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CreateCustomerResponse>bindToLifecycle())
                .subscribe(new Action1<CreateCustomerResponse>() {
                               @Override
                               public void call(CreateCustomerResponse createCustomerResponse) {
                                   // A response can arrive normally yet still report errors. Only
                                   // an error-free response counts as a successful sign-up.
                                   if (!createCustomerResponse.hasErrors()) {
                                       // The server-assigned id is stored on the customer before
                                       // it is passed on, so the next screen gets the complete
                                       // record.
                                       mCustomer.setId(createCustomerResponse.getId());

                                       Intent intent = getFinishRegisterActivityIntent();

                                       // The launching extras are reused, and the updated customer
                                       // and the new token are added under "customer" and "token"
                                       // for the finish-register activity.
                                       Bundle bundle = getIntent().getExtras();
                                       bundle.putSerializable("customer", mCustomer);
                                       bundle.putString("token", createCustomerResponse.getToken());
                                       intent.putExtras(bundle);
                                       startActivityForResult(intent, FINISH_REGISTER_REQUEST_CODE);
                                       mAnswers.logSignUp(true, getString(R.string.transaction_customer_address_activity));
                                   } else {
                                       // The server's error message is shown, and the progress
                                       // dialog is closed by the completion action.
                                       showAlert(createCustomerResponse.getErrorResponse().getMessage());
                                       mAnswers.logSignUp(false, getString(R.string.transaction_customer_address_activity));
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // A transport or parsing failure shows a generic message. The
                                   // dialog is dismissed here because in RxJava the completion
                                   // action does not run after an error.
                                   showAlert(mIdentifierUtils.getStringByIdentifier("account_register_create_error"));
                                   throwable.printStackTrace();
                                   progressDialog.dismiss();
                                   mAnswers.logSignUp(false, getString(R.string.transaction_customer_address_activity));
                               }
                           }, new Action0() {
                               @Override
                               public void call() {
                                   // The dialog is closed after the response has been handled,
                                   // whether it reported errors or not.
                                   progressDialog.dismiss();
                               }
                           }
                );
    }

    /**
     * Check if it is necessary to show the delete button.
     */
    public abstract void dismissDeleteButton();

    /**
     * Get the intent started once the customer account has been created.
     */
    public abstract Intent getFinishRegisterActivityIntent();
}
