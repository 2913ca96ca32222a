/*
 * A ScrollView subclass offering the code and inflation constructors, the former delegating with
 * null attributes.
 */
package com.b2w.droidwork.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class VelocityAwareScrollView extends ScrollView {

    private VelocityTracker mVelocityTracker;

    public VelocityAwareScrollView(Context context) {
        this(context, null);
    }

    public VelocityAwareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
