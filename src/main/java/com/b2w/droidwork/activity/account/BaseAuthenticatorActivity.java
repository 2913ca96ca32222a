/*
 * Runs a sign-in screen as an abstract activity that checks an email and password, calls the login
 * API and, on success, stores the account in AccountManager and returns a result bundle to the
 * AccountAuthenticatorResponse that launched it. The same layout also serves as a
 * password-recovery form: forgotPasswordClick hides fields and rebinds the main button, and
 * onKeyDown restores login mode when Back is pressed. A successful login also updates any existing
 * cart, registers the device for order tracking, saves SSO data, sends metrics and syncs
 * favorites. Subclasses supply the registration intent and the analytics screen key.
 */
package com.b2w.droidwork.activity.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.CrashlyticsUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.constant.Animation;
import com.b2w.droidwork.form.FloatLabelFormEditText;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.librato.Counters;
import com.b2w.droidwork.model.b2wapi.librato.Gauge;
import com.b2w.droidwork.model.b2wapi.librato.Librato;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AccountApiService;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CustomerApiService;
import com.b2w.droidwork.network.service.FavoriteProductService;
import com.b2w.droidwork.network.service.HermesApiService;
import com.b2w.droidwork.network.service.LibratoApiService;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class BaseAuthenticatorActivity extends BaseActionBarActivity {

    /**
     * Error code from a failed login response that makes submit switch the screen into
     * password-recovery mode with a captcha notice instead of the generic one.
     */
    public static final String CAPTCHA_REQUIRED_ERROR_CODE = "CAPTCHA_REQUIRED";
    /**
     * Label shown for bad credentials or an unknown recovery email, and hidden when the username
     * field is cleared.
     */
    protected TextView mAuthInvalidCredentials;

    protected String mAuthTokenType;
    protected TextView mLoginBtn;
    protected TextView mNewAccountTextView;
    protected TextView mForgotPassword;
    protected TextView mForgotPasswordDisclaimerTextView;
    protected Button mShowPasswordButton;
    protected FloatLabelFormEditText mUsernameFormEditText;
    protected FloatLabelFormEditText mPasswordFormEditText;
    private AnswersUtils mAnswers;

    /**
     * Read from the same intent extra as mAccountAuthenticatorResponse but not used by this class;
     * finish reports only through the private field.
     */
    protected AccountAuthenticatorResponse mAuthenticatorResponse;

    /**
     * Stays null until finishLogin succeeds; finish then sends it to the caller, or reports a
     * cancel if it is still null.
     */
    private Bundle mResultBundle = null;

    protected TextView mTitle;
    /**
     * Trimmed password captured in submit and read again in finishLogin to store it with the
     * account.
     */
    protected String mPassword;
    /**
     * Response from the AccountManager caller; set to null in finish after one result or error is
     * sent, so the caller is answered at most once.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

    protected ProgressDialog mProgressDialog;

    protected AccountApiService mAccountApiService;
    protected CustomerApiService mCustomerApiService;
    protected CartApiService mCartApiService;
    private FavoriteProductService mFavoriteProductService;
    protected LibratoApiService mLibratoApiService;

    protected AccountManager mAccountManager;

    /**
     * A success gauge is appended on every successful login and the whole list is sent each time.
     */
    protected List<Gauge> gauges = new ArrayList<>();
    protected List<Counters> counters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // change this to show the keyboard for the first field
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When the activity was started by an account authenticator, onRequestContinued tells the
        // waiting caller that the request is still in progress.
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        mAccountManager = AccountManager.get(getBaseContext());
        // Services are created before initViews and addListeners because the click handlers bound
        // there call them.
        mAccountApiService = new AccountApiService(this);
        mCustomerApiService = new CustomerApiService(this);
        mCartApiService = new CartApiService(this);
        mFavoriteProductService = new FavoriteProductService(this);
        mLibratoApiService = new LibratoApiService(this);

        initViews();
        addListeners();
        addValidators();
        mAnswers = new AnswersUtils();
        // Touching outside the dialog finishes the activity; with no result set, finish reports a
        // cancel to the caller.
        setFinishOnTouchOutside(true);
    }

    private void initViews() {
        // Transparent window background so only the dialog layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_authenticator"));

        mTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("already_registered"));
        mUsernameFormEditText = (FloatLabelFormEditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("user_login"));
        mPasswordFormEditText = (FloatLabelFormEditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("user_password"));
        mNewAccountTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("new_account"));
        mForgotPassword = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("forgot_password"));
        mForgotPasswordDisclaimerTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("forgot_password_disclaimer"));
        mLoginBtn = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("login_button"));
        mAuthInvalidCredentials = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("auth_invalid_credentials"));
        mShowPasswordButton = (Button) findViewById(mIdentifierUtils.getItemIdByIdentifier("show_pwd_button"));

        initShowPasswordButton();

        // The password input type installs a PasswordTransformationMethod, so the text starts
        // hidden and the show-password toggle begins from that state.
        mPasswordFormEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Resets the font, because a password input type otherwise switches the field to a
        // monospace typeface.
        mPasswordFormEditText.getEditText().setTypeface(Typeface.DEFAULT);
        findViewById(mIdentifierUtils.getItemIdByIdentifier("authenticator_dialog")).setPadding(0, 0, 0, 0);
        mAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        AnalyticsHelper.getInstance(this).trackScreen(getString(getAnalyticsKey()));
    }

    /**
     * The toggle is optional in the layout. Each click checks the current transformation method:
     * null means the text is visible, so it masks it again. Otherwise it reveals the text. The
     * icon is swapped to match the new state.
     */
    private void initShowPasswordButton() {
        if (mShowPasswordButton != null) {
            mShowPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPasswordFormEditText.getEditText().getTransformationMethod() == null) {
                        mPasswordFormEditText.getEditText().setTransformationMethod(new PasswordTransformationMethod());
                        mShowPasswordButton.setBackgroundResource(R.drawable.ic_visibility_black_24dp);
                    } else {
                        mPasswordFormEditText.getEditText().setTransformationMethod(null);
                        mShowPasswordButton.setBackgroundResource(R.drawable.ic_visibility_off_black_24dp);
                    }
                }
            });
        }
    }

    private void addListeners() {
        mLoginBtn.setOnClickListener(loginButtonClick());
        mNewAccountTextView.setOnClickListener(newAccountButtonClick());
        mForgotPassword.setOnClickListener(forgotPasswordClick());
        // Turns off keyboard suggestions for the email field; this overwrites any input type set
        // by the layout.
        mUsernameFormEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private void addValidators() {
        // The username is valid only if its trimmed text matches the platform email pattern. Both
        // login and recovery submission depend on this check.
        mUsernameFormEditText.getEditText().addValidator(new Validator(mIdentifierUtils.getStringByIdentifier("account_register_invalid_email")) {
            @Override
            public boolean isValid(EditText editText) {
                return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
            }
        });

        // Validates as the user types, but only after typing pauses for Animation.LOGIN_VALIDATION
        // milliseconds. Results are handled on the main thread because they touch views. Blank
        // text does not show an error; it only hides the invalid-credentials label.
        RxTextView.textChanges(mUsernameFormEditText.getEditText())
                .debounce(Animation.LOGIN_VALIDATION, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        if (StringUtils.isBlank(charSequence)) {
                            mAuthInvalidCredentials.setVisibility(View.GONE);
                        } else {
                            mUsernameFormEditText.getEditText().testValidity();
                        }
                    }
                });

    }

    /**
     * Switches the shared layout into recovery mode. It hides the password, new-account and toggle
     * views and shows the disclaimer, then retitles and rebinds the main button. The password
     * field being GONE is the signal onKeyDown uses to restore login mode. submit also triggers
     * this through performClick when a captcha is required.
     */
    protected View.OnClickListener forgotPasswordClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mForgotPassword.setVisibility(View.INVISIBLE);
                mPasswordFormEditText.setVisibility(View.GONE);
                mNewAccountTextView.setVisibility(View.GONE);
                if (mShowPasswordButton != null) {
                    mShowPasswordButton.setVisibility(View.GONE);
                }
                mForgotPasswordDisclaimerTextView.setVisibility(View.VISIBLE);

                mLoginBtn.setText(mIdentifierUtils.getStringByIdentifier("auth_form_retrieve_pwd_button"));
                mTitle.setText(mIdentifierUtils.getStringByIdentifier("activity_forgot_password_title"));
                forgotPasswordSubmitClick();

            }
        };
    }

    /**
     * Rebinds the main button so it requests a password-reset email for the trimmed username. The
     * request is sent only if the text is non-blank and passes the email validator; otherwise an
     * error is set on the field.
     */
    private void forgotPasswordSubmitClick() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotBlank(mUsernameFormEditText.getText()) && mUsernameFormEditText.getEditText().testValidity()) {
                    mProgressDialog = ProgressDialog.show(BaseAuthenticatorActivity.this, null,
                            mIdentifierUtils.getStringByIdentifier("account_register_processing"));

                    // Tied to the activity lifecycle, so the subscription is dropped if the
                    // activity is destroyed before the reply arrives.
                    mAccountApiService.retrievePassword(mUsernameFormEditText.getText().trim())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(BaseAuthenticatorActivity.this.<BaseApiResponse>bindToLifecycle())
                            .subscribe(
                                    new Action1<BaseApiResponse>() {
                                        @Override
                                        public void call(BaseApiResponse response) {
                                            // An error reply leaves the form as it is, so the user
                                            // can correct the email and submit again.
                                            if (response.hasErrors()) {
                                                mAuthInvalidCredentials.setText(mIdentifierUtils.getStringByIdentifier("auth_invalid_email"));
                                                mAuthInvalidCredentials.setVisibility(View.VISIBLE);
                                            } else {
                                                mUsernameFormEditText.setVisibility(View.GONE);
                                                mAuthInvalidCredentials.setVisibility(View.GONE);
                                                mTitle.setText(mIdentifierUtils.getStringByIdentifier("forgot_password_title"));
                                                // The confirmation text is formatted with the email
                                                // the user entered, which stays in the field even
                                                // though the field is now hidden.
                                                mForgotPasswordDisclaimerTextView.setText(mIdentifierUtils.
                                                        getStringByIdentifier("activity_authenticator_password_sent",
                                                                mUsernameFormEditText.getEditText().getText()));
                                                mLoginBtn.setText(mIdentifierUtils.getStringByIdentifier("authenticator_ok"));

                                                // After a successful request, the button becomes OK
                                                // and closes the screen. With no result set, finish
                                                // reports a cancel to any authenticator caller.
                                                forgotPasswordDone();
                                            }
                                        }
                                    },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            mProgressDialog.dismiss();
                                        }
                                    },
                                    new Action0() {
                                        @Override
                                        public void call() {
                                            // The dialog is dismissed on completion, after either
                                            // an error or a success reply, and also in the error
                                            // callback.
                                            mProgressDialog.dismiss();
                                        }
                                    });
                } else {
                    mUsernameFormEditText.getEditText().setError(mIdentifierUtils.getStringByIdentifier("account_register_invalid_email"));
                }
            }
        });
    }

    private void forgotPasswordDone() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends a customer.load counter, then opens the subclass's registration screen. It copies this
     * activity's extras, such as the account type, onto that screen's intent. The result returns
     * to onActivityResult under REGISTER_PERSONAL_INFO_REQUEST_CODE.
     */
    private View.OnClickListener newAccountButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Counters> loadCounters = new ArrayList<>();
                loadCounters.add(new Counters("customer.load", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                mLibratoApiService.sendLibrato(new Librato(null, loadCounters));
                Intent i = getPersonalInfoRegisterActivityIntent();
                i.putExtras(getIntent().getExtras());
                startActivityForResult(i, BaseRegisterActivity.REGISTER_PERSONAL_INFO_REQUEST_CODE);
            }
        };
    }

    public abstract Intent getPersonalInfoRegisterActivityIntent();

    private View.OnClickListener loginButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login-mode handler; starts with an empty bundle that submit fills with the
                // account result. onKeyDown rebinds this handler when it leaves recovery mode.
                submit(new Bundle());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A completed registration returns the new customer. Its id and password are put into the
        // fields and submitted at once, so the new user is signed in automatically. Any other
        // result or request code cancels and closes this screen.
        if (requestCode == BaseRegisterActivity.REGISTER_PERSONAL_INFO_REQUEST_CODE && resultCode == RESULT_OK) {
            Customer customer = (Customer) data.getSerializableExtra("customer");
            mUsernameFormEditText.getEditText().setText(customer.getAccount().getId());
            mPasswordFormEditText.getEditText().setText(customer.getAccount().getPassword());
            submit(data.getExtras());
        } else {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Runs only when every field passes validation. On a reply it fills the given bundle and
     * always hands it to finishLogin. finishLogin either shows the credentials error (when ERR_MSG
     * is set) or stores the account and finishes. Favorites are synced after either outcome.
     */
    public void submit(final Bundle data) {
        if (allFieldsValid()) {
            final String userName = mUsernameFormEditText.getText().trim();
            mProgressDialog = ProgressDialog.show(BaseAuthenticatorActivity.this, null,
                    mIdentifierUtils.getStringByIdentifier("account_register_processing"));

            mPassword = mPasswordFormEditText.getText().trim();
            mAccountApiService.login(getString(R.string.login_screen_name), userName, mPassword)
                    .compose(BaseAuthenticatorActivity.this.<BaseApiResponse>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseApiResponse>() {
                                   @Override
                                   public void call(BaseApiResponse response) {
                                       if (!response.hasErrors()) {
                                           // The account name is the response id, and the account
                                           // type comes from the launching intent's ACCOUNT_TYPE
                                           // extra. finishLogin builds the Account from these two
                                           // values.
                                           data.putString(AccountManager.KEY_ACCOUNT_NAME, response.getId());
                                           data.putString(AccountManager.KEY_ACCOUNT_TYPE, getIntent().getStringExtra("ACCOUNT_TYPE"));
                                           data.putString(AccountManager.KEY_AUTHTOKEN, response.getToken());
                                           data.putString(AccountManager.KEY_USERDATA, response.getLink().getId());
                                           // The cart is linked to the customer only when one
                                           // already exists; the flag passed is false.
                                           if (B2WApplication.getCartManager().hasCart()) {
                                               updateCart(new CartRequest(new CartCustomer(response.getLink().getId(),
                                                       response.getToken(), false)));
                                           }
                                           registerDeviceCustomer(response.getLink().getId());
                                           B2WApplication.getSSOManager().saveUserInformation(
                                                   response.getId(),
                                                   response.getToken(),
                                                   response.getLink().getId());
                                           gauges.add(new Gauge("customer.register", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                                           mLibratoApiService.sendLibrato(new Librato(gauges, null));
                                           CrashlyticsUtils.logUserInfo(response.getId());
                                           mAnswers.logLogin(true);


                                       } else {
                                           // On a captcha error, performClick switches to recovery
                                           // mode first, then the disclaimer set there is replaced
                                           // with the captcha notice. Other errors only change the
                                           // disclaimer text, which is visible only in recovery
                                           // mode.
                                           if (CAPTCHA_REQUIRED_ERROR_CODE.equals(response.getErrorResponse().getErrorCode())) {
                                               mForgotPassword.performClick();
                                               mForgotPasswordDisclaimerTextView.setText(mIdentifierUtils.
                                                       getStringByIdentifier("activity_authenticator_captcha_required"));
                                           } else {
                                               mForgotPasswordDisclaimerTextView.setText(mIdentifierUtils.
                                                       getStringByIdentifier("activity_authenticator_forgot_password"));
                                           }
                                           mAnswers.logLogin(false);
                                           List<Gauge> errorGauges = new ArrayList<>();
                                           errorGauges.add(new Gauge("customer.register-error", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                                           mLibratoApiService.sendLibrato(new Librato(errorGauges, null));
                                           // A non-blank ERR_MSG is what tells finishLogin to show
                                           // the error and keep the screen open instead of
                                           // creating the account.
                                           data.putString("ERR_MSG", mIdentifierUtils.getStringByIdentifier("auth_invalid_credentials"));
                                       }
                                       Intent i = new Intent();
                                       i.putExtras(data);
                                       finishLogin(i);
                                       mFavoriteProductService.syncFavorites().subscribe(new Action1<Object>() {
                                           @Override
                                           public void call(Object o) {
                                           }
                                       }, new Action1<Throwable>() {
                                           @Override
                                           public void call(Throwable throwable) {
                                               throwable.printStackTrace();
                                           }
                                       });
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    mAnswers.logLogin(false);
                                    throwable.printStackTrace();
                                    if (mProgressDialog != null)
                                        mProgressDialog.dismiss();
                                }
                            });
        }
    }

    /**
     * Registers the device for order-tracking notifications for this customer. The result is only
     * logged, and the call is not tied to the activity lifecycle, so it can finish after the
     * screen closes.
     */
    private void registerDeviceCustomer(String customerId) {
        HermesApiService hermesApiService = new HermesApiService(BaseAuthenticatorActivity.this);
        hermesApiService.registerDevice(customerId,
                Arrays.asList(HermesRegisterRequest.OptIn.ORDER_TRACKING)).subscribe(new Action1<BaseApiResponse>() {
            @Override
            public void call(BaseApiResponse baseApiResponse) {
                Log.d("BaseAuthenticatorActivity", "Register Successful");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Returns false at the first field whose testValidity fails, so later fields are not tested
     * and show no error in that pass.
     */
    private Boolean allFieldsValid() {
        FormEditText[] allFields = {mUsernameFormEditText.getEditText(), mPasswordFormEditText.getEditText()};

        for (FormEditText field : allFields) {
            if (!field.testValidity())
                return false;
        }

        return true;
    }

    /**
     * On success it first tries addAccountExplicitly with the saved password. If that returns
     * false, for example because the account already exists, it stores the new token under
     * mAuthTokenType instead; otherwise it sets the password. The extras become the authenticator
     * result, which finish sends to the caller together with RESULT_OK.
     */
    private void finishLogin(Intent intent) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (intent.hasExtra("ERR_MSG") && StringUtils.isNotBlank(intent.getStringExtra("ERR_MSG"))) {
            mAuthInvalidCredentials.setText(mIdentifierUtils.getStringByIdentifier("auth_invalid_credentials"));
            mAuthInvalidCredentials.setVisibility(View.VISIBLE);
        } else {
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            boolean isNewAccount = mAccountManager.addAccountExplicitly(account, mPassword, null);

            if (!isNewAccount) {
                mAccountManager.setAuthToken(account, mAuthTokenType, authToken);
            } else {
                mAccountManager.setPassword(account, mPassword);
            }
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in recovery mode (password field GONE) restores every login-mode view, title,
        // button text and handler, and consumes the event. In login mode Back keeps its default
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPasswordFormEditText.getVisibility() == View.GONE) {
                mForgotPasswordDisclaimerTextView.setVisibility(View.GONE);
                mAuthInvalidCredentials.setVisibility(View.GONE);
                mUsernameFormEditText.setVisibility(View.VISIBLE);
                mPasswordFormEditText.setVisibility(View.VISIBLE);
                mForgotPassword.setVisibility(View.VISIBLE);
                mNewAccountTextView.setVisibility(View.VISIBLE);
                if (mShowPasswordButton != null) {
                    mShowPasswordButton.setVisibility(View.VISIBLE);
                }
                mTitle.setText(mIdentifierUtils.getStringByIdentifier("activity_authenticator_title"));
                mLoginBtn.setOnClickListener(loginButtonClick());
                mLoginBtn.setText(mIdentifierUtils.getStringByIdentifier("auth_form_submit_button"));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set the result that is to be sent as the result of the request that caused this
     * Activity to be launched. If result is null or this method is never called then
     * the request will be canceled.
     *
     * @param result this is returned as the result of the AbstractAccountAuthenticator request
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    /**
     * Sends the result or an AccountManager.ERROR_CODE_CANCELED error if a result isn't present.
     */
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected abstract int getAnalyticsKey();

}
