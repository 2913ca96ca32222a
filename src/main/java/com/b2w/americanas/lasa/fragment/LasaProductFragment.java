/*
 * Builds the product page in code: a padded vertical column inside a ScrollView. The product is
 * read once into mProduct, so the description link's listener can pass the same object on to the
 * description activity. Every text row comes from createTextView with the shared gray colour and
 * top padding; the price and link rows then change the typeface and colour. The image, original
 * price and description link rows are added only when the product has that data.
 */
package com.b2w.americanas.lasa.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaProductDescriptionActivity;
import com.b2w.americanas.lasa.model.offer.LasaProduct;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.network.B2WPicasso;

import org.apache.commons.lang3.StringUtils;

/**
 * Page of the store product in the activity's "product" extra: its first image, name, the
 * original price when above the current one, the current price and, when it has a description, a
 * link to the description page.
 */
public class LasaProductFragment extends Fragment {

    /**
     * Height in dip, converted to pixels through DimensionUtils where the image's layout params
     * are built.
     */
    private static final int IMAGE_HEIGHT_DIP = 240;

    private LasaProduct mProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment take part in the menu callbacks, so onPrepareOptionsMenu can hide
        // search.
        setHasOptionsMenu(true);
        mProduct = (LasaProduct) getActivity().getIntent().getSerializableExtra("product");

        int padding = (int) getResources().getDimension(R.dimen.padding_big);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        // Only the first media is loaded, and only when hasImage is true.
        if (mProduct.hasImage()) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A builder in the Picasso style: the placeholder shows until the download ends, and
            // FIT_CENTER then scales the image to fit the box, keeping its aspect ratio.
            B2WPicasso.with(getActivity())
                    .load(mProduct.getMedias().get(0).getUrl())
                    .placeholder(R.drawable.image_view_placeholder)
                    .into(imageView);
            // Full width and a fixed height, so the rows below keep their place while the image
            // loads.
            content.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dimenInPixels(getActivity(), IMAGE_HEIGHT_DIP)));
        }

        TextView nameView = createTextView(R.dimen.text_size_medium);
        nameView.setText(mProduct.getName());
        content.addView(nameView);

        // Shown struck through, as the price before the offer.
        if (mProduct.hasOriginalPrice()) {
            TextView priceFromView = createTextView(R.dimen.text_size_micro);
            priceFromView.setText(mProduct.getOriginalPrice().prettyPrint());
            // OR-ing keeps the paint flags already set and adds only the strike-through.
            priceFromView.setPaintFlags(priceFromView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            content.addView(priceFromView);
        }

        TextView priceView = createTextView(R.dimen.text_size_medium);
        priceView.setTypeface(Typeface.DEFAULT_BOLD);
        priceView.setTextColor(getResources().getColor(R.color.color_primary));
        // The current price is always shown, in bold and the primary colour, whether or not an
        // original price was shown above it.
        priceView.setText(mProduct.getCurrentPrice().prettyPrint());
        content.addView(priceView);

        // isNotBlank is false for null, empty and whitespace-only text, so a description of "  "
        // gets no link.
        if (StringUtils.isNotBlank(mProduct.getDescription())) {
            TextView descriptionLink = createTextView(R.dimen.text_size_medium);
            descriptionLink.setTypeface(Typeface.DEFAULT_BOLD);
            descriptionLink.setTextColor(getResources().getColor(R.color.color_primary));
            // The label is looked up by name through the identifier helper.
            descriptionLink.setText(IdentifierUtils.getInstance(getActivity()).getStringByIdentifier("lasa_product_description"));
            descriptionLink.setOnClickListener(onDescriptionClicked());
            content.addView(descriptionLink);
        }

        // The ScrollView lets a tall page scroll; the column is its only child.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);
        return scrollView;
    }

    private TextView createTextView(int textSizeDimen) {
        // Medium padding only on top separates each row from the one above, while the column's own
        // padding sets the sides.
        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        TextView textView = new TextView(getActivity());
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeDimen));
        textView.setTextColor(getResources().getColor(R.color.text_color_gray));
        textView.setPadding(0, padding, 0, 0);
        return textView;
    }

    private View.OnClickListener onDescriptionClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LasaProductDescriptionActivity.class);
                // The description activity gets the same product under "product", the key its
                // fragment reads.
                intent.putExtra("product", mProduct);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search is hidden on the store screens.
        menu.findItem(R.id.action_search).setVisible(false);
    }
}
