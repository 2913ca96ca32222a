/*
 * Debug screen with a switch that persists a banner debug flag and a button that forces the
 * favorites notification. The switch starts from the value in shared preferences and writes back
 * on every toggle. The button asks the notifier for favorite products and drops empty lists. It
 * seeds the favorites store with the list, calls updateValuesMock on it, and then starts the
 * notifier if favorites exist.
 */
package com.b2w.americanas.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.b2w.americanas.R;
import com.b2w.americanas.notification.AcomNotifier;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.notification.Notifier;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class DebugModeActivity extends BaseActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mBannerSwitch;
    private Button mForceNotification;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private boolean isBannerDebugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);
        prefs = B2WApplication.getSharedPreferences();
        editor = prefs.edit();
        // With no stored value the flag keeps its false default.
        if (prefs.contains("BannerDebugMode")) {
            isBannerDebugMode = prefs.getBoolean("BannerDebugMode", false);
        }
        mBannerSwitch = (Switch) findViewById(R.id.debug_mode_banner);
        // The listener is attached before setChecked. If restoring the value changes the switch
        // state, onCheckedChanged fires and writes the same value back.
        mBannerSwitch.setOnCheckedChangeListener(this);
        mBannerSwitch.setChecked(isBannerDebugMode);

        mForceNotification = (Button) findViewById(R.id.debug_force_notification);
        mForceNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FavoriteRealm favoriteRealm = new FavoriteRealm();
                final Notifier notifier = AcomNotifier.getInstance(DebugModeActivity.this);

                // Results are delivered on the main thread, so the filter, map and subscriber
                // callbacks below run there.
                notifier.requestProducts().observeOn(AndroidSchedulers.mainThread())
                        .filter(new Func1<FavoriteList, Boolean>() {
                            @Override
                            public Boolean call(FavoriteList favoriteList) {
                                return favoriteList.hasItems();
                            }
                        }).map(new Func1<FavoriteList, FavoriteList>() {
                            @Override
                            public FavoriteList call(FavoriteList favoriteList) {
                                // This map has a side effect: the store is seeded with the fetched
                                // list before the subscriber updates its values and checks
                                // hasFavorite.
                                favoriteRealm.initFavoriteItemList(favoriteList);
                                return favoriteList;
                            }
                        }).subscribe(new Action1<FavoriteList>() {
                            @Override
                            public void call(FavoriteList favoriteList) {
                                favoriteRealm.updateValuesMock(favoriteList);
                                if (favoriteRealm.hasFavorite()) {
                                    notifier.start();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures are only printed; the screen shows nothing to the user.
                                throwable.printStackTrace();
                            }
                        });
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the banner switch is handled. commit writes the flag synchronously, so it is on
        // disk before this returns.
        if (buttonView.equals(mBannerSwitch)) {
            editor.putBoolean("BannerDebugMode", isChecked);
            editor.commit();
        }
    }
}
