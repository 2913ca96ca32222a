/*
 * Describes one variant's distinguishing values (SKU code, primary and secondary colour, size)
 * read from a skudiffs element. Each getter HTML-unescapes its value on every call.
 */
package com.b2w.droidwork.model.product;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "skudiffs", strict = false)
public class SkuDiff implements Serializable {

    private static final String UNIQUE_SIZE = "ÚNICO";

    @Attribute(required = false)
    private String sku;

    @Attribute(required = false)
    private String primaryColor;

    /**
     * The field name matches the XML attribute secundaryColor, so renaming the field changes which
     * attribute Simple XML reads.
     */
    @Attribute(required = false)
    private String secundaryColor;

    @Attribute(required = false)
    private String size;

    public String getSku() {
        return StringEscapeUtils.unescapeHtml3(sku);
    }

    public String getPrimaryColor() {
        return StringEscapeUtils.unescapeHtml3(primaryColor);
    }

    public String getSecondaryColor() {
        return StringEscapeUtils.unescapeHtml3(secundaryColor);
    }

    /**
     * A null, empty or whitespace-only size yields "ÚNICO", which FashionSku.isUniqueSize
     * recognizes after stripping accents.
     */
    public String getSize() {
        return StringUtils.isBlank(size) ? StringEscapeUtils.unescapeHtml3(UNIQUE_SIZE) : StringEscapeUtils.unescapeHtml3(size);
    }
}
