/*
 * View contract that receives a Money value to update its shown values and a ServiceOption to set
 * its cart value.
 */
package com.b2w.droidwork.presenter.services;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

public interface ServiceSummaryView {
    void updateValues(Money money);

    void setValueCart(ServiceOption serviceOption);
}
