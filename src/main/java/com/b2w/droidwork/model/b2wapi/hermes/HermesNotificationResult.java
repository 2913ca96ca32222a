/*
 * Holds the outcome reported for a single notification message: the message's ID and a status
 * taken from a fixed set. The constructor sets both values once, and nothing in the class changes
 * them afterwards. Callers read the status as the enum's text rather than as the enum itself.
 */
package com.b2w.droidwork.model.b2wapi.hermes;

import java.io.Serializable;

/**
 * Hermes notification result model description.
 */
public class HermesNotificationResult implements Serializable {

    private String messageId;
    private NotificationStatus notificationStatus;

    public HermesNotificationResult(String messageId, NotificationStatus notificationStatus) {
        this.messageId = messageId;
        this.notificationStatus = notificationStatus;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Delegates to the enum, so notificationStatus must not be null. A null status throws
     * NullPointerException here.
     */
    public String getStatus() {
        return notificationStatus.getStatus();
    }

    public enum NotificationStatus {
        RECEIVED("RECEIVED"),
        OPENED("OPENED"),
        /**
         * The text for this status uses a hyphen ("OPT-OUT"), so it differs from the constant's
         * name, which uses an underscore.
         */
        OPT_OUT("OPT-OUT"),
        ORDERED("ORDERED"),
        UNKNOWN("UNKNOWN");

        String status;

        NotificationStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
