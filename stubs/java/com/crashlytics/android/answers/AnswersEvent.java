// Stand-in for Crashlytics Answers (Fabric, not served by a registry): members this app calls only.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event's attributes by name; T is the event class, returned by the put methods for chaining.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    protected T put(String name, Object value) {
        mAttributes.put(name, value);
        return (T) this;
    }

    public T putCustomAttribute(String name, String value) {
        return put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }
}
