/*
 * Builds the background for the edit text as a state list that pairs a line image with a color
 * filter for each state. Focused and pressed states use the focused line tinted with the focused
 * color; unfocused and disabled states use the normal color. The disabled image is pre-rendered
 * once as a repeated strip as wide as the screen.
 */
package br.com.dorbevia.materialfloatlabeledittext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class EditTextBackgroundDrawable extends FilterableStateListDrawable {

    /**
     * With no color given, both the focused and normal lines are tinted with the hint color.
     */
    public EditTextBackgroundDrawable(Context context) {
        this(context, context.getResources().getColor(R.color.text_color_hint));
    }

    public EditTextBackgroundDrawable(Context context, int color) {
        this(context, color, context.getResources().getColor(R.color.text_color_hint));
    }

    /**
     * Each filter multiplies the line image's pixels by the given color, so a white line takes on
     * exactly that color.
     */
    public EditTextBackgroundDrawable(Context context, int colorFocused, int colorNormal) {
        super();
        Drawable focusedDrawable = context.getResources().getDrawable(R.drawable.bg_edittext_focused);
        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.bg_edittext_normal);
        Drawable disableDrawable = createDisableTile(context);
        PorterDuffColorFilter focusedFilter = new PorterDuffColorFilter(colorFocused, PorterDuff.Mode.MULTIPLY);
        PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(colorNormal, PorterDuff.Mode.MULTIPLY);

        // A view that is disabled and not focused matches both of the first two entries. The
        // disabled tile is added before them.
        addState(new int[]{-android.R.attr.state_enabled}, disableDrawable, normalFilter);
        addState(new int[]{-android.R.attr.state_focused}, normalDrawable, normalFilter);
        addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusedDrawable, focusedFilter);
        addState(new int[]{android.R.attr.state_pressed}, focusedDrawable, focusedFilter);
    }

    @SuppressWarnings("deprecation")
    private BitmapDrawable createDisableTile(Context context) {
        // The cast requires the disabled resource to be a bitmap image. Its bitmap is repeated
        // horizontally across the screen width and drawn once into a new bitmap of that size.
        BitmapDrawable disableDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_edittext_disabled);
        Rect rect = new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, disableDrawable.getIntrinsicHeight());
        disableDrawable.setTileModeX(Shader.TileMode.REPEAT);
        disableDrawable.setBounds(rect);

        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), disableDrawable.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        disableDrawable.draw(canvas);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // With bottom gravity, the strip keeps its own height at the bottom of the view instead of
        // being stretched to fill it.
        bitmapDrawable.setGravity(Gravity.BOTTOM);

        return bitmapDrawable;
    }
}
