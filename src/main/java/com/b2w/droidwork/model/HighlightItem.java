/*
 * Maps one XML "list" element through Simple XML into a highlight block: an optional title
 * attribute and the product elements nested directly inside it. With strict set to false, unknown
 * elements and attributes are skipped rather than failing the parse.
 */
package com.b2w.droidwork.model;

import com.b2w.droidwork.model.product.Product;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "list", strict = false)
public class HighlightItem implements Serializable {

    @Attribute(required = false)
    String title;

    @ElementList(inline = true, required = false)
    ArrayList<Product> productList;

    /**
     * Simple XML creates the object through this empty constructor before filling in the annotated
     * fields.
     */
    public HighlightItem() {

    }

    /**
     * Decodes HTML entities, for example "&amp;" becomes "&".
     */
    public String getTitle() {
        // A null title returns null, since unescapeHtml3 passes null through.
        return StringEscapeUtils.unescapeHtml3(title);
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    /**
     * Joins the product ids with single spaces. For ids "12" and "34" the builder holds "12 34 ",
     * and trim drops the trailing space. An empty list gives "", and a null list throws, so check
     * hasProductList first.
     */
    public String getProdIds() {
        StringBuilder ids = new StringBuilder();
        for (Product p : productList) {
            ids.append(p.getProdId()).append(" ");
        }
        return ids.toString().trim();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    public boolean hasProductList() {
        return productList != null && !productList.isEmpty();
    }
}
