/*
 * Holds an error icon that is shown normally when enabled and tinted with the disabled text color
 * when disabled.
 */
package br.com.dorbevia.materialfloatlabeledittext;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ErrorIconDrawable extends StateListDrawable {


    public ErrorIconDrawable(Context context) {
        super();
        // Each copy is mutated so the disabled copy's filter does not tint the enabled one through
        // shared resource state.
        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.ic_error).mutate();
        Drawable iconDisableDrawable = context.getResources().getDrawable(R.drawable.ic_error).mutate();
        iconDisableDrawable.setColorFilter(context.getResources().getColor(R.color.text_color_disable), PorterDuff.Mode.MULTIPLY);

        addState(new int[]{-android.R.attr.state_enabled}, iconDisableDrawable);
        addState(new int[]{android.R.attr.state_enabled}, iconDrawable);
    }
}
