/*
 * Shows one payment option's installments as a vertical list. Both public factories end in the
 * same private newInstance, so nothing in this class tells a brand card page from a card page. The
 * option travels in the arguments bundle and is read back in onCreate. onCreateView then hands it
 * to the list adapter.
 */
package com.b2w.droidwork.fragment.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.product.paymentoption.PaymentOptionListAdapter;
import com.b2w.droidwork.model.product.paymentoption.PaymentOption;

/**
 * One page of the installment table: the installments of one payment option. The brand card page
 * also shows the card's points header.
 */
public class PaymentOptionFragment extends Fragment {

    private IdentifierUtils mIdentifierUtils;
    private PaymentOption mPaymentOption;

    /**
     * Builds exactly what newCardPaymentInstance builds; the only input is the option passed in.
     */
    public static PaymentOptionFragment newBrandCardPaymentInstance(PaymentOption paymentOption) {
        return newInstance(paymentOption);
    }

    public static PaymentOptionFragment newCardPaymentInstance(PaymentOption paymentOption) {
        return newInstance(paymentOption);
    }

    /**
     * The option goes into the arguments, so a page the pager re-creates still gets it.
     */
    private static PaymentOptionFragment newInstance(PaymentOption paymentOption) {
        PaymentOptionFragment fragment = new PaymentOptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("paymentOption", paymentOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentifierUtils = IdentifierUtils.getInstance(getActivity());
        // This relies on the key and type that newInstance stored.
        mPaymentOption = (PaymentOption) getArguments().getSerializable("paymentOption");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_payment_option"), container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("payment_option_list"));
        // A RecyclerView lays out nothing without a layout manager; with no orientation given,
        // LinearLayoutManager stacks the rows vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the whole option and builds its rows from it.
        recyclerView.setAdapter(new PaymentOptionListAdapter(getActivity(), mPaymentOption));

        return view;
    }
}
