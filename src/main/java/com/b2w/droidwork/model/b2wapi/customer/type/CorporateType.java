package com.b2w.droidwork.model.b2wapi.customer.type;

import java.io.Serializable;

public class CorporateType implements Serializable {
    private String corporateName;
    private String responsibleName;
    private String cnpj;
    private String stateInscription;
    /**
     * Stored as an enum. The constructor string is matched case-insensitively against the constant
     * names.
     */
    private IEType indicatorIERecipient;

    public CorporateType(String corporateName, String responsibleName, String cnpj, String stateInscription, String indicatorIERecipient)
    {
        this.corporateName = corporateName;
        this.responsibleName = responsibleName;
        this.cnpj = cnpj;
        this.stateInscription = stateInscription;
        // Example: "Tax_Payer" maps to tax_payer; any unmatched or null string leaves the field
        // null.
        this.indicatorIERecipient = IEType.fromAbbreviation(indicatorIERecipient);
    }

    /**
     * Retorna a razão social da empresa ou nome do adquirente.
     *
     * @return String Razão social
     */
    public String getCorporateName() {
        return corporateName;
    }

    /**
     * Nome do responsável pela transação
     *
     * @return String responsavel
     */
    public String getResponsibleName() {
        return responsibleName;
    }

    /**
     * CNPJ do cliente
     *
     * @return String CNPJ do cliente
     */
    public String getCnpj() {
        return cnpj;
    }

    /**
     * Retorna a inscrição estadual
     *
     * @return String : a inscrição estadual
     */
    public String getStateInscription() {
        return stateInscription;
    }

    /**
     * Indicador do tipo de ie (TAX_PAYER,EXEMPT_FROM_TAXES,NON_TAX_PAYER)
     *
     * @return String indicador do tipo de ie
     */
    public String getIndicatorIERecipient() {
        // The upper-cased constant name, such as "TAX_PAYER", matches getDescription(). A null
        // field yields null.
        return indicatorIERecipient == null ? null : indicatorIERecipient.name().toUpperCase();
    }

    public void prepareForUpdate() {
        // The CNPJ is cleared before an update request is built.
        this.cnpj = null;
    }

    public enum IEType {
        tax_payer("TAX_PAYER"),
        exempt_from_taxes("EXEMPT_FROM_TAXES"),
        non_tax_payer("NON_TAX_PAYER");

        private String description;

        IEType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public static IEType fromAbbreviation(String abbreviation) {
            // Compares against the constant name, not the description, ignoring case. Returns null
            // when nothing matches.
            return tax_payer.name().equalsIgnoreCase(abbreviation) ? IEType.tax_payer :
                    exempt_from_taxes.name().equalsIgnoreCase(abbreviation) ? IEType.exempt_from_taxes :
                            non_tax_payer.name().equalsIgnoreCase(abbreviation) ? IEType.non_tax_payer :
                                    null;
        }
    }


}
