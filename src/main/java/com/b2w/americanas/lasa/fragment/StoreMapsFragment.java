/*
 * Shows stores on a map and keeps them in step with the camera. Each camera move is pushed into a
 * subject, each position becomes a store request whose radius comes from the zoom, and each
 * returned list replaces the markers in view. The map is set up only after getMapAsync delivers it
 * and a location permission is held, and initMap subscribes the request pipeline before installing
 * the camera listener. A location client connects on resume and disconnects on pause, and it
 * centres the camera on the last known fix. Marker taps and the list menu item pass the stores and
 * that fix on to other screens.
 */
package com.b2w.americanas.lasa.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.StoreDetailActivity;
import com.b2w.americanas.lasa.model.store.LasaStore;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class StoreMapsFragment extends CustomProgressFragment<List<LasaStore>>
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * Scale used by distanceForZoom; the radius it yields halves with each zoom level.
     */
    private static final double DISTANCE_FACTOR = 34673685;
    private GoogleMap mMap;
    private MapView mMapView;
    private GoogleApiClient mApiClient;
    private LasaApiService mLasaApiService;
    /**
     * Carries camera positions from the map listener into the request pipeline built in loadData;
     * a PublishSubject keeps no history, so positions emitted before loadData subscribes are
     * dropped.
     */
    private PublishSubject<CameraPosition> mCameraPositionSubject;
    /**
     * Latest list returned by the service, kept so the list screen can be opened with it.
     */
    private List<LasaStore> mStoreList;
    /**
     * False until the first centring, so only that one is animated and later centrings jump.
     */
    private boolean mHasAnimated = false;
    private MenuItem mStoreListMenuItem;
    /**
     * Markers now on the map and the store each one shows; the info window listener looks stores
     * up here, and onNext removes and clears these before adding new ones.
     */
    private Map<Marker, LasaStore> mMarkerStores = new HashMap<>();

    public StoreMapsFragment() {
        mCameraPositionSubject = PublishSubject.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Service that loadData calls to fetch stores around the camera target.
        mLasaApiService = new LasaApiService(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the screen view to analytics each time the view is built.
        AnalyticsHelper.getInstance(getActivity())
                .trackADBMobileScreen(getString(R.string.omniture_key_lasa_map), "ModoLoja");
        setHasOptionsMenu(true);
        mView = inflater.inflate(R.layout.fragment_store_map, container, false);

        mMapView = (MapView) mView.findViewById(R.id.mapview);
        // MapView needs its lifecycle forwarded, starting with onCreate before getMapAsync;
        // onResume, onPause, onLowMemory and onDestroyView below forward the rest.
        mMapView.onCreate(savedInstanceState);

        // The client is only built here; onResume connects it, onPause disconnects it, and its
        // callbacks land in onConnected and onConnectionFailed.
        mApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        mMapView.getMapAsync(this);

        // The inflated layout is not returned directly; onViewCreated installs it as content of
        // the base class's view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Content is marked shown and not empty at once, because the map is the content even
        // before any store loads.
        setContentView(mView);
        setContentShown(true);
        setContentEmpty(false);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // With permission the map is set up now; without it only a permission request is made, and
        // initMap is not called from here.
        if (hasLocationPermission()) {
            initMap();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Turns on the my-location layer and button, which is why it runs only after a permission
     * check. With Play services available it starts loading stores, otherwise it shows the
     * platform's error dialog; in both cases the camera listener is installed afterwards.
     */
    public void initMap () {
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(true);
        mMap.setMyLocationEnabled(true);

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            MapsInitializer.initialize(getActivity());
            loadData();
        } else {
            Dialog fatalErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
            fatalErrorDialog.show();
        }

        // Installed after loadData so the subscription exists before the first camera change is
        // emitted.
        setupArguments();

        // The client may have connected before the map was ready; centre the camera now.
        if (mApiClient.isConnected()) {
            onConnected(null);
        }
    }

    private void setupArguments() {
        // Every camera change, including those caused by centring in onConnected, triggers a new
        // store request; the activity's progress indicators are turned on here and off again in
        // onNext.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mCameraPositionSubject.onNext(cameraPosition);
                getActivity().setProgressBarIndeterminateVisibility(true);
                getActivity().setProgressBarVisibility(true);
            }
        });
    }

    /**
     * Request radius, halving with each zoom step. Zoom 14: 34673685 × 2^-14 ≈ 2116.31, divided by
     * 100 gives about 21.16; zoom 10 gives about 338.61.
     */
    private double distanceForZoom(double zoomLevel) {
        return DISTANCE_FACTOR * Math.pow(2, -zoomLevel) / 100;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Connecting here leads to onConnected, which centres the camera again on each resume.
        mApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Forwarded to the MapView before the base class tears the view down.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the host's search action and adds the map menu; the list item is kept so onNext
        // can reveal it once stores arrive.
        menu.findItem(R.id.action_search).setVisible(false);
        inflater.inflate(R.menu.maps, menu);
        mStoreListMenuItem = menu.findItem(R.id.store_button_listview);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.store_button_listview) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment storeListFragment = new StoreListFragment();
            // Arguments are attached only when stores have loaded, otherwise the list screen opens
            // with none; the last fix is added only when the client has one.
            if (mStoreList != null && !mStoreList.isEmpty()) {
                Bundle args = new Bundle();
                args.putSerializable("storeList", (Serializable) mStoreList);
                if (LocationServices.FusedLocationApi.getLastLocation(mApiClient) != null) {
                    args.putParcelable("startLocation", LocationServices.FusedLocationApi.getLastLocation(mApiClient));
                }
                storeListFragment.setArguments(args);
            }
            // Replaces the map in the container without adding to the back stack.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, storeListFragment)
                    .commit();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Needs both a last known fix and a ready map; if either is missing the camera stays where
        // it is. The fix is centred at zoom 14.
        CameraUpdate cameraUpdate = null;
        if (mApiClient != null && LocationServices.FusedLocationApi.getLastLocation(mApiClient) != null) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(LocationServices.FusedLocationApi.getLastLocation(mApiClient).getLatitude(), LocationServices.FusedLocationApi.getLastLocation(mApiClient).getLongitude()), 14);
        }
        if (cameraUpdate != null && mMap != null) {
            // The first centring animates; later ones, such as after a reconnect on resume, move
            // at once.
            if (!mHasAnimated) {
                mMap.animateCamera(cameraUpdate);
                mHasAnimated = true;
            } else {
                mMap.moveCamera(cameraUpdate);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The client restores the connection by itself and calls onConnected again.
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failure is only reported with a short toast.
        Toast.makeText(getActivity(), getActivity().getString(R.string.message_connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onNext(final List<LasaStore> stores) {
        // Kept even when empty, so the list menu item then opens the list screen without
        // arguments.
        mStoreList = stores;
        getActivity().setProgressBarIndeterminateVisibility(false);
        getActivity().setProgressBarVisibility(false);
        // An empty result leaves the existing markers in place and shows the connection error
        // toast.
        if (!stores.isEmpty()) {
            mStoreListMenuItem.setVisible(true);
            // Old markers are removed first so the map shows only stores from the latest response.
            for (Marker oldMarker : mMarkerStores.keySet()) {
                oldMarker.remove();
            }
            mMarkerStores.clear();
            for (final LasaStore lasaStore : stores) {
                // Only stores inside the current visible region get markers, and a store whose
                // marker options are null is skipped.
                if (lasaStore.isInMapVisibleRegion(mMap)) {
                    MarkerOptions markerOptions = lasaStore.getMapMarkerOptions();
                    if (markerOptions != null) {
                        mMarkerStores.put(mMap.addMarker(markerOptions), lasaStore);
                        // The same listener is set again for each marker; it finds the tapped
                        // store through mMarkerStores and opens its detail screen, adding the last
                        // fix when one exists.
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                                intent.putExtra("store", mMarkerStores.get(marker));
                                if (LocationServices.FusedLocationApi.getLastLocation(mApiClient) != null) {
                                    intent.putExtra("startLocation", LocationServices.FusedLocationApi.getLastLocation(mApiClient));
                                }
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.message_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadData() {
        // Each camera position becomes a request centred on the camera target with a radius from
        // distanceForZoom. flatMap keeps every request's results, so each response reaches onNext
        // on the main thread as it completes. bindToLifecycle ends the subscription with the
        // fragment's lifecycle.
        mCameraPositionSubject
                .flatMap(new Func1<CameraPosition, Observable<List<LasaStore>>>() {
                    @Override
                    public Observable<List<LasaStore>> call(CameraPosition cameraPosition) {
                        LatLng target = cameraPosition.target;
                        double radius = distanceForZoom(cameraPosition.zoom);
                        return mLasaApiService.getStores(target.latitude, target.longitude, radius);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<LasaStore>>bindToLifecycle())
                .subscribe(this);
    }

    /**
     * True when at least one of coarse or fine location is granted; false only when both are
     * denied.
     */
    private Boolean hasLocationPermission() {
        if ((ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        } else {
            return true;
        }
    }

    private void requestLocationPermission() {
        // Asks for coarse and fine location together; the result goes to the host activity under
        // request code 37.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                37);
    }
}
