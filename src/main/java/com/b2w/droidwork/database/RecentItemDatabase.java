/*
 * Names the recent items table and exposes its inherited queries through one shared instance.
 */
package com.b2w.droidwork.database;

import android.content.Context;

public class RecentItemDatabase extends DatabaseHelper {

	private static RecentItemDatabase recentItemDatabase;

	/**
	 * The first call creates the instance from the application context; later calls ignore their
	 * argument.
	 */
	public static RecentItemDatabase getInstance(Context context) {
		if (recentItemDatabase == null) {
			recentItemDatabase = new RecentItemDatabase(context.getApplicationContext());
		}
		return recentItemDatabase;
	}

	private RecentItemDatabase(Context context) {
		super(context);
	}

	@Override
	public String[] getLastItemsForTable(int numberOfElements) {
		return super.getLastItemsForTable(numberOfElements);
    }

	@Override
	protected String getTableName() {
		return "recent_items";
	}

	/**
	 * Fetches the ten latest ids; getLastThreeRecentItem below fetches three.
	 */
	public String[] getLastTenRecentItem() {
		return getLastItemsForTable(10);
	}

	public String[] getLastThreeRecentItem() {
		return getLastItemsForTable(3);
	}

	public String[] getAllItems() {
		return getAllTableItems();
	}

	public boolean hasRecentItem() {
		return hasItem();
	}
}
