/*
 * Resolves display text, an icon, a URL and analytics keys for one of two product services, chosen
 * by a service id string. The constructor maps that id to a ServiceType, and the resource names
 * stored there are turned into values through IdentifierUtils, so missing strings come back empty.
 * The URL comes from the extras of the "product_service" feature, which is read when the object is
 * created. ServiceMetrics pairs each type with the resource names of its add and remove analytics
 * keys.
 */
package com.b2w.droidwork;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;

public class ServiceUtils {
    private IdentifierUtils mIdentifierUtils;
    private ServiceType type;
    /**
     * Initialized for each instance before the constructor body runs.
     */
    private Feature productServicesFeature = B2WApplication.getFeatureByService("product_service");

    public ServiceUtils(Context context, String serviceType) {
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        // Any id other than the insurance id, including an unknown one, yields WARRANTY.
        type = ServiceType.getServiceTypeById(serviceType);
    }

    public String getServiceName() {
        return mIdentifierUtils.getStringByIdentifier(type.getServiceNameIdentifier());
    }

    public Drawable getServiceImage() {
        return mIdentifierUtils.getDrawableByIdentifier(type.getResourceIdentifier());
    }

    public String getServiceDisclaimer() {
        return mIdentifierUtils.getStringByIdentifier(type.getDisclaimerIdentifier());
    }

    public String getDefaultServiceCardName() {
        return mIdentifierUtils.getStringByIdentifier(type.getCardNameIdentifier());
    }

    /**
     * Only a warranty with a non-zero time gets the option disclaimer: WARRANTY with 12 returns
     * the resolved text, while WARRANTY with 0 or INSURANCE with any value returns "".
     */
    public String getServiceOptionCardDisclaimer(int extendedWarrantyTime) {
        if (type.equals(ServiceType.WARRANTY) && extendedWarrantyTime != 0) {
            return mIdentifierUtils.getStringByIdentifier("warranty_card_option_disclaimer");
        } else {
            return "";
        }
    }

    public String getUrl() {
        // Passes "" as the default to use when the feature has no extra under the type's URL key.
        return productServicesFeature.getExtra(type.getUrlIdentifier(), "");
    }

    private ServiceMetrics getMetrics() {
        return type.getMetrics();
    }

    public String getAddMetricKey() {
        // Two lookups: the metrics enum supplies a resource name, and IdentifierUtils resolves it
        // to the string used as the analytics key.
        return mIdentifierUtils.getStringByIdentifier(getMetrics().getAddServiceMetrickey());
    }

    public String getRemoveMetricKey() {
        return mIdentifierUtils.getStringByIdentifier(getMetrics().getRemoveServiceMetrickey());
    }

    /**
     * Each constant holds resource names, not the analytics keys themselves.
     */
    enum ServiceMetrics {
        INSURANCE_METRICS("analytics_key_services_add_insurance", "analytics_key_services_remove_insurance"),
        WARRANTY_METRICS("analytics_key_services_add_warranty", "analytics_key_services_remove_warranty");

        private String addServiceMetricKey;
        private String removeServiceMetricKey;

        ServiceMetrics(String addServiceMetricKey, String removeServiceMetricKey) {
            this.addServiceMetricKey = addServiceMetricKey;
            this.removeServiceMetricKey = removeServiceMetricKey;
        }

        public String getAddServiceMetrickey() {
            return addServiceMetricKey;
        }

        public String getRemoveServiceMetrickey() {
            return removeServiceMetricKey;
        }

    }

    enum ServiceType {
        /**
         * Arguments in order: the service id matched against input, then resource names for the
         * name string, icon drawable, disclaimer string and card-name string, the feature-extra
         * key for the URL, and the metrics pair.
         */
        INSURANCE("ROUBO_FURTO", "service_insurance_description", "ic_insurance", "service_insurance_disclaimer",
                "service_insurance_card_name", "service_insurance_url", ServiceMetrics.INSURANCE_METRICS),
        WARRANTY("GARANTIA_ESTENDIDA", "service_warranty_description", "ic_warranty", "service_warranty_disclaimer",
                "service_warranty_card_name", "service_warranty_url", ServiceMetrics.WARRANTY_METRICS);

        private String serviceId;
        private String serviceNameIdentifier;
        private String resourceIdentifier;
        private String disclaimerIdentifier;
        private String cardNameIdentifier;
        private String urlIdentifier;
        private ServiceMetrics metrics;

        ServiceType(String serviceId, String serviceNameIdentifier, String resourceIdentifier,
                    String disclaimerIdentifier, String cardNameIdentifier, String urlIdentifier,
                    ServiceMetrics metrics) {
            this.serviceId = serviceId;
            this.serviceNameIdentifier = serviceNameIdentifier;
            this.resourceIdentifier = resourceIdentifier;
            this.disclaimerIdentifier = disclaimerIdentifier;
            this.cardNameIdentifier = cardNameIdentifier;
            this.urlIdentifier = urlIdentifier;
            this.metrics = metrics;
        }

        public String getServiceNameIdentifier() {
            return serviceNameIdentifier;
        }

        public String getResourceIdentifier() {
            return resourceIdentifier;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getDisclaimerIdentifier() {
            return disclaimerIdentifier;
        }

        public String getCardNameIdentifier() {
            return cardNameIdentifier;
        }

        public String getUrlIdentifier() {
            return urlIdentifier;
        }

        /**
         * Only an exact, case-sensitive match with INSURANCE's id selects INSURANCE;
         * "GARANTIA_ESTENDIDA" and unknown ids all give WARRANTY, and a null id throws
         * NullPointerException from equals.
         */
        public static ServiceType getServiceTypeById(String serviceClassId) {
            ServiceType type = WARRANTY;

            if(serviceClassId.equals(INSURANCE.serviceId)) {
                type = INSURANCE;
            }

            return type;
        }

        public ServiceMetrics getMetrics() {
            return metrics;
        }
    }


}
