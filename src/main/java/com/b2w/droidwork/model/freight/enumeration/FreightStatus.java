/*
 * Freight result codes; fromString returns SUCESSO, SEM_ESTOQUE or CEP_INEXISTENTE on an exact
 * name match, otherwise ERRO_GENERICO; null throws.
 */
package com.b2w.droidwork.model.freight.enumeration;

public enum FreightStatus {
    SUCESSO, SEM_ESTOQUE, CEP_INEXISTENTE, CEP_INEXISTENTE_MKT, ERRO_GENERICO;

    public static FreightStatus fromString(String status) {
        return status.equals(SUCESSO.name()) ? SUCESSO : status.equals(SEM_ESTOQUE.name()) ? SEM_ESTOQUE : status.equals(CEP_INEXISTENTE.name()) ? CEP_INEXISTENTE : ERRO_GENERICO;
    }
}
