/*
 * Describes one published content component: title, link, type, product data, optional string
 * attributes and an optional list of child components. Instances come from the nested Creator,
 * which fills one privately constructed object field by field and hands it out from build();
 * afterwards only a few setters change it. The type checks compare the type string with
 * SpaceyConstants values, and getLine prefers the department over the line.
 */
package com.b2w.droidwork.model.spacey;

import com.b2w.droidwork.model.product.Product;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Dados que definem um componente da publicacao
 */
public class SpaceyComponent implements SpaceyConstants {
    private String title;
    private String url;
    private String type;
    private Product product;

    /**
     * NON_EMPTY makes Jackson leave this and the other annotated strings out of serialized output
     * when they are null or empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String tag;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String epar;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String viewMode;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String hotsite;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String franq;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String department;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String line;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String productId;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String minItemsLine;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String opn;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String image;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String crmKey;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String key;

    /**
     * Children make the components a tree; SpaceyContent reads the first component's children for
     * banner, coupon, sliced-price and highlight lists.
     */
    private List<SpaceyComponent> spaceyComponentList;

    private Product productOffer;

    private String imageHeaderTag;

    /**
     * Private, so outside code gets instances only through Creator.
     */
    private SpaceyComponent() {
    }

    public String getEpar() {
        return epar;
    }

    public String getDepartment() {
        return department;
    }

    public String getFranq() {
        return franq;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getHotsite() {
        return hotsite;
    }

    public String getImageHeaderTag() {
        return imageHeaderTag;
    }

    public void setImageHeaderTag(String imageHeaderTag) {
        this.imageHeaderTag = imageHeaderTag;
    }

    public void setHotsite(String hotsite) {
        this.hotsite = hotsite;
    }

    public List<SpaceyComponent> getChildrenList() {
        return spaceyComponentList;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getViewMode() {
        return viewMode;
    }

    public String getMinItemsLine() {
        return minItemsLine;
    }

    public String getOpn() {
        return opn;
    }

    public String getCrmKey() {
        return crmKey;
    }

    public String getKey() {
        return key;
    }

    /**
     * Never returns null, because calling equals on the constant gives false for a null type.
     */
    public Boolean isDailyOffer() {
        return DAILY_OFFER.equals(type);
    }

    /**
     * Matches the plain banner type, which differs from the banner-app value that isBanner checks.
     */
    public Boolean isCampaign() {
        return BANNER.equals(type);
    }

    public Boolean isBanner() {
        return "banner-app".equals(type);
    }

    public String getUrl() {
        return url;
    }

    public void setProductOffer(Product product) {
        this.productOffer = product;
    }

    /**
     * Retornar o line do department ou line, de acordo com o que foi povoado
     */
    public String getLine() {
        // A blank department (null, empty or whitespace only) falls back to line; for example
        // department " " and line "x" gives "x".
        return StringUtils.isNotBlank(department) ? department : line;
    }

    /**
     * Mutates the single component created in its constructor, and build returns that same
     * instance. Calling a with method after build changes the object already handed out, and
     * building twice returns one shared object.
     */
    public static class Creator {
        private SpaceyComponent component;

        public Creator() {
            component = new SpaceyComponent();
        }

        public Creator withTitle(String title) {
            component.title = title;
            return this;
        }

        public Creator withType(String type) {
            component.type = type;
            return this;
        }

        public Creator withEpar(String epar) {
            component.epar = epar;
            return this;
        }

        public Creator withUrl(String url) {
            component.url = url;
            return this;
        }

        public Creator withFranq(String franq) {
            component.franq = franq;
            return this;
        }

        public Creator withViewMode(String viewMode) {
            component.viewMode = viewMode;
            return this;
        }

        public Creator withDepartment(String department) {
            component.department = department;
            return this;
        }

        public Creator withHotsite(String hotsite) {
            component.hotsite = hotsite;
            return this;
        }

        public Creator withTag(String tag) {
            component.tag = tag;
            return this;
        }

        public Creator withLine(String line) {
            component.line = line;
            return this;
        }

        public Creator withProductId(String productId) {
            component.productId = productId;
            return this;
        }

        public Creator withProduct(Product product) {
            component.product = product;
            return this;
        }

        public Creator withMinItemsLine(String minItemsLine) {
            component.minItemsLine = minItemsLine;
            return this;
        }

        public Creator withOpn(String opn) {
            component.opn = opn;
            return this;
        }

        public Creator withImage(String image) {
            component.image = image;
            return this;
        }

        public Creator withCrmKey(String crmKey) {
            component.crmKey = crmKey;
            return this;
        }

        public Creator withKey(String key) {
            component.key = key;
            return this;
        }

        /**
         * Stores the caller's list itself, so later edits to that list show in the component.
         */
        public Creator withChildrenList(List<SpaceyComponent> spaceyComponentList) {
            component.spaceyComponentList = spaceyComponentList;
            return this;
        }

        public Creator withImageHeaderTag(String imageHeaderTag) {
            component.imageHeaderTag = imageHeaderTag;
            return this;
        }

        public SpaceyComponent build() {
            return component;
        }

    }
}
