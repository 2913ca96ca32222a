/*
 * Maps the data attached to an incoming notification, with "notificationData" as the JSON root
 * name. The class has no setters or constructor arguments, so its values can only be filled by
 * deserialization. The opt-in text and the order-tracking ID are exposed for callers to act on.
 */
package com.b2w.droidwork.model.b2wapi.hermes;

import com.fasterxml.jackson.annotation.JsonRootName;

import org.apache.commons.lang3.StringUtils;

/**
 * Notification data json description.
 */
@JsonRootName("notificationData")
public class NotificationDataJson {

    private String messageId;
    private String id;
    private String optIn;
    private OrderTracking orderTracking;

    public String getId() {
        return id;
    }

    public String getOptIn() {
        return optIn;
    }

    /**
     * Returns true only when optIn is not null, not empty and not made up of whitespace alone.
     */
    public Boolean hasOptIn() {
        return StringUtils.isNotBlank(optIn);
    }

    public String getMessageId() {
        return messageId;
    }

    public OrderTracking getOrderTracking() {
        return orderTracking;
    }

    /**
     * Nested object that carries only the ID of the tracked order.
     */
    public static class OrderTracking {

        private String id;

        public String getId() {
            return id;
        }
    }
}
