/*
 * Maps a sort option's title to a Comparator that orders Favorite entries, and also supplies a
 * separate comparator that orders favorites by their stock and price state. getComparator matches
 * the title from ISortParams against fixed display strings. It then builds one of the nested
 * comparators, passing SORT_TYPE_ASC or SORT_TYPE_DESC. Most nested comparators multiply their
 * natural comparison by that stored sign, so one class serves both directions.
 */
package com.b2w.droidwork.model.factory;

import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.product.favorite.Favorite;

import java.util.Comparator;

public class SortFactory {
    /**
     * Multiplier applied to a natural comparison: 1 keeps it, -1 reverses it.
     */
    private static final int SORT_TYPE_ASC = 1;
    private static final int SORT_TYPE_DESC = -1;

    private static final String NAME_ASC = "Nome A-Z";
    private static final String NAME_DESC = "Nome Z-A";

    private static final String NEWEST = "Mais Recentes";
    private static final String PRICE_ASC = "Menor Preço";
    private static final String PRICE_DESC = "Maior Preço";
    private static final String BEST_RATINGS = "Melhor Avaliados";
    private static final String BLACK_FRIDAY = "Quero ver na Black Friday";

    /**
     * Matching uses exact, case-sensitive equals on the title; any title not listed, BEST_RATINGS
     * included, falls to rating descending.
     */
    public static Comparator<Favorite> getComparator(ISortParams sortParams) {
        Comparator<Favorite> comparator;
        if(sortParams.getSortTitle().equals(NAME_ASC)) {
            comparator = new NameComparator(SORT_TYPE_ASC);
        } else if(sortParams.getSortTitle().equals(NAME_DESC)) {
            comparator = new NameComparator(SORT_TYPE_DESC);
        } else if(sortParams.getSortTitle().equals(NEWEST)) {
            // Descending date puts the most recently added favorites first.
            comparator = new DateComparator(SORT_TYPE_DESC);
        } else if(sortParams.getSortTitle().equals(PRICE_ASC)) {
            comparator = new PriceComparator(SORT_TYPE_ASC);
        } else if(sortParams.getSortTitle().equals(PRICE_DESC)) {
            comparator = new PriceComparator(SORT_TYPE_DESC);
        } else if(sortParams.getSortTitle().equals(BLACK_FRIDAY)) {
            comparator = new BlackFridayComparator(SORT_TYPE_DESC);
        } else  {
            comparator = new RatingComparator(SORT_TYPE_DESC);
        }

        return comparator;
    }

    public static Comparator<Favorite> getStateComparator() {
        return new StateComparator();
    }

    static class NameComparator implements Comparator<Favorite>{
        Integer sortType;
        public NameComparator(int sortType){
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            // Case-insensitive name order; with sortType -1, comparing "abc" to "Abd" gives a
            // negative result that becomes positive, so Z-A order results.
            return item1.getProduct().getName().compareToIgnoreCase(item2.getProduct().getName()) * sortType;
        }
    }

    static class DateComparator implements Comparator<Favorite>{
        Integer sortType;
        public DateComparator(int sortType){
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            return item1.getAddedDate().compareTo(item2.getAddedDate()) * sortType;
        }
    }

    static class PriceComparator implements Comparator<Favorite>{
        Integer sortType;
        public PriceComparator(int sortType){
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            return (item1.getCurrentPrice().compareTo(item2.getCurrentPrice()) * sortType);
        }
    }

    static class RatingComparator implements Comparator<Favorite>{
        Integer sortType;
        public RatingComparator(int sortType){
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            return item1.getRating().compareTo(item2.getRating()) * sortType;
        }
    }

    static class BlackFridayComparator implements Comparator<Favorite>{
        Integer sortType;
        public BlackFridayComparator(int sortType){
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            // Arguments are swapped so a favorite with the flag set sorts before one without,
            // whatever sortType holds.
            return Boolean.compare(item2.getBlackFridayFlag(), item1.getBlackFridayFlag());
        }
    }

    static class StockComparator implements Comparator<Favorite> {
        Integer sortType;
        public StockComparator(int sortType) {
            this.sortType = sortType;
        }
        @Override
        public int compare(Favorite item1, Favorite item2) {
            return (item1.getCurrentStock()) ? (sortType * -1) : (item2.getCurrentStock()) ? sortType : 0;
        }
    }

    /**
     * Orders favorites by a fixed rank, lowest first: price off, then back to stock, then all
     * others.
     */
    static class StateComparator implements Comparator<Favorite> {
        @Override
        public int compare(Favorite lhs, Favorite rhs) {
            return Integer.compare(rank(lhs), rank(rhs));
        }

        private static int rank(Favorite item) {
            // Back to stock is checked first, so an item that has both states ranks 1, not 0.
            return item.hasBackToStock() ? 1 : item.hasPriceOff() ? 0 : 2;
        }
    }
}
