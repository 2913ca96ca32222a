// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

/**
 * Something the user did that EventService reports.
 */
public abstract class Event {
}
