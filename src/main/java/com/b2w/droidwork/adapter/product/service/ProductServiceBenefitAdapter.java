/*
 * Lists the benefits of a service, each row showing the benefit's disclaimer and an on or off
 * state driven by ServiceOption values on a shared ReplaySubject. The constructor copies the
 * benefits; each bind sets the disclaimer and subscribes the holder to the subject. Only options
 * whose service id matches the benefit's service id change the row: a non-default option turns it
 * on, with the on icon and black text, and the default option turns it off, with the off icon and
 * the disabled color.
 */
package com.b2w.droidwork.adapter.product.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.b2wapi.productservice.Benefit;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

public class ProductServiceBenefitAdapter extends RecyclerView.Adapter<ProductServiceBenefitAdapter.BenefitViewHolder> {

    private Context mContext;
    /**
     * Supplied by the caller and shared by every row; this adapter only subscribes to it and never
     * emits on it.
     */
    private ReplaySubject<ServiceOption> publishSubject;
    private IdentifierUtils mIdentifierUtils;
    private List<Benefit> benefitList = new ArrayList<Benefit>();

    public ProductServiceBenefitAdapter(final Context context, ReplaySubject<ServiceOption>
            publishSubject, final List<Benefit> benefits) {
        // The benefits are copied into the adapter's own list, so later changes to the caller's
        // list do not change the rows.
        benefitList.addAll(benefits);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        this.publishSubject = publishSubject;
        mContext = context;
    }

    @Override
    public BenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View benefitItemView = LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("item_service_benefit"), parent, false);
        return new BenefitViewHolder(benefitItemView);
    }

    @Override
    public void onBindViewHolder(final BenefitViewHolder holder, int position) {
        holder.attachBenefit(benefitList.get(position));
    }

    @Override
    public int getItemCount() {
        return benefitList.size();
    }

    class BenefitViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconStatus;
        private TextView benefitDescription;
        private Benefit mBenefit;
        private Subscription mSubscription;

        public BenefitViewHolder(View itemView) {
            super(itemView);
            iconStatus = (ImageView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("benefit_icon"));
            benefitDescription = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("benefit_description"));
        }

        public void attachBenefit(final Benefit benefit) {
            mBenefit = benefit;
            benefitDescription.setText(mBenefit.getDisclaimer());

            // A ReplaySubject hands every past emission to a new subscriber. A freshly bound row
            // therefore catches up at once, and the last matching option decides its state. Each
            // bind replaces the subscription of the previous bind.
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
            mSubscription = publishSubject.subscribe(new Action1<ServiceOption>() {
                @Override
                public void call(ServiceOption serviceOption) {
                    // Options for other services are ignored, so a row keeps whatever state it
                    // last showed until an option for its own service arrives.
                    if (serviceOption.getServiceId().equals(benefit.getServiceId())) {
                        if (!serviceOption.isDefaultOption()) {
                            setBenefitEnabled();
                        } else {
                            setBenefitDisabled();
                        }
                    }
                }
            });
        }

        /**
         * Each state sets both icon and text color, so switching between them fully overwrites the
         * other state.
         */
        private void setBenefitEnabled() {
            iconStatus.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ic_benefit_on"));
            benefitDescription.setTextColor(mIdentifierUtils.getColorByIdentifier("black"));
        }

        private void setBenefitDisabled() {
            iconStatus.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ic_benefit_off"));
            benefitDescription.setTextColor(mIdentifierUtils.getColorByIdentifier("benefit_disabled"));
        }

    }
}
