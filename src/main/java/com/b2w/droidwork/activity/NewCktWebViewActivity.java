/*
 * Hosts a web view page for cart, payment, order, tracking, static and external offer content,
 * with each static factory choosing the page through intent extras such as "url", "loadCart",
 * "loadPayment" or "doCheckout". Every factory also writes its context into the shared static
 * mContext. onCreate moves that context into a weak reference and clears the static, and the
 * reference is handed to the next instance across configuration changes through the retained
 * non-configuration instance. External offers received in onOffer are forwarded to that caller
 * while it is alive, and authentication failures relaunch the app's launch activity in a fresh
 * task.
 */
package com.b2w.droidwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.fragment.NewCktWebViewFragment;
import com.b2w.droidwork.fragment.webview.NewCktB2WWebViewFragment;
import com.b2w.droidwork.model.b2wapi.hermes.HermesNotificationResult;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.service.HermesApiService;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class NewCktWebViewActivity extends BaseActionBarActivity implements NewCktB2WWebViewFragment.AuthenticateCallback {

    /**
     * Every factory overwrites this with its caller, so it holds whichever context built an intent
     * last, until the next page created takes it over.
     */
    protected static Context mContext;

    /**
     * Weak, so this page never keeps the calling activity alive; get() may return null once that
     * activity is collected, and onOffer treats that like a finished caller.
     */
    private WeakReference<Context> mCaller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasProgressBar( true );
        super.onCreate(savedInstanceState);
        // After a recreation the static is already cleared, so the caller kept by the previous
        // instance is used.
        Object retainedCaller = getLastCustomNonConfigurationInstance();
        mCaller = retainedCaller != null ? (WeakReference<Context>) retainedCaller : new WeakReference<Context>(mContext);
        // Cleared once read, so an instance started later without going through a factory gets a
        // weak reference to null rather than this caller.
        mContext = null;

        setContentView(R.layout.activity_new_ckt_webview);

        // The fragment declared in the layout also serves as the back button listener held by the
        // base class, so it must be found under R.id.webview_fragment once setContentView has run.
        mOnBackButtonClickListener = (NewCktWebViewFragment) getSupportFragmentManager().findFragmentById( R.id.webview_fragment );

        initToolbar();

        // getExtras() is assumed non-null, and every factory here puts at least one extra. None of
        // them sets "mHasVideoData", so the action bar is hidden only for intents built elsewhere.
        if(getIntent().getExtras().getBoolean("mHasVideoData", false)) {
            getSupportActionBar().hide();
        }

        // A missing "isDismissable" extra counts as dismissable; when it is false the toolbar
        // loses its navigation icon and onBackPressed sends the task to the background instead of
        // closing.
        if(!getIntent().getBooleanExtra("isDismissable", true)) {
            mToolbar.setNavigationIcon(null);
        }

        // Opened from an order tracking notification: reports the OPENED status for the push and
        // message ids. Errors are only printed, so the page loads whether or not the report
        // succeeds.
        if(getIntent().hasExtra("orderTrackingFromNotification")) {
            String messageId = getIntent().getStringExtra("messageId");
            String pushId = getIntent().getStringExtra("pushId");
            HermesApiService api = new HermesApiService(this);
            api.notificationResult(pushId, messageId, HermesNotificationResult.NotificationStatus.OPENED).subscribe(new Action1<BaseApiResponse>() {
                @Override
                public void call(BaseApiResponse baseApiResponse) {
                    Log.d("NewCktWebViewActivity", "Register push opened");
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the weak caller reference to the instance recreated after a configuration change,
        // which reads it back through getLastCustomNonConfigurationInstance.
        return mCaller;
    }

    /**
     * Every factory records its context in mContext before returning; if another factory runs
     * before this intent starts, the new page forwards offers to that later caller instead.
     */
    public static Intent newStaticContentActivity(Context context, String title, String url, Boolean hasStaticContent) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "url", url );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);
        intent.putExtra("mHasStaticContent", hasStaticContent);
        return intent;
    }

    /**
     * Builds exactly the same extras as newTrackingPageActivity; the two differ only by name.
     */
    public static Intent newLoadUrlActivity(Context context, String title, String url) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "url", url );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);
        return intent;
    }

    public static Intent newTrackingPageActivity(Context context, String title, String url) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "url", url );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);
        return intent;
    }

    public static Intent newLoadCartActivity(Context context, String title) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "loadCart", true );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);

        return intent;
    }

    /**
     * The payment checkout step is tracked when the intent is built, so it is recorded even if the
     * intent is never started.
     */
    public static Intent newLoadPaymentPageActivity(Context context, String title) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "loadPayment", true );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);

        AnalyticsHelper.getInstance(context).trackCheckoutStep(CheckoutStep.PAYMENT);

        return intent;
    }

    /**
     * requestCode is stored as an Integer object, which lets onBackPressed compare it with
     * equals(3); for example, a requestCode of 3 makes Back report RESULT_CANCELED.
     */
    public static Intent newLoadBuyNowPaymentPageActivity(Context context, String title,
                                                          String cartId, String checkoutId, Integer requestCode) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);
        intent.putExtra( "loadPayment", true );
        intent.putExtra( "title", title );
        intent.putExtra("hasRefreshIcon", true);
        intent.putExtra("cartId", cartId);
        intent.putExtra("checkoutId", checkoutId);
        intent.putExtra("request_code", requestCode);

        AnalyticsHelper.getInstance(context).trackCheckoutStep(CheckoutStep.PAYMENT);

        return intent;
    }

    /**
     * Marks the page as an external offer and, unlike the other URL factories, sets no refresh
     * icon flag.
     */
    public static Intent newExternalOfferActivity(Context context, String title, String url) {
        mContext = context;
        Intent mIntent = new Intent(context, NewCktWebViewActivity.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("url", url);
        mIntent.putExtra("externalOffer", true);

        return mIntent;
    }

    /**
     * Takes the order page URL from the "url_order_page_base" extra of the "checkout_service"
     * feature, passing an empty string as the default.
     */
    public static Intent newFinishOrderActivity(Context context, String title) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);

        intent.putExtra("url", B2WApplication.getFeatureByService("checkout_service").
                getExtra( "url_order_page_base", "" ));
        intent.putExtra("hasRefreshIcon", true);
        intent.putExtra( "doCheckout", true );
        intent.putExtra( "title", title );

        return intent;
    }

    /**
     * This overload reads the order page URL from the string resource named "url_order_page_base"
     * instead of the feature config, and also carries the page html and a request code.
     */
    public static Intent newFinishOrderActivity(Context context, String title, String html, Integer requestCode) {
        mContext = context;
        Intent intent = new Intent(context, NewCktWebViewActivity.class);

        intent.putExtra("url", IdentifierUtils.getInstance(context).getStringByIdentifier("url_order_page_base"));
        intent.putExtra("hasRefreshIcon", true);
        intent.putExtra( "doCheckout", true );
        intent.putExtra( "html", html );
        intent.putExtra( "title", title );
        intent.putExtra("request_code", requestCode);

        return intent;
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    /**
     * Recebo comunicado de que não foi possível obter a autenticação.
     * Nesse caso reinicia o aplicativo.
     */
    @Override
    public void onAuthError( Exception exception ) {
        // CLEAR_TASK together with NEW_TASK discards the current task, this page included, so the
        // launch activity starts in a fresh task; the zero transitions skip the switch animation.
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if(!getIntent().getBooleanExtra("isDismissable", true)) {
            moveTaskToBack(true);
        } else {
            // Request code 3 sets RESULT_CANCELED and finishes; super.onBackPressed still runs
            // afterwards for every dismissable page.
            if(getIntent().hasExtra("request_code") && getIntent().getExtras().get("request_code").equals(3)) {
                setResult(RESULT_CANCELED);
                this.finish();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onOffer(ExternalOffer externalOffer) {
        // Offers go to the activity that built the launch intent when it is a still running
        // BaseActionBarActivity; otherwise they are handled here.
        Context caller = mCaller != null ? mCaller.get() : null;
        if (caller instanceof BaseActionBarActivity && !((BaseActionBarActivity) caller).isFinishing()){
            ((BaseActionBarActivity)caller).onOffer(externalOffer);
        } else {
            super.onOffer(externalOffer);
        }
    }

}
