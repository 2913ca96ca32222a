/*
 * Shows one store, passed in the "store" extra, as a list whose first rows are a static map with
 * the store's marker and a header with its name, a directions button and an email button, followed
 * by the store's offers. onCreate inflates the views and requests the map, and the activity
 * forwards its lifecycle to the MapView. onMapReady shows the spinner, configures the map and
 * subscribes this activity as observer of the offers request. onNext adds the two header rows and
 * the adapter only when offers arrive, and onCompleted or onError hides the spinner. Tapping an
 * offer opens the product screen for a single item or the offer list for several.
 */
package com.b2w.americanas.lasa.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.adapter.LasaStoreOfferAdapter;
import com.b2w.americanas.lasa.model.offer.LasaOffer;
import com.b2w.americanas.lasa.model.offer.LasaProduct;
import com.b2w.americanas.lasa.model.store.LasaStore;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class StoreDetailActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, Observer<List<LasaOffer>>, OnMapReadyCallback {

    /**
     * Joins latitude and longitude with a comma, for both ends of the directions URL.
     */
    private static final String DIRECTIONS_FORMAT = "%s,%s";

    private GoogleMap mMap;
    private View mAddressView;
    private View mCustomerServiceView;
    private TextView mSnippet;
    private TextView mTitle;
    private LasaStoreOfferAdapter mAdapter;
    private LasaApiService mLasaApiService;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private LinearLayout mHeaderView;
    private MapView mMapView;
    private LasaStore mLasaStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_detail);

        initToolbar();

        mLasaApiService = new LasaApiService(this);

        mListView = (ListView) findViewById(R.id.lasa_store_offers);
        // Both views are inflated with the list as parent but not attached, so they get the list's
        // layout params; they join the list only as header rows in onNext.
        mMapView = (MapView) LayoutInflater.from(this).inflate(R.layout.view_store_mapview, mListView, false);
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_store_detail_header, mListView, false);
        mAddressView = mHeaderView.findViewById(R.id.store_address_btn);
        mCustomerServiceView = mHeaderView.findViewById(R.id.store_customer_service_btn);
        mTitle = (TextView) mHeaderView.findViewById(R.id.store_detail_title);
        mSnippet = (TextView) mHeaderView.findViewById(R.id.store_detail_snippet);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // MapView needs the activity lifecycle forwarded to it: onCreate here, onResume,
        // onPause, onDestroy and onLowMemory below.
        mMapView.onCreate(savedInstanceState);

        // The store must be present in the intent: onMapReady and the click handlers read it
        // without a null check.
        mLasaStore = (LasaStore) getIntent().getSerializableExtra("store");

        // The map arrives later through onMapReady, which does all the map-dependent setup.
        mMapView.getMapAsync(this);
    }

    /**
     * Builds a send intent to the Lasa address and subject from resources; the message/rfc822 type
     * limits the chooser to apps that handle email.
     */
    private View.OnClickListener onCustomerServiceClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.lasa_email)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lasa_subject));
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(Intent.createChooser(email, getString(R.string.lasa_send_email)));
            }
        };
    }

    private View.OnClickListener onStoreAddressClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The start location comes from the starting intent; without it a tap on the
                // address button does nothing.
                Location startLocation = getIntent().getParcelableExtra("startLocation");

                if (startLocation != null) {
                    // The "store_directions" template takes origin, then destination. The default "%s/%s"
                    // gives "-22.9,-43.2/-22.8,-43.1".
                    final String directionsUrl = String.format(
                            B2WApplication.getFeatureByService("lasa_service").getExtra("store_directions", "%s/%s"),
                            String.format(DIRECTIONS_FORMAT, startLocation.getLatitude(), startLocation.getLongitude()),
                            String.format(DIRECTIONS_FORMAT, mLasaStore.getLatitude(), mLasaStore.getLongitude()));

                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl));
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * The spinner stays visible until the offers stream completes or fails.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because initMap and addStoreInfo both work on mMap.
        mMap = googleMap;

        showLoading();

        initMap();

        addStoreInfo();
    }

    private void initMap() {
        // The map sits in a list row, so buttons and all gestures are off and it works as a static
        // picture.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Maps are initialised only when Play services are available; otherwise the platform error
        // dialog is shown with request code 0.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS){
            MapsInitializer.initialize(this);
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
        }
    }

    private void addStoreInfo() {
        // This activity is the observer: onNext fills the list, and onCompleted or onError hides
        // the spinner shown in onMapReady.
        mLasaApiService.getOffers()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<LasaOffer>>bindToLifecycle())
                .subscribe(this);

        mMap.addMarker(mLasaStore.getMapMarkerOptions());

        // Centres on the store at zoom level 15, a street-level view.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mLasaStore.getLatitude(), mLasaStore.getLongitude()), 15);
        mMap.animateCamera(cameraUpdate);

        // capitalizeFully with a space delimiter lowercases and then capitalises each word, so
        // "LOJA CENTRO" becomes "Loja Centro".
        mTitle.setText(WordUtils.capitalizeFully(mLasaStore.getName(), ' '));
        mSnippet.setText(WordUtils.capitalizeFully(mLasaStore.getSnippetInfo(), ' '));

        mAddressView.setOnClickListener(onStoreAddressClicked());
        mCustomerServiceView.setOnClickListener(onCustomerServiceClicked());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * With two header rows, list position 2 maps to adapter item 0, the first offer.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the map and the store header are the first two list rows
        LasaOffer offer = mAdapter.getItem(position - 2);
        // The item count picks the screen: exactly one opens that product, more than one opens the
        // offer list, and an empty offer opens nothing.
        List<LasaProduct> items = offer.getItems();

        if (items.size() == 1) {
            Intent intent = new Intent(this, LasaProductActivity.class);
            intent.putExtra("product", items.get(0));
            intent.putExtra("parentActivityClass", StoreDetailActivity.class);
            startActivity(intent);
        } else if (items.size() > 1) {
            Intent intent = new Intent(this, LasaOfferActivity.class);
            // The product list goes as a single Serializable extra under "offers", with this class
            // as the Up target.
            intent.putExtra("offers", (Serializable) items);
            intent.putExtra("parentActivityClass", StoreDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden on this screen.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;
    }

    @Override
    protected void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    @Override
    public void onCompleted() {
        // The completion and error paths hide the progress bar.
        hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        hideLoading();
    }

    @Override
    public void onNext(List<LasaOffer> lasaOffers) {
        // When the list is empty, neither header rows nor an adapter are added, so the list shows
        // nothing and mAdapter stays null.
        if (!lasaOffers.isEmpty()) {
            // Added before setAdapter, map first and then the store header, which gives them
            // positions 0 and 1; passing false makes them not selectable.
            mListView.addHeaderView(mMapView, null, false);
            mListView.addHeaderView(mHeaderView, null, false);

            mAdapter = new LasaStoreOfferAdapter(this, lasaOffers);

            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }
}
