/*
 * Caches the current account name in a lazily created process-wide instance. The name is read once
 * from the default SharedPreferences and then served from memory until invalidate clears it. set
 * updates memory and storage together, so reads through this holder see the new value at once.
 */
package com.zalrano.hydrocoach.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CurrentAccountHolder {

	private static CurrentAccountHolder sInstance = null;

	public static CurrentAccountHolder getInstance() {
		if (sInstance == null) {
			sInstance = new CurrentAccountHolder();
		}
		return sInstance;
	}

	private String account = null;

	private CurrentAccountHolder() {
		// private constructor
	}

	/**
	 * An unset preference yields "guest", and that value is cached too. Changes written to the
	 * same key by other code are not seen until invalidate is called.
	 */
	public String get(Context context) {
		if (account == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			account = prefs.getString(PreferenceHepler.CURRENT_ACCOUNT_PREF_KEY, "guest");
		}
		return account;
	}

	public void invalidate() {
		account = null;
	}

	/**
	 * Memory changes immediately. The apply write reaches disk asynchronously.
	 */
	public void set(Context context, String value) {
		account = value;
		SharedPreferences.Editor prefsEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefsEditor.putString(PreferenceHepler.CURRENT_ACCOUNT_PREF_KEY, account);
		prefsEditor.apply();
	}
}
