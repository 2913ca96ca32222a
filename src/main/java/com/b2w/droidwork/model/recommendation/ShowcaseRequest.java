/*
 * Describes one showcase slot in a recommendation request. It is written to JSON inside
 * RecommendationRequest and by its own toString. Four constructors set overlapping subsets of the
 * fields, and the number of arguments picks which one runs. Two of them take vid and div and two
 * do not; within each pair, one also takes pid. Whatever a constructor leaves out stays null and,
 * because every field is NON_EMPTY, is left out of the JSON.
 */
package com.b2w.droidwork.model.recommendation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

public class ShowcaseRequest implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer vid;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String div;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String gid;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String pid;
    /**
     * offset, productId, categoryId, query, resultList, enableSku and recTitle are never assigned
     * in this class, so they stay null and never appear in the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String offset;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String type;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String productId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String categoryId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String query;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> resultList;
    /**
     * categoryFilter is kept by reference as passed; an empty list is omitted the same way as
     * null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> categoryFilter;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean enableSku;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean enableMainProduct;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean enableProductRefresh;
    /**
     * minResult and maxResult are passed through unchecked; nothing here enforces that min does
     * not exceed max, or that either is non-negative.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer minResult;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer maxResult;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String mainProductTitle;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String recTitle;

    /**
     * Chosen for ten arguments; sets vid and div alongside gid and leaves pid null. Its fourth
     * argument is type, while in the eleven-argument form the fourth is pid.
     */
    public ShowcaseRequest(Integer vid 
    					 , String div
    					 , String gid
    					 , String type  
    					 , List<String> categoryFilter
    					 , Boolean enableMainProduct
    					 , Boolean enableProductRefresh
    					 , Integer minResult
                         , Integer maxResult
                         , String mainProductTitle) {
        this.vid = vid;
        this.div = div;        
        this.gid = gid;
        this.type = type;
        this.categoryFilter = categoryFilter;
        this.enableMainProduct = enableMainProduct;
        this.enableProductRefresh = enableProductRefresh;
        this.minResult = minResult;
        this.maxResult = maxResult;
        this.mainProductTitle = mainProductTitle;
    }
    
    /**
     * Chosen for eleven arguments; the same as the ten-argument form plus pid, placed between gid
     * and type.
     */
    public ShowcaseRequest(Integer vid 
			 , String div
			 , String gid
			 , String pid
			 , String type  
			 , List<String> categoryFilter
			 , Boolean enableMainProduct
			 , Boolean enableProductRefresh
			 , Integer minResult
             , Integer maxResult
             , String mainProductTitle) {
    	this.vid = vid;
    	this.div = div;        
    	this.gid = gid;
    	this.pid = pid;
    	this.type = type;
    	this.categoryFilter = categoryFilter;
    	this.enableMainProduct = enableMainProduct;
    	this.enableProductRefresh = enableProductRefresh;
    	this.minResult = minResult;
    	this.maxResult = maxResult;
    	this.mainProductTitle = mainProductTitle;
        }
        
    /**
     * Chosen for eight arguments; leaves vid, div and pid null, so none of the three is written.
     */
    public ShowcaseRequest(String gid
			 , String type  
			 , List<String> categoryFilter
			 , Boolean enableMainProduct
			 , Boolean enableProductRefresh
			 , Integer minResult
             , Integer maxResult
             , String mainProductTitle) {        
    	this.gid = gid;
    	this.type = type;
    	this.categoryFilter = categoryFilter;
    	this.enableMainProduct = enableMainProduct;
    	this.enableProductRefresh = enableProductRefresh;
    	this.minResult = minResult;
    	this.maxResult = maxResult;
    	this.mainProductTitle = mainProductTitle;
    }
    
    /**
     * Chosen for nine arguments; the eight-argument form plus pid, with vid and div left null.
     */
    public ShowcaseRequest(String gid
					 , String pid
					 , String type  
					 , List<String> categoryFilter
					 , Boolean enableMainProduct
					 , Boolean enableProductRefresh
					 , Integer minResult
		             , Integer maxResult
		             , String mainProductTitle) {        
    this.gid = gid;
    this.pid = pid;
    this.type = type;
    this.categoryFilter = categoryFilter;
    this.enableMainProduct = enableMainProduct;
    this.enableProductRefresh = enableProductRefresh;
    this.minResult = minResult;
    this.maxResult = maxResult;
    this.mainProductTitle = mainProductTitle;
}


    /**
     * The getters return the fields as stored; Jackson uses these public getters to find the
     * properties to write.
     */
    public Integer getVid() {
        return vid;
    }

    public String getDiv() {
        return div;
    }

    public String getGid() {
        return gid;
    }

    public String getPid() {
        return pid;
    }

    public String getOffset() {
        return offset;
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getQuery() {
        return query;
    }

    public List<String> getResultList() {
        return resultList;
    }

    public List<String> getCategoryFilter() {
        return categoryFilter;
    }

    public Boolean getEnableSku() {
        return enableSku;
    }

    public Boolean getEnableMainProduct() {
        return enableMainProduct;
    }

    public Boolean getEnableProductRefresh() {
        return enableProductRefresh;
    }

    public Integer getMinResult() {
        return minResult;
    }

    public Integer getMaxResult() {
        return maxResult;
    }

    public String getMainProductTitle() {
        return mainProductTitle;
    }

    public String getRecTitle() {
        return recTitle;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Pretty-printed JSON from a new ObjectMapper; a serialization error yields an empty
            // string instead of an exception.
            result = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            result = "";
        }

        return result;
    }
}
