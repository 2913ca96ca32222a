/*
 * String-keyed map of extra order properties, filled by the chained Creator builder.
 */
package com.b2w.droidwork.model.b2wapi.order;

import java.io.Serializable;
import java.util.HashMap;

public class OrderProperties extends HashMap<String, Object> implements Serializable {

    public static class Creator {

        /**
         * Every Creator builds into one map, and build hands back that same instance. Calls to
         * with... made after build() still change the map that was returned.
         */
        private OrderProperties orderProperties = new OrderProperties();

        public Creator() {}

        public Creator withOneClick(Boolean oneClick){
            // A null argument is still stored under its key rather than being skipped.
            orderProperties.put("oneClick", oneClick);
            return this;
        }

        public Creator withOrigin(String origin){
            orderProperties.put("origin", origin);
            return this;
        }

        public Creator withOriginVersion(String originVersion){
            orderProperties.put("originVersion", originVersion);
            return this;
        }

        public OrderProperties build(){
            return orderProperties;
        }
    }
}
