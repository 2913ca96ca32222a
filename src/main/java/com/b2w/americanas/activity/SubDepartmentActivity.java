/*
 * Opens a subdepartment screen for a menu id and reports it to analytics. onCreate inflates the
 * layout and takes the toolbar title as a label. It then logs a breadcrumb and a screen view with
 * that label and copies "menuItemId" into "menuParentId" on its own intent.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;

import org.apache.commons.lang3.StringUtils;

public class SubDepartmentActivity extends BaseActionBarActivity {

	public static Intent newActivity(Context context, String menuId) {
		Intent it = new Intent(context, SubDepartmentActivity.class);
		it.putExtra("menuItemId", menuId);
		return it;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subdepartment);
		initToolbar();
		// Stays empty when the toolbar title is missing or blank, so analytics receive "" rather
		// than null.
		String label = "";


		if (StringUtils.isNotBlank(mToolbar.getTitle()))
			label = mToolbar.getTitle().toString();

		AnalyticsHelper.getInstance(this).trackADBMobileBreadcrumb(label, getIntent().getStringExtra("menuItemId"), null, null);

		// Writes to this activity's own intent, so later getIntent() calls see the menu id under
		// both keys.
		getIntent().putExtra("menuParentId", getIntent().getStringExtra("menuItemId"));

        AnalyticsHelper.getInstance(this).trackADBMobileScreen(mIdentifierUtils.getStringByIdentifier("omniture_key_sub_department"), label);
	}
}
