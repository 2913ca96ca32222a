/*
 * Lists the partner sort choices. The type carries no direction suffix, so NAME_ASC and NAME_DESC
 * share itemNameSort and differ only in asc or desc.
 */
package com.b2w.droidwork.model.enums.sort;

public enum PartnerSortParams implements ISortParams {

    BEST_SELLER("Mais Vendidos", "salesPrice", "asc"),
    NAME_ASC("Nome A-Z", "itemNameSort", "asc"),
    NAME_DESC("Nome Z-A", "itemNameSort", "desc");

    private String sortTitle, sortType, sortDir;

    PartnerSortParams(String sortTitle, String sortType, String sortDir) {
        this.sortTitle = sortTitle;
        this.sortType = sortType;
        this.sortDir = sortDir;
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
     * Returns all three constants as ISortParams.
     */
    public ISortParams[] getValues(){
        return values();
    }
}
