// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

public class DeeplinkEvent extends Event {

    private final String mDeeplinkLaunchUrl;

    public DeeplinkEvent(String deeplinkLaunchUrl) {
        mDeeplinkLaunchUrl = deeplinkLaunchUrl;
    }
}
