/*
 * Describes one installment plan: the number of payments, the value of each payment, the total and
 * the interest figures. Amounts are kept as doubles and wrapped into cached Money objects the
 * first time they are read. prettyPrint uses those values to build a one-line label.
 */
package com.b2w.droidwork.model.b2wapi.cart.installment;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallmentOption {

    @JsonProperty("quantity")
    private Integer quantity;

    @JsonProperty("total")
    private Double total;

    @JsonProperty("value")
    private Double value;

    @JsonProperty("interestRate")
    private Double interestRate;

    @JsonProperty("annualCET")
    private Double annualCET;

    @JsonProperty("interestAmount")
    private Double interestAmount;

    /**
     * Money caches for total, value and interestAmount, each filled by the first call to its
     * getter.
     */
    private Money totalAmount;
    private Money installmentValue;
    private Money interestAmountMoney;

    public InstallmentOption(Integer quantity, Double total, Double value, Double annualCET, Double interestRate, Double interestAmount) {
        this.quantity = quantity;
        this.total = total;
        this.value = value;
        this.annualCET = annualCET;
        this.interestRate = interestRate;
        this.interestAmount = interestAmount;
    }

    /**
     * Sets value to the total and the rate to 0.00, so prettyPrint takes the no-interest branch.
     * annualCET and interestAmount stay null, so hasAnnualCET returns false.
     */
    public InstallmentOption(Integer quantity, Double total) {
        this.quantity = quantity;
        this.total = total;
        this.value = total;
        this.interestRate = 0.00;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Money getTotalAmount() {
        if (totalAmount == null) {
            this.totalAmount = new Money(total);
        }
        return totalAmount;
    }

    public Money getInstallmentValue() {
        if (installmentValue == null) {
            this.installmentValue = new Money(value);
        }
        return installmentValue;
    }

    public Double getAnnualCET() {
        return annualCET;
    }

    public Double getInterestRate() {
        return interestRate;
    }

    public Money getInterestAmount() {
        if (interestAmountMoney == null) {
            this.interestAmountMoney = new Money(interestAmount);
        }
        return interestAmountMoney;
    }

    public String prettyPrint() {
        StringBuilder sb = new StringBuilder();
        // For quantity 3 this gives 3x, then a tab, then de, then the installment Money as
        // pretty-printed by Money.
        sb.append(getQuantity()).append("x\tde ").append(getInstallmentValue().prettyPrint());
        // Unboxes interestRate, so the rate must be non-null here. Only an exact 0.0 selects the
        // sem juros text.
        if (getInterestRate() == 0.00) {
            sb.append(" sem juros");
        } else {
            sb.append(getInterestAmountPrettyPrint());
        }
        return sb.toString();
    }

    private String getInterestAmountPrettyPrint() {
        // Appends the raw double, so a rate of 1.99 yields " com juros de 1.99% a.m".
        return new StringBuilder().append(" com juros de ").append(getInterestRate()).append("% a.m").toString();
    }

    public Boolean hasAnnualCET() {
        // A null, zero or negative CET counts as absent.
        return (getAnnualCET() != null && getAnnualCET() > 0.0);
    }
}
