/*
 * Brazilian-real money value held as a BigDecimal. It is built from a Double or from a pt-BR
 * currency string and printed with a pt-BR currency formatter. Amounts set through setAmount are
 * rounded HALF_UP to two decimals. The arithmetic methods return new instances, except add and
 * subtract, which return this unchanged when the argument is null, zero or negative.
 */
package com.b2w.droidwork.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Money implements Serializable, Comparable<Money> {

    /**
     * The pt-BR locale groups with "." and uses "," as the decimal mark, so "1.234,56" parses to
     * 1234.56.
     */
    private static final NumberFormat numberFormatter = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    private static final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

    /**
     * BigDecimal.ZERO has scale 0, not the scale 2 that setAmount gives; equals(Object) and
     * hashCode take scale into account, so 0 and 0.00 differ there, while compareTo and
     * equals(Money) treat them as equal.
     */
    private BigDecimal amount = BigDecimal.ZERO;

    public Money() {
    }

    public Money(Double amount) {
        if (amount != null) {
            // new BigDecimal(double) keeps the exact binary value, so 0.1 first becomes
            // 0.1000000000000000055…; setAmount then rounds it to 0.10. A null argument leaves the
            // amount at zero.
            this.setAmount(new BigDecimal(amount));
        }
    }

    public Money(String value) {
        try {
            // Strings that fail the pattern, and any parse exception, leave the amount at zero;
            // the exception is printed and swallowed. For "R$ 1.234,56" the prefix is removed, the
            // parse gives 1234.56, and the scale is set to 2.
            if (isCurrencyString(value)) {
                this.amount = new BigDecimal(numberFormatter.parse(value.replace("R$ ", "")).doubleValue());
                this.amount = this.amount.setScale(2, RoundingMode.HALF_UP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAmount(BigDecimal amount) {
        this.amount = amount.setScale(2, RoundingMode.HALF_UP);
    }

    private Boolean isCurrencyString(String value) {
        // The pattern needs a comma followed by any number of digits, with an optional "R$ "
        // prefix and optional "." groups before it: "10,5" and "R$ 1.000,00" match, "10" does not.
        // It is compiled again on every call.
        Pattern brCurrencyPattern = Pattern.compile("(R\\$\\s)?(\\d{1,3}\\.)?(\\d{3}\\.)*?\\d{1,3},\\d*");
        Matcher m = brCurrencyPattern.matcher(value);
        return m.matches();
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public String prettyPrint() {
        // The replace puts a plain space after each "R$" the formatter emits.
        return currencyFormatter.format(this.amount.doubleValue()).replace("R$", "R$ ");
    }

    public String prettyPrintNegative() {
        return "- " + currencyFormatter.format(this.amount.doubleValue()).replace("R$", "R$ ");
    }

    public String prettyPrintPositive() {
        return "+ " + currencyFormatter.format(this.amount.doubleValue()).replace("R$", "R$ ");
    }

    public Boolean hasValue() {
        // Only positive amounts count; zero and negative both return false.
        return this.amount.doubleValue() > 0;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (amount == null ? 0 : amount.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Money other = (Money) obj;
        if (amount == null) {
            if (other.amount != null) {
                return false;
            }
        } else if (!amount.equals(other.amount)) {
            return false;
        }
        return true;
    }

    public Money subtract(Money money) {
        // A null, zero or negative argument returns this object itself, so 10.00 minus -5.00 stays
        // 10.00. Otherwise the result is a new instance rounded to two decimals.
        Money newMoney = this;
        if (money != null && money.hasValue()) {
            BigDecimal newAmount = this.amount.subtract(money.amount);
            newMoney = new Money();
            newMoney.setAmount(newAmount);
        }
        return newMoney;
    }

    public Money add(Money money) {
        Money newMoney = this;
        if (money != null && money.hasValue()) {
            BigDecimal newAmount = this.amount.add(money.amount);
            newMoney = new Money();
            newMoney.setAmount(newAmount);
        }
        return newMoney;
    }

    public Money multiply(Integer quantity) {
        // The quantity must not be null, because it is unboxed. For example 2.50 × 3 gives 7.50.
        BigDecimal newAmount = this.amount.multiply(new BigDecimal(quantity));
        Money newMoney = new Money();
        newMoney.setAmount(newAmount);

        return newMoney;
    }

    public static String formatDecimal(float number) {
        return currencyFormatter.format(number).replace("R$", "R$ ");
    }

    public static String formatDecimal(String number) {
        // A blank value returns the fixed "R$ 0,00". Anything else goes through Float.parseFloat,
        // which expects a "." decimal mark ("12.5", not "12,5") and throws NumberFormatException
        // on text that is not a number.
        return (StringUtils.isBlank(number)) ? "R$ 0,00" : formatDecimal(Float.parseFloat(number));
    }

    public boolean greaterThan(Money money) {
        // BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores scale, so 5 and 5.00 are
        // neither greater nor less than each other.
        return this.getAmount().compareTo(money.getAmount()) == 1;
    }

    public boolean lessThan(Money money) {
        return this.getAmount().compareTo(money.getAmount()) == -1;
    }

    /**
     * This overload runs only when the argument's static type is Money; collections call
     * equals(Object), which also compares scale.
     */
    public boolean equals(Money money) {
        return this.getAmount().compareTo(money.getAmount()) == 0;
    }

    /**
     * The percentage is a fraction: 0.1 of 200.00 gives 20.00. The next method uses 1 - 0.1 = 0.9,
     * giving 180.00; the inexact double is rounded away by setAmount.
     */
    public Money getPercentage(double percentage) {
        Money money = new Money();
        money.setAmount(this.getAmount().multiply(new BigDecimal(percentage)));
        return money;
    }

    public Money getPercentageDiffAmount(double percentage) {
        Money money = new Money();
        money.setAmount(this.getAmount().multiply(new BigDecimal(1 - percentage)));
        return money;
    }

    @Override
    public int compareTo(Money otherMoney) {
        return this.getAmount().compareTo(otherMoney.getAmount());
    }
}
