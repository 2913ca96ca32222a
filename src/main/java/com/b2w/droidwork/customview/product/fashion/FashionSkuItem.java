/*
 * A frame around one size or color option that passes its selected and activated states on to the
 * inner "fashion_sku_view" child. When marked unavailable, it fades to 20% opacity, clears both
 * states and draws a diagonal strike line over its children. Line colour, width and inset come
 * from resources loaded in init.
 */
package com.b2w.droidwork.customview.product.fashion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.b2w.droidwork.IdentifierUtils;

public class FashionSkuItem extends FrameLayout {

    private IdentifierUtils mIdentifierUtils;
    private Paint mPaint;
    private int   mBorderRadius;

    private boolean mAvailable = true;

    public FashionSkuItem(Context context) {
        super(context);
        init(context);
    }

    public FashionSkuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        Resources resources = context.getResources();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mIdentifierUtils.getColorByIdentifier("product_lighter_gray"));
        mPaint.setStrokeWidth(resources.getDimension(mIdentifierUtils.getDimenByIdentifier("sku_border_size")));

        // The corner radius also serves as the inset of the strike line's ends, keeping it inside
        // the rounded border.
        mBorderRadius = (int) resources.getDimension(mIdentifierUtils.getDimenByIdentifier("sku_border_radius"));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The child must exist in this frame, or findViewById returns null and this call throws.
        findViewById(mIdentifierUtils.getItemIdByIdentifier("fashion_sku_view")).setSelected(selected);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        findViewById(mIdentifierUtils.getItemIdByIdentifier("fashion_sku_view")).setActivated(activated);
    }

    public void setAvailable(boolean available) {
        mAvailable = available;

        if (available) {
            setAlpha(1f);
        } else {
            setAlpha(0.2f);
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!mAvailable) {
            // Clearing the states on every draw means an unavailable option cannot stay shown as
            // selected.
            setSelected(false);
            setActivated(false);
            // Runs from bottom-left to top-right: a 100x40 item with radius 4 gets a line from
            // (4,36) to (96,4).
            canvas.drawLine(mBorderRadius, getHeight() - mBorderRadius, getWidth() - mBorderRadius, mBorderRadius, mPaint);
        }
    }
}
