/*
 * Empty interface that declares no methods and no behaviour.
 */
package com.b2w.droidwork.presenter.department;

public interface DepartmentPresenter {

}
