/*
 * Hosts a StoreMapsFragment in a container and handles the answer to its maps permission request.
 * The fragment is reused when the fragment manager restores one after recreation and is created
 * otherwise, but it is added only on first creation. When the request with code 37 is granted, the
 * activity calls initMap on the fragment; any other result shows a toast whose text comes from the
 * "permission_checker_service" feature. getMapsFragment lets other code reach that same fragment
 * instance.
 */
package com.b2w.americanas.lasa.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.Toast;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.fragment.StoreMapsFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;

public class StoreMapActivity extends BaseActionBarActivity {

    /**
     * Must point at the fragment in the container, since the permission result calls initMap on
     * it.
     */
    private StoreMapsFragment mapsFragment;

    private Feature mPermissionCheckerService;

    public StoreMapActivity(){
        // Looked up at construction; its extra holds the toast text shown when the permission is
        // refused.
        mPermissionCheckerService = B2WApplication.getFeatureByService( "permission_checker_service" );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        // Null on every new instance; the map fragment restored after recreation is reused when present.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof StoreMapsFragment) {
                mapsFragment = (StoreMapsFragment) restored;
            }
        }
        // Reached on a new instance, or when nothing restorable was found in the container.
        if(mapsFragment == null){
            mapsFragment = new StoreMapsFragment();
        }

        setContentView(R.layout.activity_map);

        initToolbar();

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, mapsFragment)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The first grant result is checked; a different request code, an empty result or a denial
        // all lead to the toast.
        if (requestCode == 37
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // We can call it directly
            mapsFragment.initMap();
        } else {
            // The text defaults to empty when the feature has no "maps_permission_text" extra.
            Toast.makeText(this, mPermissionCheckerService.getExtra("maps_permission_text", ""), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    /**
     * Returns the fragment this activity added or restored, the same instance the permission
     * result acts on.
     */
    public StoreMapsFragment getMapsFragment() {
        return mapsFragment;
    }

}
