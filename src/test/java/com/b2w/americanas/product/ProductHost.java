package com.b2w.americanas.product;

import android.app.Activity;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.ProductActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the product tests share: the product page opened as the app opens it, and its texts with plain spaces. */
public abstract class ProductHost extends AppHost {

    static Activity productPage(String productId) {
        return launch(ProductActivity.newActivity(RuntimeEnvironment.getApplication(), productId));
    }

    static List<String> shown(Activity activity) {
        List<String> shown = new ArrayList<>();
        for (String text : texts(activity)) {
            shown.add(text.replaceAll("[\\s\\u00a0]+", " ").trim());
        }
        return shown;
    }
}
