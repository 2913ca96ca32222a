/*
 * Builds the JSON body of a recommendation request: store, session, user and page identifiers,
 * lists of queries, categories, clicks and cart entries, and the showcases to fill, each given as
 * a ShowcaseRequest, with a reserve list. Every field is marked NON_EMPTY, so Jackson leaves out
 * nulls and empty strings or lists when it writes the request. toString uses that to produce
 * pretty-printed JSON.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

public class RecommendationRequest implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String storeId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String sid;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String uid;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String page;
    /**
     * allowRepeated, refresh and blackList have no constructor parameter or setter here, so they
     * stay null and are never written.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean allowRepeated;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean refresh;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> queryList;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> categoryList;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> clickList;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> blackList;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> cartList;
    /**
     * recList holds the showcases to fill, and recListReserve a second list of the same form; each
     * is omitted when null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<ShowcaseRequest> recList;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<ShowcaseRequest> recListReserve;

    public RecommendationRequest(String storeId,
                                 String sid,
                                 String uid,
                                 String page,
                                 List<String> queryList,
                                 List<String> categoryList,
                                 List<String> clickList,
                                 List<String> cartList,
                                 List<ShowcaseRequest> recList,
                                 List<ShowcaseRequest> recListReserve) {
        this.storeId = storeId;
        this.sid = sid;
        // The uid is stored with the "neemu" prefix, so getUid returns the prefixed form; a null
        // uid becomes the text "neemunull" and is still written.
        this.uid = "neemu" + uid;
        this.page = page;
        // Lists are kept by reference, not copied, so changes the caller makes later show up when
        // the request is serialized.
        this.queryList = queryList;
        this.categoryList = categoryList;
        this.clickList = clickList;
        this.cartList = cartList;
        this.recList = recList;
        this.recListReserve = recListReserve;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }

    public String getPage() {
        return page;
    }

    public Boolean getAllowRepeated() {
        return allowRepeated;
    }

    public Boolean getRefresh() {
        return refresh;
    }

    public List<String> getQueryList() {
        return queryList;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public List<String> getClickList() {
        return clickList;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    public List<String> getCartList() {
        return cartList;
    }

    public List<ShowcaseRequest> getRecList() {
        return recList;
    }

    public List<ShowcaseRequest> getRecListReserve() {
        return recListReserve;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Pretty-printed output from a new ObjectMapper; a serialization error makes the
            // result an empty string.
            result = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            result = "";
        }

        return result;
    }
}
