package com.b2w.droidwork.model.factory;

import java.util.Comparator;

/**
 * Esta classe é o comparador genérico baseado na classe do Tipo de Filter passado como parâmetro
 */
public interface Sorter<F> {

    /**
     * Método que cria um comparator do tipo solicitado
     */
    Comparator sort(Integer comparatorType);
}
