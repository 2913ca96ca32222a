/*
 * Constants for the map screens: a permission request code and the extra keys for stores and the
 * start location.
 */
package com.b2w.americanas.lasa.constant;

public interface LasaIntent {

    public interface Map {
        public final int MAP_PERMISSION_REQUEST_CODE = 37;

        public final String STORE_LIST = "storeList";

        public final String START_LOCATION = "startLocation";

        public final String STORE = "store";
    }

}
