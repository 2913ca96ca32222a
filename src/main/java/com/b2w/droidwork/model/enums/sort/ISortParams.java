/*
 * Common contract for sort option enums: a title, a type, a direction that may be null, and a set
 * of options.
 */
package com.b2w.droidwork.model.enums.sort;

import java.io.Serializable;

public interface ISortParams extends Serializable {

    String getSortTitle();

    String getSortType();

    String getSortDir();

    ISortParams[] getValues();
}
