/*
 * Base for the account row that logs the user out after a confirmation dialog. On confirm it turns
 * off the stored one-click flag, clears the cart's customer and coupon when a cart exists, drops
 * the checkout and the main account, asks the server to unregister the device from order-tracking
 * messages, and finishes the hosting activity. Subclasses build the row's content in init, which
 * runs after mIdentifierUtils is set, so init may use it.
 */
package com.b2w.droidwork.customview.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.HermesApiService;

import java.util.Arrays;

import rx.functions.Action1;

public abstract class MyAccountDisconnectView extends LinearLayout implements View.OnClickListener {

    protected IdentifierUtils mIdentifierUtils;

    public MyAccountDisconnectView(Context context) {
        this(context, null);
    }

    public MyAccountDisconnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAccountDisconnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        init();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog texts are resource ids that IdentifierUtils returns for each identifier;
        // cancel has an empty handler, so the dialog just closes and nothing changes.
        new AlertDialog.Builder(getContext())
                .setTitle(mIdentifierUtils.getStringIdByIdentifier("dialog_exit_confirmation"))
                .setPositiveButton(mIdentifierUtils.getStringIdByIdentifier("dialog_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // commit writes the flag synchronously, before the activity is finished
                        // below.
                        SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
                        editor.putBoolean("hasOneClickEnabled", false);
                        editor.commit();
                        // The context is cast to BaseActionBarActivity, so when a cart exists this
                        // view must be hosted in one; the cart update and coupon removal are
                        // called before the account is removed.
                        if (B2WApplication.getCartManager().hasCart()){
                            ((BaseActionBarActivity)getContext()).updateCart(new CartRequest(new CartCustomer("", "", false)));
                            ((BaseActionBarActivity)getContext()).removeCartCoupon();
                        }

                        B2WApplication.getCartManager().removeCheckout();
                        B2WApplication.getSSOManager().removeMainAccount();
                        // The unregister call is not awaited: the activity is finished right after
                        // it is issued, and its result is only logged or its error printed.
                        new HermesApiService(getContext()).unregisterDevice(Arrays.asList(HermesRegisterRequest.OptIn.ORDER_TRACKING)).subscribe(new Action1<BaseApiResponse>() {
                            @Override
                            public void call(BaseApiResponse response) {
                                Log.d("BaseAuthenticatorActivity", "Remove Successful");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
                        ((Activity)getContext()).finish();
                    }
                }).setNegativeButton(mIdentifierUtils.getStringIdByIdentifier("dialog_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    protected abstract void init();

}
