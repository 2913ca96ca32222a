package com.b2w.droidwork.model.b2wapi.customer.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Holds either person ("pf") or corporate ("pj") data. Each constructor sets exactly one, and
 * NON_EMPTY drops the other from the JSON.
 */
public class CustomerType implements Serializable {

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("pj")
    private CorporateType corporateType;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("pf")
    private PersonType personType;

    public CustomerType(PersonType personType) {
        this.personType = personType;
    }

    public CustomerType(CorporateType corporateType) {
        this.corporateType = corporateType;
    }

    /**
     * Retorna um objeto com todas as informações de um CPF
     *
     * @return PersonType {@link PersonType}
     */
    public PersonType getPersonType() {
        return personType;
    }

    /**
     * Retorna um objeto com todas as informações de um CNPJ
     *
     * @return CorporateType {@link CorporateType}
     */
    public CorporateType getCorporateType() {
        return corporateType;
    }

    public void prepareForUpdate() {
        // Null checks are needed because only one of the two sub-types is ever set.
        if (getCorporateType() != null)
            getCorporateType().prepareForUpdate();
        if (getPersonType() != null)
            getPersonType().prepareForUpdate();
    }
}
