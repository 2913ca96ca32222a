package com.b2w.americanas.product;

import android.app.Activity;
import android.content.Intent;

import com.b2w.americanas.AppHost;
import com.b2w.americanas.activity.ProductActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the product tests share: the product page opened as the app opens it, and its texts with plain spaces. */
public abstract class ProductHost extends AppHost {

    static Activity productPage(String productId) {
        return launch(ProductActivity.newActivity(RuntimeEnvironment.getApplication(), productId));
    }

    /** The next activity the app started of this type; those of other types are passed over. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static List<String> shown(Activity activity) {
        List<String> shown = new ArrayList<>();
        for (String text : texts(activity)) {
            shown.add(text.replaceAll("[\\s\\u00a0]+", " ").trim());
        }
        return shown;
    }
}
