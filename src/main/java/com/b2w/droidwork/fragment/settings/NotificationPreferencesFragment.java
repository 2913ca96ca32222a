/*
 * Shows the notification checkbox preferences loaded from an XML resource and saves each change in
 * the app's shared preferences under a setting key. It also re-registers the device with the
 * notification API whenever the order-tracking opt-in may have changed. onCreate looks up the five
 * checkboxes and gives each one a listener from onSwitchChanged, bound to its own key. That
 * listener stores the key and, for some keys, calls notifyToggleChanged. The "activate" checkbox
 * also checks or unchecks, and enables or disables, the other four. onCreateView relies on
 * mIdentifierUtils, which onCreate sets.
 */
package com.b2w.droidwork.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.HermesApiService;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class NotificationPreferencesFragment extends PreferenceFragment {
	
	private CheckBoxPreference discountPreference;
	private CheckBoxPreference stockPreference;
	private CheckBoxPreference eventPreference;
	private CheckBoxPreference oderTrackingPreference;
	private CheckBoxPreference deactivatePreference;

    /**
     * These are the four checkboxes that the "activate" switch overrides; the switch itself is not
     * in the list, so it never disables itself.
     */
    private ArrayList<CheckBoxPreference> listPreferences = new ArrayList<>();

    private IdentifierUtils mIdentifierUtils;

    public static NotificationPreferencesFragment newInstance() {
        return new NotificationPreferencesFragment();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mIdentifierUtils = IdentifierUtils.getInstance(getActivity());
        addPreferencesFromResource(mIdentifierUtils.getXmlByIdentifier("notification_preferences"));
		
		discountPreference = (CheckBoxPreference) findPreference("favorite_discount");
		stockPreference = (CheckBoxPreference) findPreference("favorite_stock");
		eventPreference = (CheckBoxPreference) findPreference("notification");
		oderTrackingPreference = (CheckBoxPreference) findPreference("order_tracking");
		deactivatePreference = (CheckBoxPreference) findPreference("activate");

		oderTrackingPreference.setOnPreferenceChangeListener(onSwitchChanged("orderStatusSetting"));
		discountPreference.setOnPreferenceChangeListener(onSwitchChanged("favoriteDiscountSetting"));
		stockPreference.setOnPreferenceChangeListener(onSwitchChanged("favoriteStockSetting"));
		eventPreference.setOnPreferenceChangeListener(onSwitchChanged("eventSetting"));
		deactivatePreference.setOnPreferenceChangeListener(onSwitchChanged("deactivateSetting"));
		
		listPreferences.add(oderTrackingPreference);
		listPreferences.add(discountPreference);
		listPreferences.add(stockPreference);
		listPreferences.add(eventPreference);
		
	}

	/**
	 * The setting argument becomes both the shared-preferences key and the selector for the side
	 * effects below.
	 */
	private Preference.OnPreferenceChangeListener onSwitchChanged(final String setting) {
		return new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object object) {
				SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
				final Boolean toggle = (Boolean) object;

				// Both the event and the deactivate switches write "eventSetting". Deactivate
				// sends its own new value, while event sends the current order-tracking state. For
				// example, unchecking event while order tracking is checked calls
				// notifyToggleChanged(true), so the ORDER_TRACKING opt-in stays registered.
				if(setting.equalsIgnoreCase("eventSetting") || setting.equalsIgnoreCase("deactivateSetting")){
					editor.putBoolean("eventSetting", toggle);
					notifyToggleChanged(setting.equalsIgnoreCase("deactivateSetting") ? toggle : oderTrackingPreference.isChecked());
				}

				if(setting.equalsIgnoreCase("orderStatusSetting")) {
					notifyToggleChanged(toggle);
				}
				
				// Turning the switch off unchecks and disables all four; turning it on checks and
				// enables them. None of their setting keys are written to this editor.
				if(setting.equalsIgnoreCase("deactivateSetting")){
					
					for (CheckBoxPreference pref : listPreferences) {
						pref.setChecked(toggle);
						pref.setEnabled(toggle);
					}
				}
				
				// This runs after every branch, so the changed key's own value is always stored;
				// commit writes synchronously.
				editor.putBoolean(setting, toggle);
				editor.commit();
				// Returning true lets the checkbox keep its new state.
				return true;
			}
		};
	}

	/**
	 * A true toggle registers [ORDER_TRACKING]; false registers an empty opt-in list. A null
	 * toggle would fail when unboxed.
	 */
	private void notifyToggleChanged(final Boolean toggle) {
		List<HermesRegisterRequest.OptIn> optInList = new ArrayList<>();

		if(toggle) {
			optInList.add(HermesRegisterRequest.OptIn.ORDER_TRACKING);
		}

		HermesApiService apiService = new HermesApiService(getContext());
		// The success callback only logs and errors are only printed, so a failed call leaves the
		// checkbox and the stored value already changed.
		apiService.registerDevice(optInList).subscribe(
				new Action1<BaseApiResponse>() {
					@Override
					public void call(BaseApiResponse baseApiResponse) {
						Log.d("NotificationPreferencesFragment", String.format("Successfully changed toggle to %s", toggle));
					}
				},
				new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				}
		);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Inflates a custom layout instead of the default one; mIdentifierUtils must already be
        // set by onCreate.
        return inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("layout_custom_options"), paramViewGroup, false);
    }
    
}
