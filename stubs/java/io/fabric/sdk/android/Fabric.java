// Stand-in for Fabric (not served by a registry): members this app calls only.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts kits once; each kit is then found by its class.
 */
public class Fabric {

    private static final Fabric sInstance = new Fabric();
    private static final Map<Class<? extends Kit>, Kit> sKits = new HashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (!sKits.containsKey(kit.getClass())) {
                sKits.put(kit.getClass(), kit);
            }
        }
        return sInstance;
    }

    /** The started kit of that class, or null if Fabric.with never got one. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        return kitClass.cast(sKits.get(kitClass));
    }
}
