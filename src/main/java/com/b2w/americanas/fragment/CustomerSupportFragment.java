/*
 * Builds the about screen in code rather than from a layout: a vertical column, centred
 * horizontally, with the app name, a version line and a rate button. The version text comes from
 * the package manager through getVersionName, and the button's listener comes from onRateClicked,
 * which turns a configured URL format into a view intent. The identifier helper is fetched at the
 * start of onCreateView and kept in a field, so the views built after it can look up their strings
 * by name.
 */
package com.b2w.americanas.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;

/**
 * About the app: its name and installed version, and a button that opens the app's store page so
 * the user can rate it.
 */
public class CustomerSupportFragment extends Fragment {

    private IdentifierUtils mIdentifierUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the version and button texts below are looked up through it.
        mIdentifierUtils = IdentifierUtils.getInstance(getActivity());
        // The same big padding is used on all four sides of the column and again as the gap above
        // the button.
        int padding = (int) getResources().getDimension(R.dimen.padding_big);

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        TextView appNameView = new TextView(getActivity());
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        appNameView.setTypeface(Typeface.DEFAULT_BOLD);
        appNameView.setText(R.string.app_name);
        content.addView(appNameView);

        TextView versionView = new TextView(getActivity());
        versionView.setTextColor(getResources().getColor(R.color.text_color_gray));
        // The version name is passed as an argument to the "about_app_version" string; if the
        // package lookup fails it is the empty string.
        versionView.setText(mIdentifierUtils.getStringByIdentifier("about_app_version", getVersionName()));
        content.addView(versionView);

        Button rateButton = new Button(getActivity());
        rateButton.setText(mIdentifierUtils.getStringByIdentifier("about_app_rate"));
        rateButton.setOnClickListener(onRateClicked());
        // Wrap-content keeps the button at its own width inside the centred column, and the top
        // margin set below separates it from the version line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        content.addView(rateButton, params);

        return content;
    }

    private String getVersionName() {
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the screen still builds, with an empty version instead of an
            // exception.
            return "";
        }
    }

    /**
     * Opens the store page of this package, through the customer support feature's formats (%s is
     * the package name); the default format is tried when nothing opens the first one.
     */
    private View.OnClickListener onRateClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name fills the %s of the format, so a format "x/%s" with package
                // "a.b" gives the URI "x/a.b"; with no configured format the default "%s" makes
                // the URI just the package name.
                String appName = getActivity().getPackageName();
                Feature customerSupportFeature = B2WApplication.getFeatureByService("customer_support_service");
                try {
                    // If no installed app handles this URI, startActivity throws
                    // ActivityNotFoundException and the catch tries the default format.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(customerSupportFeature.getExtra("url_google_play_rate", "%s"), appName))));
                } catch (ActivityNotFoundException e) {
                    // Second and last attempt; an ActivityNotFoundException thrown here is not
                    // caught.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(customerSupportFeature.getExtra("url_google_play_default", "%s"), appName))));
                }
            }
        };
    }
}
