package com.b2w.droidwork.model.b2wapi.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class Phone implements Serializable {

    private String ddd;
    private String number;

    /**
     * Not sent in the JSON; the slot it occupies in Telephones carries the type instead.
     */
    @JsonIgnore
    private Type type;

    public enum Type {
        MAIN, SECONDARY, BUSINESS,
    }

    /**
     * Método construtor para forma fluída (ddd, numero)
     *
     * @param ddd    TIPO STRING 2 carácteres
     * @param number TIPO STRING 9 carácteres
     * @param type   TIPO Tipo do telefone
     */
    public Phone(String ddd, String number, Type type) {
        this.ddd = ddd;
        this.number = number;
        this.type = type;
    }

    /**
     * Método construtor para forma numero completo
     *
     * @param fullPhone TIPO STRING 2 carácteres ddd 9 carácteres número
     * @param type      TIPO Tipo do telefone
     */
    public Phone(String fullPhone, Type type) {
        //garante que o número está tratado
        fullPhone = fullPhone.replaceAll("[^\\d]", "");
        // Non-digits are removed first, then the first two digits become the area code. Example:
        // "(41) 12345-6789" gives ddd "41" and number "123456789". With fewer than two digits, ddd
        // and number stay null.
        if (fullPhone.length() >= 2) {
            this.ddd = fullPhone.substring(0, 2);
            this.number = fullPhone.substring(2);
        }
        this.type = type;
    }

    public String getDdd() {
        return ddd;
    }

    public String getNumber() {
        return number;
    }

    public Type getType() {
        return type;
    }

    @JsonIgnore
    public String getPhoneString() {
        return ddd + number;
    }
}
