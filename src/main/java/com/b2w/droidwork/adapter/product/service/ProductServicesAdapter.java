/*
 * Shows a summary row and service rows from a prepared list of ServiceListItemView entries, each
 * entry giving its own view type. View type 0 builds a ServiceSummaryView and any other type a
 * ServiceView; both get the adapter's single ReplaySubject, which getObservable exposes so outside
 * code can follow the options emitted on it. Binding touches only type 1 rows: it attaches the
 * service and its benefits and, when setSelectedOptions has supplied an entry for the service id,
 * preselects that option.
 */
package com.b2w.droidwork.adapter.product.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.customview.product.service.ServiceListItemView;
import com.b2w.droidwork.customview.product.service.ServiceView;
import com.b2w.droidwork.customview.services.ServiceSummaryView;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class ProductServicesAdapter extends RecyclerView.Adapter<ProductServicesAdapter.ServiceViewHolder> {

    private Context context;
    /**
     * One subject per adapter, shared by all views it creates; a ReplaySubject hands every past
     * emission to each new subscriber, including ones added later.
     */
    private ReplaySubject<ServiceOption> publishSubject = ReplaySubject.create();
    private List<ServiceListItemView> serviceListItems = new ArrayList<ServiceListItemView>();
    private String sellerId;
    private String productSku;
    /**
     * Keyed by service id; empty until setSelectedOptions, so at first no row is preselected.
     */
    private HashMap<String, String> selectedOptions = new HashMap<String, String>();

    public ProductServicesAdapter(Context context, List<ServiceListItemView> services, String
            productSku, String sellerId) {
        this.context = context;
        this.productSku = productSku;
        this.sellerId = sellerId;
        serviceListItems.addAll(services);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets a ServiceView; onBindViewHolder casts to
        // ProductServiceViewHolder only for type 1.
        if (viewType == 0) {
            return new SummaryViewHolder(new ServiceSummaryView(context, publishSubject, productSku, sellerId));
        } else {
            return new ProductServiceViewHolder(new ServiceView(context, publishSubject));
        }
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // The summary row has nothing to bind, since its view received all it needs when it was
        // built.
        if (getItemViewType(position) == 1) {
            final Service service = serviceListItems.get(position).getService();
            ((ProductServiceViewHolder) holder).setService(service);
            if (selectedOptions.containsKey(service.getId())) {
                ((ProductServiceViewHolder) holder).setOptionSelected(selectedOptions.get(service.getId()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return serviceListItems.size();
    }

    public Observable<ServiceOption> getObservable() {
        // asObservable wraps the subject, so callers can subscribe but cannot emit into it.
        return publishSubject.asObservable();
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ServiceViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SummaryViewHolder extends ServiceViewHolder {
        public SummaryViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProductServiceViewHolder extends ServiceViewHolder {

        private ServiceView serviceView;

        public ProductServiceViewHolder(View itemView) {
            super(itemView);
            serviceView = (ServiceView) itemView;
        }

        public void setService(Service service) {
            serviceView.atachService(service);
            serviceView.atachBenefits(service);
        }

        public void setOptionSelected(String serviceId) {
            serviceView.setOptionSelected(serviceId);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return serviceListItems.get(position).getViewType();
    }

    public void setSelectedOptions(HashMap<String, String> selectedOptions) {
        // Stores the caller's map as is and does not rebind; only rows bound after this call see
        // the new selections.
        this.selectedOptions = selectedOptions;
    }
}
