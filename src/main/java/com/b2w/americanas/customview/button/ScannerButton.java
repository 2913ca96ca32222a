/*
 * A text button styled entirely in code, with a fixed label and a barcode icon on its left.
 * Tapping it records an analytics screen event and then opens BarCodeScannerActivity. Each of the
 * three constructors reads the two padding dimensions before calling init, because init uses those
 * final fields for the padding and for the gap next to the icon.
 */
package com.b2w.americanas.customview.button;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.scanner.BarCodeScannerActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;

public class ScannerButton extends TextView implements View.OnClickListener {

    /**
     * Pixel sizes from dimension resources. Because they are final, every constructor must set
     * them before init runs.
     */
    private final int PADDING_MEDIDUM;
    private final int PADDING_BIG;

    public ScannerButton(Context context) {
        super(context);
        PADDING_MEDIDUM = (int) getResources().getDimension(R.dimen.padding_medium);
        PADDING_BIG = (int) getResources().getDimension(R.dimen.padding_big);
        init();
    }

    public ScannerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PADDING_MEDIDUM = (int) getResources().getDimension(R.dimen.padding_medium);
        PADDING_BIG = (int) getResources().getDimension(R.dimen.padding_big);
        init();
    }

    public ScannerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PADDING_MEDIDUM = (int) getResources().getDimension(R.dimen.padding_medium);
        PADDING_BIG = (int) getResources().getDimension(R.dimen.padding_big);
        init();
    }

    private void init() {
        setOnClickListener(this);

        // White background; the selector drawable set at the end of init replaces it.
        setBackgroundColor(Color.WHITE);
        setTextColor(getResources().getColor(R.color.text_color_gray));
        setText(R.string.scanner_button);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Raw pixels are used because getDimension already converts the resource to pixels; the
        // default sp unit would scale it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        // Horizontal padding only; the height comes from the text, and the gravity centres it
        // vertically.
        setPadding(PADDING_BIG, 0, PADDING_BIG, 0);
        setCompoundDrawablePadding(PADDING_MEDIDUM);
        setBackgroundResource(R.drawable.selector);
        // Places the drawable at the left at its intrinsic size, separated from the text by
        // PADDING_MEDIDUM.
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_barcode), null, null, null);
    }

    @Override
    public void onClick(View v) {
        // The event is tracked before the activity starts, so it is recorded even if the launch
        // throws.
        AnalyticsHelper.getInstance(getContext()).trackADBMobileScreen(getContext().getString(R.string.omniture_key_barcode_search), "Buscar");
        Intent i = new Intent(getContext(), BarCodeScannerActivity.class);
        getContext().startActivity(i);
    }

}
