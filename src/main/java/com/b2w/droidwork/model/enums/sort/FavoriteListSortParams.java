/*
 * Lists the favorite-list sort choices, each a display title paired with a numeric code from 0 to
 * 6 in declaration order.
 */
package com.b2w.droidwork.model.enums.sort;

public enum FavoriteListSortParams implements ISortParams {

    NEWEST("Mais Recentes", 0),
    PRICE_ASC("Menor Preço", 1),
    PRICE_DESC("Maior Preço", 2),
    BEST_RATINGS("Melhor Avaliados", 3),
    NAME_ASC("Nome A-Z", 4),
    NAME_DESC("Nome Z-A", 5),
    BLACK_FRIDAY("Quero ver na Black Friday", 6);

    private String sortTitle;

    private Integer sortType;

    FavoriteListSortParams(String sortTitle, int sortType) {
        this.sortTitle = sortTitle;
        this.sortType = sortType;
    }


    @Override
    public String getSortTitle() {
        return sortTitle;
    }

    /**
     * The code is returned as text, so NAME_ASC gives "4".
     */
    @Override
    public String getSortType() {
        return String.valueOf(sortType);
    }

    /**
     * No direction is kept for these choices, so this is always null.
     */
    @Override
    public String getSortDir() {
        return null;
    }

    public ISortParams[] getValues(){
        return values();
    }
}
