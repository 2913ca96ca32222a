/*
 * Shows a dialog that lists a product's cross-sell items, keeps a running total as items are
 * checked, and adds the checked items to the cart on confirm. The constructor reads the CrossSell
 * from the product and builds the view at once. The list adapter gets this dialog as its callback,
 * so each checkbox change comes back to onItemCheckedChanged, which rereads the selection from
 * mCrossSell and redraws the total, savings and disclaimer. The add button reads the same
 * selection.
 */
package com.b2w.droidwork.customview.crosssell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.crosssell.CrossSell;
import com.b2w.droidwork.model.product.crosssell.CrossSellItem;

public class CrossSellDialog extends AlertDialog implements CrossSellItemSelectCallback {

    private TextView mCrossSellTotalAmountTextView;
    private TextView mCrossSellDisclaimerTextView;
    private TextView mCrossSellTotalSavingsTextView;
    private ListView mListView;
    private TextView mCrossSellAddToCartTextView;
    private TextView mCrossSellCancel;

    private Product mProduct;
    private CrossSell mCrossSell;
    private CartManager mCartManager;

    /**
     * Cast to BaseActionBarActivity when items are added to the cart, so the dialog must be built
     * with such an activity as its context.
     */
    private Context mContext;

    private IdentifierUtils mIdentifierUtils;
    private Intent mProductActivityIntent;


    public CrossSellDialog(Context context, Product product, Intent productActivityIntent) {
        super(context);

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mCartManager = B2WApplication.getCartManager();

        mProduct = product;
        // Read once here; the totals, the selection check and the add action all go through this
        // one instance.
        mCrossSell = mProduct.getCrossSell();

        mProductActivityIntent = productActivityIntent;
        init();
    }

    private void init() {
        View dialogView = LayoutInflater.from(getContext()).inflate(mIdentifierUtils.getLayoutByIdentifier("view_cross_sell_dialog"), null);

        mCrossSellDisclaimerTextView = (TextView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_disclaimer"));
        mCrossSellTotalAmountTextView =  (TextView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_total_amount"));
        mCrossSellTotalSavingsTextView =  (TextView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_total_savings"));
        mCrossSellAddToCartTextView = (TextView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_add_to_cart"));
        mCrossSellCancel = (TextView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_cancel"));
        mListView = (ListView) dialogView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cross_sell_dialog_list"));
        // The adapter gets the product's item list, not mCrossSell, plus the intent it uses to
        // open an item's product page.
        mListView.setAdapter(new CrossSellListAdapter(getContext(), mProduct.getCrossSellItemList(), this, mProductActivityIntent));

        mCrossSellAddToCartTextView.setOnClickListener(onAddToCartClick());
        mCrossSellCancel.setOnClickListener(onCancelClick());

        // The view has to be set before the dialog is shown, which is why this runs from the
        // constructor.
        setView(dialogView);
    }

    private View.OnClickListener onAddToCartClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each checked item is added under its own SKU with the main product's id passed
                // alongside, and one analytics event is sent per item.
                for (CrossSellItem item : mCrossSell.getSelectedItems()) {
                    ((BaseActionBarActivity) mContext)
                        .addToCart(item.getSku(), mProduct.getProdId(), false);

                    AnalyticsHelper.getInstance(getContext())
                            .trackADBMobileAddCrossSellProductToCart(mProduct, item.getId());
                }

                // With nothing checked the dialog just closes without a toast; with, say, three
                // checked, the plural string for a count of three is shown.
                if (mCrossSell.getSelectedItems().size() != 0) {
                    Toast.makeText(getContext(), mIdentifierUtils
                            .getQuantityStringIdByIdentifier("cross_sell_items_added", mCrossSell.getSelectedItems().size()), Toast.LENGTH_SHORT)
                            .show();
                }

                CrossSellDialog.this.dismiss();
            }
        };

    }

    private View.OnClickListener onCancelClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }

    @Override
    public void onItemCheckedChanged() {

        // Totals always include the main product: with a product price of 100 and checked items
        // totalling 30, the total shown is 130; the savings line appears only when the summed
        // savings reports a value.
        if (mCrossSell.hasItemSelected()) {
            mCrossSellDisclaimerTextView.setVisibility(View.GONE);
            mCrossSellTotalAmountTextView.setVisibility(View.VISIBLE);

            Money totalAmount = mProduct.getPrice().add(mCrossSell.getTotalAmount());
            Money totalSavings = mProduct.getSavings().add(mCrossSell.getTotalSavings());

            if (totalSavings.hasValue()) {
                mCrossSellTotalSavingsTextView.setVisibility(View.VISIBLE);
                mCrossSellTotalSavingsTextView.setText(createSavingsSpannable(totalSavings.prettyPrint()));
            } else {
                mCrossSellTotalSavingsTextView.setVisibility(View.GONE);
            }

            mCrossSellTotalAmountTextView
                    .setText(mIdentifierUtils.getStringByIdentifier("cross_sell_total_amount", totalAmount.prettyPrint()));

        } else {
            mCrossSellTotalSavingsTextView.setVisibility(View.GONE);
            mCrossSellTotalAmountTextView.setVisibility(View.GONE);
            mCrossSellDisclaimerTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the savings string resource with the value, then colours only the first occurrence
     * of that value inside the result. Example: if the value is 6 characters long and first
     * appears at index 8, the span covers 8 to 14; the inclusive flags let text inserted at either
     * edge take the colour too.
     */
    private Spannable createSavingsSpannable(String savingsStr) {
        ForegroundColorSpan fcs = new ForegroundColorSpan(mIdentifierUtils.getColorByIdentifier("cross_sell_savings_spannable_color"));

        SpannableStringBuilder sb = new SpannableStringBuilder(
                mIdentifierUtils.getStringByIdentifier("cross_sell_total_savings", savingsStr));

        int start = sb.toString().indexOf(savingsStr);
        int end = start + savingsStr.length();
        sb.setSpan(fcs, start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return sb;
    }

}
