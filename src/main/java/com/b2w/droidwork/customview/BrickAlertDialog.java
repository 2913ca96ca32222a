/*
 * Shows a configuration-driven alert built from a Brick, with a title, a message and update and
 * dismiss buttons. The constructor must inflate the layout in init before setup fills the views
 * and wires the listeners. A blocker brick cannot be cancelled and hides the dismiss button,
 * leaving update as the only way out. Update opens a store page and then ends the process, while
 * dismiss closes the dialog and reports to an optional callback.
 */
package com.b2w.droidwork.customview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.R;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Brick;
import com.b2w.droidwork.model.config.Feature;

public class BrickAlertDialog extends AlertDialog {

    private TextView mTitle;

    private TextView mMessage;

    private TextView mUpdateButton;

    private TextView mDismissButton;

    private BrickAlertCallback mCallback;

    public BrickAlertDialog(Context context, Brick brick, BrickAlertCallback brickAlertCallback) {
        super(context);
        mCallback = brickAlertCallback;
        // Back presses and outside taps close the dialog only for non-blocker bricks.
        setCancelable(!brick.isBlocker());
        init();
        setup(brick);
    }

    private void setup(Brick brick) {
        mTitle.setText(brick.getTitle());
        mMessage.setText(brick.getDisplayText());
        if (brick.isBlocker()) {
            mDismissButton.setVisibility(View.GONE);
        }
        mUpdateButton.setOnClickListener(onUpdateButtonClicked());
        mDismissButton.setOnClickListener(onDismissButtonClicked());

    }

    private void init() {
        // Inflated with a null parent and attached through setView, which must happen before the
        // dialog is shown.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_brick, null);
        mTitle = (TextView) contentView.findViewById(R.id.alert_title);
        mMessage = (TextView) contentView.findViewById(R.id.alert_message);
        mUpdateButton = (TextView) contentView.findViewById(R.id.update_button);
        mDismissButton = (TextView) contentView.findViewById(R.id.dismiss_button);

        setView(contentView);
    }

    private View.OnClickListener onUpdateButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = getContext().getPackageName();
                Feature customerServiceFeature = B2WApplication.getFeatureByService("customer_support_service");
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(customerServiceFeature
                                    .getExtra("url_google_play_rate", "%s"), appName))));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the rate URL, the default URL template is tried instead;
                    // a failure there propagates out of onClick and System.exit is not reached.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(customerServiceFeature
                                    .getExtra("url_google_play_default", "%s"), appName))));
                }
                // Terminates the whole process after launching the store, so the dialog is never
                // dismissed normally.
                System.exit(0);
            }
        };
    }

    private View.OnClickListener onDismissButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback sees a closed dialog; a null
                // callback is allowed.
                BrickAlertDialog.this.dismiss();
                if (mCallback != null) {
                    mCallback.onBrickDismissed();
                }
            }
        };
    }

    public interface BrickAlertCallback {
        void onBrickDismissed();
    }
}
