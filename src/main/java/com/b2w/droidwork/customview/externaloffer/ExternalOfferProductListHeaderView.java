/*
 * A header that loads an image from a URL into its image view while showing a progress bar, then
 * hides the bar once loading succeeds or fails. Only the three-argument constructor starts the
 * load. The attribute-set constructor just inflates the layout.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b2w.droidwork.R;
import com.b2w.droidwork.network.B2WPicasso;
import com.squareup.picasso.Callback;

import org.apache.commons.lang3.StringUtils;

public class ExternalOfferProductListHeaderView extends RelativeLayout {

    protected String headerImageUrl;
    protected Integer drawableError;

    public ExternalOfferProductListHeaderView(final Context context,
                                              final String headerImageUrl, final int drawableError) {
        // Chaining here inflates the layout first, so init can find the progress bar and the image
        // view.
        this(context, null);

        this.headerImageUrl = headerImageUrl;
        this.drawableError = drawableError;

        init();
    }

    public ExternalOfferProductListHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_product_list_tag_header, this, true);
    }

    private void init() {
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.loading_header_progress_bar);
        progressBar.setVisibility(VISIBLE);

        final ImageView imageView = (ImageView)findViewById(R.id.header_view);

        // A null, empty or whitespace-only URL skips loading and just hides the progress bar.
        if (!StringUtils.isBlank(headerImageUrl)) {
            B2WPicasso.with(getContext()).load(headerImageUrl)
                    .error(drawableError).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                }

                @Override
                public void onError() {
                    // On error Picasso shows drawableError, but the image view's visibility is
                    // left as it was.
                    progressBar.setVisibility(GONE);
                }
            });
        } else {
            progressBar.setVisibility(GONE);
        }
    }
}
