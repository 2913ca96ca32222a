/*
 * Lists the search sort choices, each a display title with a numeric code. Declaration order
 * differs from code order, so ordinal() and the code are not interchangeable.
 */
package com.b2w.droidwork.model.enums.sort;

public enum SearchSortParams implements ISortParams {

    RELEVANCE("Mais Relevantes", 0),
    BEST_SELLER("Mais Vendidos", 6),
    BEST_RATINGS("Melhor Avaliados", 5),
    PRICE_ASC("Menor Preço", 2),
    PRICE_DESC("Maior Preço", 1);

    private String sortTitle;

    private Integer sortType;

    SearchSortParams(String sortTitle, Integer sortType) {
        this.sortTitle = sortTitle;
        this.sortType = sortType;
    }


    @Override
    public String getSortTitle() {
        return sortTitle;
    }

    @Override
    public String getSortType() {
        // The code is returned as text, so BEST_SELLER gives "6".
        return String.valueOf(sortType);
    }

    @Override
    public String getSortDir() {
        // Always null, as no direction is kept.
        return null;
    }

    public ISortParams[] getValues(){
        return values();
    }
}
