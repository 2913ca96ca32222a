/*
 * Collects string keys and integer request codes grouped into nested interfaces by area: app-start
 * flags and general request codes at the top, then activity keys split by product, department,
 * search, register, daily offer and cart, followed by web-view, service, notification, permission
 * and email-help groups. Every member is implicitly public static final, so each value is a
 * compile-time constant copied into the classes that use it, and changing one means recompiling
 * those callers.
 */
package com.b2w.droidwork.constant;

public interface Intent {

    String APP_START = "appStart";
    String APP_START_FROM_PUSH = "appStartFromPush";
    String APP_START_FROM_NOTIFICATION = "appStartFromNotification";
    /**
     * Request codes here are small integers and several repeat: 1 here and in Cart, 2 for buy-now,
     * daily offer and the freight-error result, and 3 for product services and the web-view
     * checkout.
     */
    int INTENT_REQUEST_CODE = 1;
    int INTENT_PRODUCT_BUY_NOW_REQUEST_CODE = 2;
    int INTENT_PRODUCT_SERVICES_REQUEST_CODE = 3;

    interface Activity {

        String PARENT_ACTIVITY_CLASS = "parentActivityClass";

        String TITLE = "title";

        String MARKET_PLACE = "marketPlace";

        String PARTNER = "partner";

        interface Product {

            String PRODUCT_ID = "productId";

            String SKU = "sku";

            String MISSING_SIZE = "missingSize";

            String MISSING_COLOR = "missingColor";

            String PRODUCT = "product";

            String FAVORITE = "favorite";

            String SELLER_NAME = "sellerName";

            String SORT_MODE_CATALOG = "sortModeCatalog";

            String SORT_MODE_PARTNER = "sortModePartner";

            String RATING_RESULT = "ratingResult";

            //Specification technical
            String SPEC_TECS = "specTecs";

            // Actions
            String FREIGHT_ERROR_STRING = "freightError";

            /**
             * A result code, not a request code; its value 2 equals
             * INTENT_PRODUCT_BUY_NOW_REQUEST_CODE, so handlers tell them apart by which parameter
             * they compare.
             */
            int BUY_NOW_FREIGHT_ERROR_RESULT_CODE = 2;
        }

        interface Department {
            String SUB_DEPT_NAME = "subDeptName";

            String MENU_ITEM = "menuItem";

            String MENU_PARENT_ID = "menuParentId";

            String MENU_ITEM_ID = "menuItemId";

            String MENU_ITEM_TITLE = "menuItemTitle";
        }

        interface Search {

            String QUERY = "query";
        }

        interface Register {

            String CUSTOMER = "customer";

            String HAS_RESUME_DATA = "hasResumeData";

            String HAS_ONE_CLICK = "hasOneClick";

            String ADDRESS_ID = "addressId";

            String ADDRESS = "address";

            String TOKEN = "token";
        }

        interface DailyOffer {

            int INTENT_REQUEST_CODE_SINGLE_OFFER = 2;
        }

        interface Cart {

            int INTENT_REQUEST_CODE_APPLY_VOUCHER = 1;

            String HAS_ONE_CLICK_ENABLED = "hasOneClickEnabled";

            String CART_LINE_LIST = "cartLineList";

            String CART_ID = "cartId";

            String CHECKOUT_ID = "checkoutId";
        }
    }

    /**
     * TITLE, CART_ID and CHECKOUT_ID here hold the same strings as their counterparts in Activity
     * and Activity.Cart, so either constant reads the same entry.
     */
    interface WebView {

        String TITLE = "title";

        String URL = "url";

        String IS_DISMISSABLE = "isDismissable";

        String HTML = "html";

        String EXTERNAL_OFFER = "externalOffer";

        String DO_CHECKOUT = "doCheckout";

        String LOAD_CART = "loadCart";

        String LOAD_PAYMENT = "loadPayment";

        String HAS_REFRESH_ICON = "hasRefreshIcon";

        /**
         * These three values keep an m prefix that the constant names lack, and readers must use
         * the exact strings shown.
         */
        String HAS_VIDEO_DATA = "mHasVideoData";

        String HAS_PRODUCT_DATA = "mHasProductData";

        String HAS_STATIC_CONTENT = "mHasStaticContent";

        int BUY_NOW_CHECKOUT_REQUEST_CODE = 3;

        String CART_ID = "cartId";

        String CHECKOUT_ID = "checkoutId";

        String ORDER_TRACKING_FROM_NOTIFICATION = "orderTrackingFromNotification";
    }

    /**
     * SKU here equals Activity.Product.SKU, both being "sku".
     */
    interface Service{
        String SELLER_ID = "sellerId";

        String SKU = "sku";

        String KEY_SERVICES = "productService";

        String SELECTED_SERVICES = "selectedServices";

        String CART_ACTIVITY_INTENT = "cart_activity";
    }

    /**
     * Each value ends in Setting and differs from its constant name; for example,
     * PROMOTION_AND_OFFERS holds "eventSetting".
     */
    interface Notification {

        String FAV_PROD_AVAILABLE = "favoriteStockSetting";
        String FAV_PROD_DISCOUNT = "favoriteDiscountSetting";
        String ORDER_STATUS_CHANGED = "orderStatusSetting";
        String PROMOTION_AND_OFFERS = "eventSetting";
        String TOGGLE_NOTIFICATION_SETTINGS = "deactivateSetting";

        interface NotificationData {
            String PUSH_ID = "pushId";
            String MESSAGE_ID = "messageId";
            String ORDER_ID = "orderId";
        }
    }

    interface Permission {
        int CAMERA_PERMISSION_REQUEST_CODE = 41;
    }

    /**
     * Unlike the other groups, these values repeat the constant names in upper case.
     */
    interface EmailHelp {
        String FEEDBACK_DRAFT_MESSAGE = "FEEDBACK_DRAFT_MESSAGE";
        String FEEDBACK_DRAFT_ORDER_ID = "FEEDBACK_DRAFT_ORDER_ID";
    }
}
