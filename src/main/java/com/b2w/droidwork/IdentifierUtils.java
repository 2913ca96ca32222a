/*
 * Looks up app resources by name instead of by generated id. Each name is resolved in the app's
 * own package with Resources.getIdentifier, and for strings, plurals, drawables, colours and
 * string arrays the value is then loaded. A single lazily created instance keeps the context from
 * its first getInstance call. The id getters return 0 for an unknown name; getStringByIdentifier
 * turns a failed lookup into an empty string, while the other loading getters let the resource
 * exception propagate.
 */
package com.b2w.droidwork;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class IdentifierUtils {

    private static final String TAG_IDENTIFIER_UTILS = "IdentifierUtils";

    /**
     * Stored as given rather than as the application context, and kept for as long as the static
     * instance lives.
     */
    private Context mContext;
    private static IdentifierUtils mIdentifierUtils;

    private IdentifierUtils(Context context) {
        mContext = context;
    }

    /**
     * Later calls ignore their context argument and reuse the first one.
     */
    public static IdentifierUtils getInstance(Context context) {
        if (mIdentifierUtils == null) {
            mIdentifierUtils = new IdentifierUtils(context);
        }
        return mIdentifierUtils;
    }

    /**
     * Returns the formatted string for the given resource name, or an empty string if it cannot be resolved.
     */
    public String getStringByIdentifier(String stringIdentifier, Object... formatArgs) {
        String string;
        try {
            // An unknown name becomes id 0, so getString throws. A format error from formatArgs is
            // caught the same way, and the caller cannot tell either case from a real empty
            // string.
            string = mContext.getString(getStringIdByIdentifier(stringIdentifier), formatArgs);
        } catch (Exception e) {
            Log.e(TAG_IDENTIFIER_UTILS, "MISSING STRING");
            string = "";
        }
        return string;
    }

    public String getQuantityStringIdByIdentifier(String stringIdentifier, int quantity, Object... formatArgs) {
        // "plurals" selects the quantity-string resource type; quantity chooses the plural form
        // and formatArgs fill its placeholders, so quantities 1 and 3 can give different texts.
        int id = mContext.getResources().getIdentifier(stringIdentifier, "plurals", mContext.getPackageName());
        return mContext.getResources().getQuantityString(id, quantity, formatArgs);
    }

    /**
     * Shared by getStringByIdentifier; callers that need the raw id can check it for 0 before
     * loading anything.
     */
    public int getStringIdByIdentifier(String stringIdentifier) {
        return mContext.getResources().getIdentifier(stringIdentifier, "string", mContext.getPackageName());
    }

    public int getItemIdByIdentifier(String idIdentifier) {
        return mContext.getResources().getIdentifier(idIdentifier, "id", mContext.getPackageName());
    }

    public int getDimenByIdentifier(String dimenIdentifier) {
        return mContext.getResources().getIdentifier(dimenIdentifier, "dimen", mContext.getPackageName());
    }

    public int getLayoutByIdentifier(String layoutIdentifier) {
        return mContext.getResources().getIdentifier(layoutIdentifier, "layout", mContext.getPackageName());
    }

    public int getMenuByIdentifier(String menuIdentifier) {
        return mContext.getResources().getIdentifier(menuIdentifier, "menu", mContext.getPackageName());
    }

    public Drawable getDrawableByIdentifier(String drawableIdentifier) {
        // The identifier is resolved inline, so an unknown name reaches getDrawable as id 0.
        Drawable drawable = mContext.getResources().getDrawable(
                mContext.getResources().getIdentifier(drawableIdentifier, "drawable", mContext.getPackageName()));

        if (drawable == null) {
            //Fall back to the default image when the drawable resolves to null.
            drawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("bt_help", "drawable", mContext.getPackageName()));
        }
        return drawable;
    }

    public int getDrawableIdByIdentifier(String drawableIdentifier) {
        return mContext.getResources().getIdentifier(drawableIdentifier, "drawable", mContext.getPackageName());
    }

    public int getXmlByIdentifier(String xmlIdentifier) {
        return mContext.getResources().getIdentifier(xmlIdentifier, "xml", mContext.getPackageName());
    }

    /**
     * getColor without a theme is deprecated on newer APIs, and the annotation silences that
     * warning.
     */
    @SuppressWarnings("deprecation")
    public int getColorByIdentifier(String colorIdentifier) {
        return mContext.getResources().getColor(mContext.getResources().getIdentifier(colorIdentifier, "color", mContext.getPackageName()));
    }

    public int getStyleableByIdentifier(String stylableIdentifier) {
        return mContext.getResources().getIdentifier(stylableIdentifier, "styleable", mContext.getPackageName());
    }

    public int getStyleByIdentifier(String styleIdentifier) {
        return mContext.getResources().getIdentifier(styleIdentifier, "style", mContext.getPackageName());
    }

    public String[] getStringArrayByIdentifier(String arrayIdentifier) {
        // "array" resolves the same type that string-array resources are declared under.
        return mContext.getResources().getStringArray(mContext.getResources().getIdentifier(arrayIdentifier, "array", mContext.getPackageName()));
    }

}
