/*
 * Catalog queries whose replies the converter deserializes straight into model types: home
 * highlights, department product lists, department details, and seller products and info. Every
 * parameter is a query string except the department id in getDepartmentById. Retrofit 1 leaves out
 * any query parameter passed as null, so optional filters can simply be null.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.HighlightItemList;
import com.b2w.droidwork.model.department.DepartmentList;
import com.b2w.droidwork.model.marketplace.info.PartnerInfoList;
import com.b2w.droidwork.model.product.ProductList;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface CatalogRestClient {

    /**
     * opn, epar, crmKey and franq are passed through as query parameters of the same names; they
     * recur in the department listings below.
     */
    @GET("/mobile_products_departments_offers")
    Observable<HighlightItemList> getHomeOffersHighlights(
            @Query("menuId") final String menuId,
            @Query("opn") String opn,
            @Query("epar") String epar,
            @Query("crmKey") String crmKey,
            @Query("franq") String franq);

    /**
     * Dotted names such as ofertas.offset are literal parameter names; offset and limit are
     * Integer so that null drops them from the URL.
     */
    @GET("/mobile_products_by_department_filtered")
    Observable<ProductList> getFilteredProductsByDepartment(
            @Query("menuId") final String menuId,
            @Query("ofertas.order") final String ofertasOrder,
            @Query("ofertas.dir") final String ofertasDir,
            @Query("opn") final String opn,
            @Query("epar") final String epar,
            @Query("crmKey") final String crmKey,
            @Query("franq") final String franq,
            @Query("ofertas.offset") final Integer ofertasOffset,
            @Query("ofertas.limit") final Integer ofertasLimit);

    /**
     * Differs from the filtered listing by addressing the department through the id parameter and
     * adding tag and groupId.
     */
    @GET("/mobile_products_by_department")
    Observable<ProductList> getExternalOfferProducts(
            @Query("id") final String departmentId,
            @Query("tag") final String tag,
            @Query("ofertas.order") final String ofertasOrder,
            @Query("ofertas.dir") final String ofertasDirection,
            @Query("opn") final String opn,
            @Query("epar") final String epar,
            @Query("crmKey") final String crmKey,
            @Query("franq") final String franq,
            @Query("ofertas.offset") final Integer ofertasOffset,
            @Query("ofertas.limit") final Integer ofertasLimit,
            @Query("groupId") final String groupId);

    @GET("/mobile_departments/{department_id}")
    Observable<DepartmentList> getDepartmentById(
            @Path("department_id") final String departmentId);

    /**
     * The seller listing uses plain order, dir, offset and limit names without the ofertas.
     * prefix, and sends the query argument as q.
     */
    @GET("/mobile_products_by_seller")
    Observable<ProductList> getProductsBySeller(
            @Query("partnerName") final String partnerName,
            @Query("q") final String query,
            @Query("order") final String order,
            @Query("dir") final String dir,
            @Query("offset") final Integer offset,
            @Query("limit") final Integer limit);

    @GET("/mobile_seller_by_name")
    Observable<PartnerInfoList> getPartnerInfo(
            @Query("partnerName") final String partnerName);

    @GET("/mobile_product_home_list")
    Observable<HighlightItemList> getHomeProductList();
}
