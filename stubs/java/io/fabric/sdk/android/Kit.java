// Stand-in for Fabric (not served by a registry): members this app calls only.
package io.fabric.sdk.android;

/**
 * A service Fabric.with starts (Crashlytics, Answers).
 */
public abstract class Kit {
}
