/*
 * Shows a dialog where a signed-in customer enters the current password, a new one and its
 * confirmation, and then changes the password through AccountApiService. The constructor resolves
 * the layout and views by name through IdentifierUtils, and each password field gets masked input
 * with a live "n / 8" length counter. Live checks flag a new password equal to the current one and
 * a confirmation that differs from the new one. On save, the dialog checks the match again and
 * calls updatePassword with the stored token. After a successful change it logs in again with the
 * new password and writes the returned token and link id to the application's shared preferences.
 */
package com.b2w.droidwork.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dorbevia.materialfloatlabeledittext.MaterialFormFloatlabelEditText;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.account.UpdatePassword;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AccountApiService;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class ChangePasswordDialog extends AlertDialog {
    private AccountApiService mAccountApiService;

    private TextView mTitle;
    private MaterialFormFloatlabelEditText mCurrentPasswordForm, mNewPasswordForm, mConfirmNewPasswordForm;
    private EditText mCurrentPassword, mNewPassword, mConfirmNewPassword;
    private TextView mCancel, mSave;

    private IdentifierUtils mIdentifierUtils;

    private Customer mCustomer;
    /**
     * Token sent with the updatePassword request; mCustomer supplies the account id used by both
     * the update and the follow-up login.
     */
    private String mToken;

    public ChangePasswordDialog(Context context, Customer customer, String token) {
        super(context);

        mAccountApiService = new AccountApiService(context);
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        mCustomer = customer;
        mToken = token;

        // All views and listeners are wired here, before the caller can show the dialog.
        init();
    }

    private void init() {
        // ADJUST_RESIZE shrinks the dialog window while the soft keyboard is open instead of
        // letting the keyboard cover it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The layout and every view id are looked up by string name at run time, so renaming a
        // resource breaks the lookup rather than the build.
        View view = LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("view_change_password_dialog"), null);

        mTitle = (TextView) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("change_password_title"));
        mCurrentPasswordForm = (MaterialFormFloatlabelEditText) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("current_password"));
        mNewPasswordForm = (MaterialFormFloatlabelEditText) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("new_password"));
        mConfirmNewPasswordForm = (MaterialFormFloatlabelEditText) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("confirm_new_password"));

        mCurrentPassword = mCurrentPasswordForm.getEditText();
        mNewPassword = mNewPasswordForm.getEditText();
        mConfirmNewPassword = mConfirmNewPasswordForm.getEditText();

        mSave = (TextView) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("change_password_save"));
        mCancel = (TextView) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("change_password_cancel"));

        setPasswordFormProperties(mCurrentPasswordForm);
        setPasswordFormProperties(mNewPasswordForm);
        setPasswordFormProperties(mConfirmNewPasswordForm);

        // These checks subscribe to the same text fields after the counter subscription, and each
        // handler rewrites the same warning text and style on its form.
        newPasswordEqualsCurrent(mNewPasswordForm);
        passwordCheckMatch(mConfirmNewPasswordForm);

        mSave.setOnClickListener(onSaveClick());
        mCancel.setOnClickListener(onCancelClick());

        // setView attaches the inflated layout, so it must be called before the dialog is shown.
        setView(view);
    }

    private void setPasswordFormProperties(final MaterialFormFloatlabelEditText formEditText) {
        formEditText.showWarningOnRightSide(false);
        formEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        formEditText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

        // textChanges emits the current text as soon as it is subscribed, so every field starts
        // with "0 / 8". For example, typing 9 characters shows "9 / 8" styled as an error, and 8
        // or fewer show it as a plain warning.
        RxTextView.textChanges(formEditText.getEditText()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                formEditText.setWarningAsError(s.length() > 8);
                formEditText.setWarningText(s.length() + " / 8");
            }
        });
    }

    /**
     * The comparison runs only when the confirmation field changes, so later edits to the
     * new-password field are not rechecked here. That is why the save click compares the two
     * fields again.
     */
    private void passwordCheckMatch(final MaterialFormFloatlabelEditText formEditText) {
        RxTextView.textChanges(formEditText.getEditText()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                formEditText.setWarningText(mIdentifierUtils.getStringByIdentifier("account_register_password_mismatch"));
                // While the texts differ, the mismatch message shows; for example, "abc" against
                // "abcd" shows it. Once they are equal, the block below turns the warning back
                // into the non-error length counter on the right side.
                formEditText.showWarning(!s.toString().equals(mNewPassword.getText().toString()));

                if (s.toString().equals(mNewPassword.getText().toString())) {
                    formEditText.showWarningOnRightSide(true);
                    formEditText.setWarningAsError(false);
                    formEditText.setWarningText(s.length() + " / 8");
                }
            }
        });
    }

    private void newPasswordEqualsCurrent(final MaterialFormFloatlabelEditText formEditText) {
        RxTextView.textChanges(formEditText.getEditText()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence s) {
                // Mirrors passwordCheckMatch with the opposite test: the invalid-password warning
                // shows only while the new password equals the current one, and any other value
                // restores the counter.
                formEditText.setWarningText(mIdentifierUtils.getStringByIdentifier("account_register_invalid_password"));
                formEditText.showWarning(s.toString().equals(mCurrentPassword.getText().toString()));

                if (!s.toString().equals(mCurrentPassword.getText().toString())) {
                    formEditText.showWarningOnRightSide(true);
                    formEditText.setWarningAsError(false);
                    formEditText.setWarningText(s.length() + " / 8");
                }
            }
        });
    }


    private View.OnClickListener onCancelClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private View.OnClickListener onSaveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the check that actually gates the request; the live warnings alone do
                // not block saving.
                if (mNewPassword.getText().toString().equals(mConfirmNewPassword.getText().toString())) {
                    changePassword();
                } else {
                    Toast.makeText(getContext(), mIdentifierUtils.getStringIdByIdentifier("change_password_mismatch"), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Logs in with the account id and the new password to get a fresh token. It saves that token
     * under "authtoken" and the response link id under "userdata". commit writes them
     * synchronously before the callback returns.
     */
    private void updateToken() {

        mAccountApiService.login(getContext().getString(R.string.change_password_screen_name),
                mCustomer.getAccount().getId(), mNewPassword.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        if (!baseApiResponse.hasErrors()) {
                            SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
                            editor.putString("authtoken", baseApiResponse.getToken());
                            editor.putString("userdata", baseApiResponse.getLink().getId());
                            editor.commit();

                        } else {
                            Toast.makeText(getContext(), mIdentifierUtils.getStringByIdentifier("account_register_personal_info_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs when the login stream completes, whether or not the response
                        // carried errors; an onError path skips it.
                        dismiss();
                    }
                });
    }

    /**
     * Sends the current and new passwords together. On success it starts updateToken, shows the
     * success toast and dismisses right away, and the login callbacks still fire afterwards
     * because nothing unsubscribes them.
     */
    private void changePassword() {
        UpdatePassword updatePassword = new UpdatePassword(mCurrentPassword.getText().toString(), mNewPassword.getText().toString());

        mAccountApiService.updatePassword(updatePassword, mCustomer.getAccount().getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        if (baseApiResponse.hasErrors()) {
                            Toast.makeText(getContext(), mIdentifierUtils.getStringIdByIdentifier("change_password_failed"), Toast.LENGTH_SHORT).show();
                        } else {
                            updateToken();
                            Toast.makeText(getContext(), mIdentifierUtils.getStringIdByIdentifier("my_account_change_password_success_message"), Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network failures are only logged, so the dialog stays open with the
                        // entered values.
                        Log.e("CHANGE PSW", throwable.toString());
                    }
                });

    }

}
