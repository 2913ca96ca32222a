/*
 * Collects a help message and an optional order id and sends them through AppFeedbackService,
 * keeping an unsent draft in shared preferences between visits. A text watcher keeps the order id
 * field starting with a prefix read from resources and moves focus to the message once the field
 * reaches the configured length. Drafts are saved in onStop and onDestroy and read back in onStart
 * and onResume. They are cleared only after a successful send, which also empties the form and
 * shows a dialog whose button closes the screen.
 */
package com.b2w.droidwork.activity.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AppFeedbackService;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EmailHelpActivity extends BaseActionBarActivity {

    private EditText mEmailBodyText;
    private EditText mOrderIdText;
    private FloatingActionButton mFloatingActionButton;

    private String mOrderIdPrefix;

    private AppFeedbackService mAppFeedbackService;

    private SharedPreferences mSharedPreferences;

    /**
     * Both collaborators are set up in the constructor, so they already exist when onCreate and
     * the lifecycle callbacks use them.
     */
    public EmailHelpActivity() {
        this.mAppFeedbackService = new AppFeedbackService(this);
        this.mSharedPreferences = B2WApplication.getSharedPreferences();
    }

    public static Intent newActivity(final Context context) {
        return new Intent(context, EmailHelpActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_help);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEmailBodyText = (EditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("email_body"));
        initOrderIdText();
        initFloatingActionButton();
        initToolbar();
    }

    private void initOrderIdText() {
        mOrderIdText = (EditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("order_id_edit"));
        mOrderIdPrefix = getResources().getString(mIdentifierUtils.getStringIdByIdentifier("order_id_prefix"));
        // onStart later overwrites this text with the saved draft; if that draft is empty, the
        // watcher below puts the prefix back.
        mOrderIdText.append(mOrderIdPrefix);
        mOrderIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable orderIdPlusLetter) {
                // Any edit that cuts into the prefix, such as a backspace just after it, resets
                // the field to the bare prefix with the cursor after it. That setText re-enters
                // this watcher, which then finds the prefix intact and stops.
                if (!orderIdPlusLetter.toString().startsWith(mOrderIdPrefix)) {
                    mOrderIdText.setText(mOrderIdPrefix);
                    mOrderIdText.setSelection(mOrderIdPrefix.length());
                } else if(mOrderIdText.getText().length() == getResources().getInteger(R.integer.order_id_length)) {
                    mEmailBodyText.requestFocus();
                }
            }
        });
    }

    private void initFloatingActionButton() {
        mFloatingActionButton = (FloatingActionButton) findViewById(mIdentifierUtils.getItemIdByIdentifier("fab"));
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(mIdentifierUtils.getColorByIdentifier("color_primary")));
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The draft is read here and again in onResume, so the fields show the stored text
        // whichever of the two callbacks runs.
        restoreDraftFromSharedPrefs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreDraftFromSharedPrefs();
        // Runs after the restore, so the cursor lands at the end of the restored text rather than
        // at its start.
        setCursorAtEndOrderIdText();
    }

    private void setCursorAtEndOrderIdText() {
        // A complete order id puts the cursor at the end of the message; otherwise it goes to the
        // end of the order id.
        if (mOrderIdText.getText().length() == getResources().getInteger(R.integer.order_id_length)) {
            mEmailBodyText.setSelection(mEmailBodyText.getText().length());
        } else {
            mOrderIdText.setSelection(mOrderIdText.getText().length());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on stop keeps whatever was typed, even unsent text, for the next visit.
        saveDraftOnSharedPrefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveDraftOnSharedPrefs();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating any items, so this screen shows no toolbar actions.
        return true;
    }

    public void sendFeedback() {
        if (isFormValid()) {
            hideKeyboard();
            // The button stays disabled while the request runs and is re-enabled in both the
            // success and failure callbacks, which blocks duplicate sends.
            mFloatingActionButton.setEnabled(false);

            String orderId = "";
            // If the trimmed field holds only the prefix, an empty order id is sent. For example,
            // a 3-character prefix with nothing typed gives length 3, which is not greater than 3,
            // so "" is sent; otherwise the trimmed text, prefix included, is sent.
            if (mOrderIdText.getText().toString().trim().length() > mOrderIdPrefix.length()) {
                orderId = mOrderIdText.getText().toString().trim();
            }

            // The request runs on the io scheduler, and both callbacks run on the main thread,
            // where they touch the views.
            mAppFeedbackService.sendFeedback(orderId, mEmailBodyText.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(BaseApiResponse baseApiResponse) {
                            showSuccessMessage();
                            cleanForm();
                            cleanDraftSharedPrefs();
                            mFloatingActionButton.setEnabled(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the form and the draft are left as they are, so the user
                            // can retry.
                            Toast.makeText(EmailHelpActivity.this, R.string.email_help_activity_toast_fail_to_send_form, Toast.LENGTH_LONG).show();
                            mFloatingActionButton.setEnabled(true);
                        }
                    });

        } else {
            // Only the message body is required; the order id is never validated.
            Toast.makeText(this, R.string.email_help_activity_field_required_message, Toast.LENGTH_LONG).show();
        }
    }

    private void showSuccessMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.email_help_activity_dialog_success_title));
        builder.setMessage(getString(R.string.email_help_activity_dialog_success_message));
        builder.setPositiveButton(getString(R.string.email_help_activity_dialog_success_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog closes the screen, and onStop then saves the now-emptied
                // fields.
                finish();
            }
        });
        builder.show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private boolean isFormValid() {
        // isNotBlank rejects null, empty and whitespace-only text, so a message of spaces counts
        // as missing.
        return StringUtils.isNotBlank(mEmailBodyText.getText());
    }

    private void cleanForm() {
        mEmailBodyText.setText("");
        // Emptying the order id fires the watcher, which puts the prefix back into the field.
        mOrderIdText.setText("");
    }

    private void cleanDraftSharedPrefs() {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("FEEDBACK_DRAFT_ORDER_ID");
        editor.remove("FEEDBACK_DRAFT_MESSAGE");
        // commit writes synchronously, so the draft is gone before the next restore reads it.
        editor.commit();
    }

    private void saveDraftOnSharedPrefs() {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("FEEDBACK_DRAFT_ORDER_ID", mOrderIdText.getText().toString());
        editor.putString("FEEDBACK_DRAFT_MESSAGE", mEmailBodyText.getText().toString());
        editor.commit();
    }

    private void restoreDraftFromSharedPrefs() {
        // Missing keys default to ""; an empty order id then becomes the bare prefix through the
        // watcher.
        mOrderIdText.setText(mSharedPreferences.getString("FEEDBACK_DRAFT_ORDER_ID", ""));
        mEmailBodyText.setText(mSharedPreferences.getString("FEEDBACK_DRAFT_MESSAGE", ""));
    }
}
