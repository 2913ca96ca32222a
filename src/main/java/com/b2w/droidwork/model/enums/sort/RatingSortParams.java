/*
 * Lists the review sort choices, each a display title, a field name and a direction. Two fields
 * appear twice, once for each direction.
 */
package com.b2w.droidwork.model.enums.sort;

public enum RatingSortParams implements ISortParams{

    MOST_USEFUL_REVIEWS("Avaliações mais úteis", "Helpfulness", "desc"),
    MOST_COMMENTED_REVIEWS("Avaliações mais comentadas", "TotalCommentCount", "desc"),
    NEWER_REVIEWS("Avaliações mais recentes", "SubmissionTime", "desc"),
    OLDER_REVIEWS("Avaliações mais antigas", "SubmissionTime", "asc"),
    POSITIVE_REVIEWS("Avaliações mais positivas", "Rating", "desc"),
    NEGATIVE_REVIEWS("Avaliações mais negativas", "Rating", "asc");

    private String sortTitle, sortType, sortDir;

    RatingSortParams(String sortTitle, String sortType, String sortDirection) {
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
     * Joins type and direction with a colon, so OLDER_REVIEWS gives "SubmissionTime:asc".
     */
    public String getSortString() {
        return String.format("%s:%s", getSortType(), getSortDir());
    }

    /**
     * Unlike the other sort enums, this returns an empty array instead of the constants. values()
     * still gives all six.
     */
    @Override
    public ISortParams[] getValues() {
        return new ISortParams[0];
    }
}
