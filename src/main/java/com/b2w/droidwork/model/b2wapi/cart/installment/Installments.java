/*
 * Response holding installment options in a list that starts empty and grows through addOption.
 * The error constructor passes the ErrorResponse to BaseApiResponse and leaves the list empty.
 */
package com.b2w.droidwork.model.b2wapi.cart.installment;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

public class Installments extends BaseApiResponse {
    private List<InstallmentOption> installmentOptions = new ArrayList<>();

    public Installments(ErrorResponse error) {
        super(error);
    }

    public Installments() { }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addOption(InstallmentOption option) {
        installmentOptions.add(option);
    }

    /**
     * Returns the backing list itself, so changes made by callers show up in this object.
     */
    public List<InstallmentOption> getInstallmentOptions() {
        return installmentOptions;
    }
}
