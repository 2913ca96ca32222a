/*
 * Models a search response of products, department facets, other facets and query metadata, filled
 * by Jackson. Derived views join the two facet lists, flatten the selected facets and list product
 * ids. The copy constructor reuses a base result's facets and metadata with a new product list.
 */
package com.b2w.droidwork.model.search;

import com.b2w.droidwork.model.filter.Facet;
import com.b2w.droidwork.model.filter.IFacet;
import com.b2w.droidwork.model.product.Product;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Colecao de produtos + lista de departamento (se houver)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResultList implements Serializable {

    @JsonProperty("facets_departments")
    private List<Facet> facetsDeptList = new ArrayList<>();

    @JsonProperty("facets")
    private List<Facet> facetsList = new ArrayList<>();

    @JsonProperty("products")
    private List<Product> searchProductList;

    @JsonProperty("query_metadata")
    @JsonIgnoreProperties("true")
    private QueryMetadata queryMetadata;

    public SearchResultList() {
    }

    /**
     * Takes the base's facet lists and metadata object by reference, so later changes to them show
     * in both instances; only the product list is replaced.
     */
    public SearchResultList(SearchResultList base, List<Product> productList) {
        this.queryMetadata = base.getQueryMetadata();
        this.facetsList = base.getFacetsList();
        this.facetsDeptList = base.getFacetsDeptList();
        this.searchProductList = productList;
    }

    public List<Facet> getFacetsDeptList() {
        return facetsDeptList;
    }

    public List<Facet> getFacetsList() {
        return facetsList;
    }

    public List<Product> getProductList() {
        return searchProductList;
    }

    public QueryMetadata getQueryMetadata() {
        return queryMetadata;
    }

    /**
     * A missing metadata object or a missing count gives zero. For example, a response without
     * query_metadata yields 0, and hasResults() then returns false.
     */
    public int getTotalResultCount() {
        Integer count = queryMetadata == null ? null : queryMetadata.getTotalResultCount();
        return count == null ? 0 : count;
    }

    public Boolean hasResults() {
        return getTotalResultCount() > 0;
    }

    /**
     * Index 0 always holds the department facets and index 1 the other facets.
     */
    public List<List<Facet>> getCombinedFacets() {
        List<List<Facet>> combinedFacetList = new ArrayList<>();
        combinedFacetList.add(0, getFacetsDeptList());
        combinedFacetList.add(1, getFacetsList());
        return combinedFacetList;
    }

    /**
     * Walks department facets first, then the other facets. A selected facet is added itself, and
     * the selected facets it reports from getSelectedFacets are added whether or not it is
     * selected.
     */
    public List<IFacet> getSelectedFacets() {
        List<IFacet> selectedFacets = new ArrayList<>();

        // Junta os dois primeiros nós
        List<Facet> allFacetsList = new ArrayList<>();
        allFacetsList.addAll(facetsDeptList);
        allFacetsList.addAll(facetsList);

        // Percorre a lista adicionando somente os facets que estao selecionados
        for (Facet facet : allFacetsList) {
            if (facet.isSelected())
                selectedFacets.add(facet);

            selectedFacets.addAll(facet.getSelectedFacets());
        }

        return selectedFacets;
    }

    /**
     * Keeps product order, and throws NullPointerException when the product list is null, as after
     * JSON without products or a copy built with null.
     */
    public List<String> getProductIds() {
        List<String> productIdList = new ArrayList<>();
        for (Product p : searchProductList)
            productIdList.add(p.getProdId());

        return productIdList;
    }
}
