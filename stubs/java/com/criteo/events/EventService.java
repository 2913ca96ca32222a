// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends events with the country, language and customer id set on the service. With no network
 * the events are only kept, in order.
 */
public class EventService {

    private final List<Event> mSentEvents = new ArrayList<>();
    private String mCountry;
    private String mLanguage;
    private String mCustomerId;

    public EventService(Context context) {
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public void send(Event event) {
        mSentEvents.add(event);
    }
}
