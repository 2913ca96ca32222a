/*
 * Shows service option cards in a RecyclerView and keeps one card highlighted as the selected
 * option. Selection travels through the caller's ReplaySubject. setOptionSelected or a card click
 * publishes an option, and every bound holder subscribed to the subject repaints itself when the
 * option belongs to its service. selectedPos records the selected row as well, so cards bound
 * later by onBindViewHolder are painted to match. Each holder drops its previous subscription when
 * it is rebound, so a recycled card reacts only through its current subscription.
 */
package com.b2w.droidwork.adapter.product.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.ServiceUtils;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.ReplaySubject;

/**
 * Adapter responsável por gerenciar os itens de serviços.
 */
public class ServiceOptionsAdapter extends RecyclerView.Adapter<ServiceOptionsAdapter.ServiceOptionCardViewHolder> {

    /**
     * Filled through addAll, so later changes to the caller's list do not change what the adapter
     * shows.
     */
    private List<ServiceOption> serviceOptions = new ArrayList<>();
    private ReplaySubject<ServiceOption> publishSubject;
    private IdentifierUtils mIdentifierUtils;
    private Context context;
    /**
     * Starts at 0, so the first row is painted as selected until setOptionSelected or a click
     * moves it.
     */
    private int selectedPos = 0;


    public ServiceOptionsAdapter(Context context,
                                 ReplaySubject<ServiceOption> subject,
                                 List<ServiceOption> serviceOptions) {
        // A null list leaves the adapter empty, with a count of 0.
        if (serviceOptions != null) {
            this.serviceOptions.addAll(serviceOptions);
        }
        this.context = context;
        // Layouts, view ids, drawables and colours are all looked up by name through this helper.
        mIdentifierUtils = IdentifierUtils.getInstance(this.context);
        publishSubject = subject;
    }

    @Override
    public ServiceOptionCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // the view itself.
        final View itemView = LayoutInflater.from(context).inflate(
                mIdentifierUtils.getLayoutByIdentifier("view_card_service"), parent, false);

        return new ServiceOptionCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ServiceOptionCardViewHolder holder, int position) {
        // setCardItem must run before setSelected, because setSelected reads the holder's
        // serviceOption to decide on the description's visibility.
        final ServiceOption serviceOption = serviceOptions.get(position);
        holder.setCardItem(serviceOption);

        Boolean isSelected = selectedPos == position ? true : false;
        holder.setSelected(isSelected);
    }

    /**
     * Matches on option id and publishes each match. With duplicate ids, the last match sets
     * selectedPos. When nothing matches, selectedPos keeps its old value and nothing is published.
     */
    public void setOptionSelected(String selectedOption) {
        for (int i = 0; i < serviceOptions.size(); i++) {
            if (serviceOptions.get(i).getOptionId().equals(selectedOption)) {
                selectedPos = i;
                publishSubject.onNext(serviceOptions.get(i));
            }
        }

        // Rebinds every card so that onBindViewHolder repaints them from the new selectedPos.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return serviceOptions.size();
    }

    class ServiceOptionCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView yearsTextView;
        private TextView descriptionTextView;
        private TextView priceTextView;
        private ImageView selectedImageView;

        private ServiceOption serviceOption;
        private ServiceUtils serviceUtils;
        private Subscription subscription;

        public ServiceOptionCardViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the item view's context, which later inflation
            // and ServiceUtils use.
            context = itemView.getContext();

            yearsTextView = (TextView) itemView.findViewById
                    (mIdentifierUtils.getItemIdByIdentifier("service_years"));
            descriptionTextView = (TextView) itemView.findViewById
                    (mIdentifierUtils.getItemIdByIdentifier("service_desc"));
            priceTextView = (TextView) itemView.findViewById
                    (mIdentifierUtils.getItemIdByIdentifier("service_amount"));
            selectedImageView = (ImageView) itemView.findViewById
                    (mIdentifierUtils.getItemIdByIdentifier("service_checked"));
        }

        /**
         * Selected cards get the highlight background, white text and a visible check. Warranty
         * options also hide their description while selected and show it again when deselected.
         */
        private void setSelected(final boolean isSelected) {
            if (isSelected) {
                itemView.setBackgroundDrawable(mIdentifierUtils
                        .getDrawableByIdentifier("bg_service_option"));
                yearsTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("white"));
                priceTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("white"));
                selectedImageView.setVisibility(View.VISIBLE);
                if (serviceOption.isWarrantyOption()) {
                    descriptionTextView.setVisibility(View.GONE);
                }
            } else {
                itemView.setBackgroundDrawable(mIdentifierUtils.
                        getDrawableByIdentifier("bg_gray_border_1dp"));
                yearsTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("black"));
                priceTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("black"));
                // INVISIBLE rather than GONE keeps the check's space, so the card layout does not
                // shift when it is toggled.
                selectedImageView.setVisibility(View.INVISIBLE);
                if (serviceOption.isWarrantyOption()) {
                    descriptionTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setCardItem(final ServiceOption serviceOption) {
            this.serviceOption = serviceOption;
            // Built from this option's service id. It supplies the default card name and the
            // disclaimer text for the number of years.
            serviceUtils = new ServiceUtils(context, serviceOption.getServiceId());

            // Default options show the service's default card name instead of their own option
            // name.
            yearsTextView.setText(serviceOption.isDefaultOption() ?
                    serviceUtils.getDefaultServiceCardName() : serviceOption.getOptionName());
            descriptionTextView.setText(serviceUtils.getServiceOptionCardDisclaimer(
                    serviceOption.getQuantityYears()));
            priceTextView.setText(serviceOption.getOptionPrice().prettyPrint());

            itemView.setOnClickListener(this);


            // A recycled holder still holds the subscription from its previous bind. Without this,
            // each rebind would add another subscriber, and one emission would repaint the card
            // several times.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            // The service id check ignores options of other services that share the subject. For
            // example, if option B of service S is emitted, the card for B is selected, the card
            // for A of S is deselected, and a card of service T is untouched.
            subscription = publishSubject.subscribe(new Action1<ServiceOption>() {
                                         @Override
                                         public void call(final ServiceOption subject) {
                                             // get only card changed
                                             if (ServiceOptionCardViewHolder.this
                                                     .serviceOption.getServiceId()
                                                     .equals(subject.getServiceId())) {
                                                 if (subject.getOptionId().equals(ServiceOptionCardViewHolder.this
                                                         .serviceOption.getOptionId())) {
                                                     ServiceOptionCardViewHolder.this.
                                                             setSelected(true);
                                                 } else {
                                                     ServiceOptionCardViewHolder.this.
                                                             setSelected(false);
                                                 }
                                             }
                                         }
                                     },

                    new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // Errors are only logged; the card keeps its current look.
                            Log.d("SERVICE_OPTION", throwable.getMessage());
                        }
                    });
        }

        /**
         * indexOf returns the first equal element, so with duplicate options the earlier row's
         * position is recorded.
         */
        @Override
        public void onClick(View view) {
            // A click records the option's row and publishes the option. Cards redraw through
            // their subscriptions, not through notifyDataSetChanged.
            selectedPos = serviceOptions.indexOf(serviceOption);
            publishSubject.onNext(serviceOption);
        }
    }
}
