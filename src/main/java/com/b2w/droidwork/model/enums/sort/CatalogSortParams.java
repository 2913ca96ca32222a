/*
 * Lists the catalog sort choices, each pairing a display title with a sort type string and a
 * direction. The type string already ends with the direction, as in rankasc, which also has the
 * direction asc.
 */
package com.b2w.droidwork.model.enums.sort;

public enum CatalogSortParams implements ISortParams{

    BEST_SELLER("Mais Vendidos", "rankasc", "asc"),
    PRICE_DESC("Maior Preço", "lowestSalesPricedesc", "desc"),
    PRICE_ASC("Menor Preço", "lowestSalesPriceasc", "asc"),
    BEST_RATINGS("Melhor Avaliados", "averageOverallRatingdesc", "desc"),
    NAME_ASC("Nome A-Z", "itemNameSortasc", "asc"),
    NAME_DESC("Nome Z-A", "itemNameSortdesc", "desc");

    /**
     * Set once by the constructor and never changed.
     */
    private String sortTitle, sortType, sortDir;

    CatalogSortParams(String sortTitle, String sortType, String sortDirection) {
        this.sortTitle = sortTitle;
        this.sortType = sortType;
        this.sortDir = sortDirection;
    }


    @Override
    public String getSortTitle() {
        return sortTitle;
    }

    @Override
    public String getSortType(){
        return sortType;
    }

    @Override
    public String getSortDir() {
        return sortDir;
    }

    /**
     * Returns a new array of every constant, so any single constant can supply the full option
     * list through ISortParams.
     */
    public ISortParams[] getValues(){
        return values();
    }
}
