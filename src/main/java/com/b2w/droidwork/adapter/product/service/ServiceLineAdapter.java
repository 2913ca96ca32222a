/*
 * Lists chosen service options, one line each with a description and a price, and totals their
 * prices. setOptions replaces the content and rebinds all rows. Each line's description combines
 * the service's name, looked up from its service id, with the option's name. getTotalAmount sums
 * the option prices as BigDecimal and wraps the sum in Money.
 */
package com.b2w.droidwork.adapter.product.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.ServiceUtils;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ServiceLineAdapter extends RecyclerView.Adapter<ServiceLineAdapter.ServiceLineViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; setOptions copies into it rather than keeping the caller's list.
     */
    private List<ServiceOption> options = new ArrayList<ServiceOption>();
    private IdentifierUtils mIdentifierUtils;

    public ServiceLineAdapter(Context context) {
        this.context = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
    }

    @Override
    public ServiceLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceLineViewHolder(LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier("view_service_line"), parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceLineViewHolder holder, int position) {
        holder.setServiceOption(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class ServiceLineViewHolder extends RecyclerView.ViewHolder {

        TextView serviceInfo;
        TextView serviceValue;
        ServiceType serviceType;

        public ServiceLineViewHolder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            serviceInfo = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_line_description"));
            serviceValue = (TextView) itemView.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_line_value"));
        }

        public void setServiceOption(ServiceOption serviceOption) {
            // The description string is formatted with the service name first and the option name
            // second.
            serviceInfo.setText(mIdentifierUtils.getStringByIdentifier("service_line_description",
                    new ServiceUtils(context, serviceOption.getServiceId()).getServiceName(),
                    serviceOption.getOptionName()));
            serviceValue.setText(serviceOption.getOptionPrice().prettyPrint());
            // INVISIBLE keeps the row's space in the list, unlike GONE; both branches run because
            // holders are recycled between priced and unpriced options.
            if (!serviceOption.getOptionPrice().hasValue()) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOptions(List<ServiceOption> options) {
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    public Money getTotalAmount() {
        // Starting from zero means an empty option list totals 0.
        BigDecimal totalHypothetical = new BigDecimal(BigInteger.ZERO);
        for (ServiceOption option : options) {
            // Sums in BigDecimal so the decimal amounts add exactly, e.g. 19.90 plus 5.10 gives
            // exactly 25.00.
            totalHypothetical = totalHypothetical.add(option.getOptionPrice().getAmount());
        }
        // The exact sum becomes a double only here, when it is wrapped in Money.
        return new Money(Double.valueOf(totalHypothetical.doubleValue()));
    }
}
