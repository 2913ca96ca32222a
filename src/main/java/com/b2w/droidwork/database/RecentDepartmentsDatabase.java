/*
 * Names the recent departments table for the shared DatabaseHelper logic and keeps the application
 * context.
 */
package com.b2w.droidwork.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecentDepartmentsDatabase extends DatabaseHelper {

	private static RecentDepartmentsDatabase recentDepartmentsDatabase;

	private List<String> mIds = new ArrayList<String>();
	private static Context mContext;

	protected RecentDepartmentsDatabase(Context context) {
		super(context);
		mContext = context.getApplicationContext();
	}

	/**
	 * The first call creates the single instance; later calls return it and ignore their context.
	 */
	public static RecentDepartmentsDatabase getInstance(Context context) {
		if (recentDepartmentsDatabase == null) {
			recentDepartmentsDatabase = new RecentDepartmentsDatabase(context.getApplicationContext());
		}
		return recentDepartmentsDatabase;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	protected String getTableName() {
		return "recent_departments";
	}

}
