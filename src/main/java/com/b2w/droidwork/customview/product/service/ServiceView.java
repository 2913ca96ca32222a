/*
 * Shows one product service: its image, disclaimer, a coverage link, a horizontal list of purchase
 * options and a vertical list of benefits. The constructors inflate the layout and set up both
 * lists. atachService fills the image, disclaimer and options and wires the coverage click, and
 * atachBenefits fills the benefits. The ReplaySubject given at construction goes to both adapters
 * and is exposed through getObservable.
 */
package com.b2w.droidwork.customview.product.service;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.ServiceUtils;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.adapter.product.service.ProductServiceBenefitAdapter;
import com.b2w.droidwork.adapter.product.service.ServiceOptionsAdapter;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.recyclerview.decoration.DividerItemDecoration;
import com.b2w.droidwork.recyclerview.decoration.MarginItemDecoration;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class ServiceView extends LinearLayout implements ServiceListItemView {

	private Service service;
	private Context context;
	private ServiceUtils mServiceUtils;
	private RecyclerView serviceOptionsRecyclerView;
	private RecyclerView benefitsRecyclerView;
	private ImageView mServiceImageView;
	private TextView mDisclaimerTextView;
	private TextView mCoverageTextView;
	private ReplaySubject<ServiceOption> publishSubject;
	private IdentifierUtils mIdentifierUtils;

	/**
	 * Only stores the service; nothing is shown until atachService and atachBenefits are called.
	 */
	public ServiceView(Context context, Service service,
					   ReplaySubject<ServiceOption> publishSubject) {
		this(context, publishSubject);
		this.service = service;
	}

	/**
	 * Leaves service null until atachService sets it.
	 */
	public ServiceView(Context context,
					   ReplaySubject<ServiceOption> publishSubject) {
		super(context);
		mIdentifierUtils = IdentifierUtils.getInstance(context);
		this.context = context;
		this.publishSubject = publishSubject;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier("view_product_service"), this, true);
		mServiceImageView = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("service_image"));
		mDisclaimerTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("service_disclaimer"));
		mCoverageTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("coverage"));

		serviceOptionsRecyclerView = (RecyclerView) findViewById(mIdentifierUtils.getItemIdByIdentifier("service_options_list"));
		serviceOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		serviceOptionsRecyclerView.addItemDecoration(new DividerItemDecoration(mIdentifierUtils.getDrawableByIdentifier("divider_recommendation")));

		benefitsRecyclerView = (RecyclerView) findViewById(mIdentifierUtils.getItemIdByIdentifier("service_benefits"));
		benefitsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		benefitsRecyclerView.addItemDecoration(new DividerItemDecoration(mIdentifierUtils.getDrawableByIdentifier("divider_benefit")));
	}

	/**
	 * Creates the ServiceUtils that the coverage click listener reads later. It must run before
	 * setOptionSelected, which needs the ServiceOptionsAdapter set here.
	 */
	public void atachService(Service service) {
		this.service = service;
		mServiceUtils = new ServiceUtils(context, service.getId());
		mServiceImageView.setImageDrawable(mServiceUtils.getServiceImage());
		mDisclaimerTextView.setText(mServiceUtils.getServiceDisclaimer());

		serviceOptionsRecyclerView.setAdapter(new ServiceOptionsAdapter(context, publishSubject, service.getServiceOptions()));
		serviceOptionsRecyclerView.getAdapter().notifyDataSetChanged();
		// Inserted at index 0 so it is applied ahead of the divider decoration added in initViews.
		serviceOptionsRecyclerView.addItemDecoration(new MarginItemDecoration(context), 0);

		mCoverageTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads mServiceUtils when clicked, so it opens the URL of the service most
				// recently attached, with an empty title.
				context.startActivity(NewCktWebViewActivity.newLoadUrlActivity(context, "", mServiceUtils.getUrl()));
			}
		});
	}

	/**
	 * Uses only its argument and the benefits list, so it can be called before or after
	 * atachService.
	 */
	public void atachBenefits(Service service) {
		benefitsRecyclerView.setAdapter(new ProductServiceBenefitAdapter(context, publishSubject, service.getBenefits()));
		benefitsRecyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public int getViewType() {
		return ServiceListItemView.TYPE_SERVICE;
	}

	@Override
	public Service getService() {
		return service;
	}

	/**
	 * A ReplaySubject gives new subscribers the option events already emitted, not only later
	 * ones.
	 */
	public Observable<ServiceOption> getObservable() {
		return publishSubject.asObservable();
	}

	/**
	 * Before atachService the adapter is null, so this call would fail.
	 */
	public void setOptionSelected(String serviceOptionId) {
		((ServiceOptionsAdapter) serviceOptionsRecyclerView.getAdapter()).setOptionSelected(serviceOptionId);
	}
}
