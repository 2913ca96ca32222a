/*
 * A card view that inflates item_lasa_button into itself and opens LasaActivity from the view's
 * context when tapped.
 */
package com.b2w.americanas.customview.button;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaActivity;
import com.b2w.droidwork.customview.card.BaseCompatCardView;

public class LasaStoreModeButton extends BaseCompatCardView {

    public LasaStoreModeButton(Context context) {
        this(context, null);
    }

    public LasaStoreModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_lasa_button, this, true);
        // The listener is set on the card itself, so a tap anywhere on content that does not
        // consume clicks starts the activity.
        setOnClickListener(onLasaStoreModeClickListener());
    }

    private View.OnClickListener onLasaStoreModeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An explicit intent with no extras, started through the view's own context.
                Intent intent = new Intent(getContext(), LasaActivity.class);
                getContext().startActivity(intent);
            }
        };
    }
}
