package com.b2w.droidwork.customview.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.customview.layout.ForegroundSelectorLinearLayout;

/**
 * 
 * @description Primary Component that will be inflated or used in composition,
 *              it's a base component with some defaults to use anywhere in the
 *              app.
 * 
 * @usage Direct: <code>
    public class MyCardView extends BaseCardView {
        public MyCardView (Context c, AttributeSet attr) {
            super(c, attr, R.layout.my_card_layout_resource);
            <span class="com-mark">// stuff</span>
        }
    }
    <span class="com-mark"></span>
 * @use in the xml<span class="com-mark">
    &lt;com.mystore.MyCardView 
        android:id="@+id/my_card_view"
        android:layout_width="match_parent"
 *      android:layout_height="match_parent" /&gt; 
 *      </code>
          
 * @use as an inflated component,
 *      <code> 
 *      BaseCardView cardView = (BaseCardView) matchingLayout.findViewById(
 *          R.id...);
 *      </code>
 */
public abstract class BaseCardView extends ForegroundSelectorLinearLayout {

    protected IdentifierUtils mIdentifierUtils;

    public abstract int getBackgroundResourceId();

    public abstract int getPaddingMedium();

    /**
     * Runs init() from this constructor, so getPaddingMedium() and getBackgroundResourceId() are
     * called before subclass fields are initialised; implementations must not depend on them.
     */
    public BaseCardView(Context c, AttributeSet attr, int layoutResource) {
        super(c, attr);

        mIdentifierUtils = IdentifierUtils.getInstance(c);
        // attachToRoot is true, so the layout's views become direct children of this card.
        LayoutInflater.from(c).inflate(layoutResource, this, true);

        init();
    }

    public BaseCardView(Context c, AttributeSet attr, String layoutIdentifier) {
        super(c, attr);

        mIdentifierUtils = IdentifierUtils.getInstance(c);
        LayoutInflater.from(c).inflate(
            mIdentifierUtils.getLayoutByIdentifier(layoutIdentifier), this,
            true);
        init();

    }

    private void init() {
        int paddingMedium = getPaddingMedium();

        // Only positive resource ids are applied; zero or a negative id keeps the inherited
        // background.
        if (getBackgroundResourceId() > 0) {
            setBackgroundResource(getBackgroundResourceId());
        }

        // The same padding is applied to all four sides.
        setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
    }

    @Override
    public Drawable getForegroundDrawableSelector() {
        return null;
    }
}
