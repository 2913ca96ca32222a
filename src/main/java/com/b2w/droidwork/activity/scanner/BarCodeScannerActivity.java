/*
 * Scans barcodes with the back camera and opens the matching product. onCreate builds a barcode
 * detector whose MultiProcessor uses a BarcodeTrackerFactory given the overlay and this activity,
 * and onNext looks up each barcode's raw value as an EAN in the catalog. The camera permission is
 * requested in onStart. The camera starts in onResume once granted, or in
 * onRequestPermissionsResult when the grant arrives; it stops in onPause and is released in
 * onDestroy. A lookup with no products opens the search grid for the raw value instead of a
 * product page.
 */
package com.b2w.droidwork.activity.scanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Toast;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.scanner.CameraSourcePreview;
import com.b2w.droidwork.customview.scanner.GraphicOverlay;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.scanner.BarcodeTrackerFactory;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BarCodeScannerActivity extends BaseActionBarActivity implements Observer<Barcode> {
    /**
     * Null only until createCameraSource runs in onCreate; it is rebuilt there after a failed
     * start.
     */
    private CameraSource mCameraSource = null;

    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    private CatalogApiService mCatalogApiService;

    /**
     * Set in onCreate; it has the same name as the field PaymentOptionActivity reads from
     * BaseActionBarActivity, so within this class it hides that one.
     */
    private IdentifierUtils mIdentifierUtils;

    /**
     * Read when the activity is constructed; supplies the toast text shown when the camera
     * permission is refused, with an empty default.
     */
    private Feature mPermissionCheckerService = B2WApplication.getFeatureByService("permission_checker_service");

    public static Intent newActivity(final Context context) {
        return new Intent(context, BarCodeScannerActivity.class);
    }

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_scanner);

        mIdentifierUtils = IdentifierUtils.getInstance(this);

        final Toolbar toolbar = (Toolbar) findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar_scanner"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.faceOverlay);

        mCatalogApiService = new CatalogApiService(this);
        createCameraSource();
    }

    /**
     * Creates the camera source with a barcode detector. A high preview resolution is requested
     * to enable the barcode detector to detect small barcodes at long distances.
     */
    private void createCameraSource() {
        final BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this).build();
        final BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        // MultiProcessor asks the factory for a separate tracker for each barcode the detector
        // follows.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        mCameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .build();
    }

    /**
     * Requests the camera permission if it has not been granted yet.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Only requests the permission; starting the camera waits for onResume or for the
        // permission result.
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }
    }

    /**
     * Starts the camera if the permission has been granted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (hasCameraPermission()) {
            startCameraSource();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // 41 matches the code used in requestCameraPermission, and the length check guards
        // grantResults[0]. Any other outcome, including a denial, shows the permission text.
        if (requestCode == 41 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            Toast.makeText(this, mPermissionCheckerService.getExtra("barcode_permission_text", ""), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The camera source is kept for the next onResume and released only in onDestroy.
        mPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    private void startCameraSource() {
        if (mCameraSource != null) {
            try {
                // A failed start throws IOException, which is handled below.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed start the source is built again, so the next onResume retries.
                mCameraSource.release();
                createCameraSource();
            }
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(final Barcode barcode) {
        // Null barcodes are ignored.
        if (barcode != null) {
            // The raw value is treated as an EAN; the reply is handled on the main thread and
            // dropped once the lifecycle binding ends.
            mCatalogApiService
                    .getProductByEan(barcode.rawValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindToLifecycle())
                    .subscribe(new Action1<ProductList>() {
                        @Override
                        public void call(ProductList products) {
                            // A null or empty result falls back to a text search on the raw value,
                            // using the "query" extra that the search grid reads.
                            if (products == null || !products.hasProducts()) {
                                try {
                                    final Intent intent = new Intent(BarCodeScannerActivity.this,
                                            Class.forName(String.format("%s.activity.SearchResultGridActivity", getPackageName())));
                                    intent.putExtra("query", barcode.rawValue);
                                    // The scanner's own class is sent as parentActivityClass to
                                    // the opened screen.
                                    intent.putExtra("parentActivityClass", BarCodeScannerActivity.this.getClass());
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    final Intent intent = new Intent(BarCodeScannerActivity.this,
                                            Class.forName(String.format("%s.activity.ProductActivity", getPackageName())));
                                    // Only the single result is passed to the product screen.
                                    intent.putExtra("product", products.singleResult());
                                    intent.putExtra("parentActivityClass", BarCodeScannerActivity.this.getClass());
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    private Boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // Request code 41 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CAMERA},
                41);
    }
}
