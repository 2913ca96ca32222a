/*
 * Common contract for facets and their items: title, params, flags, ordering.
 */
package com.b2w.droidwork.model.filter;

import java.io.Serializable;

public interface IFacet<T> extends Serializable, Comparable<T> {

    String getTitle();
    String getParams();
    Boolean isSelected();
    Boolean isEnabled();
}
