/*
 * A titled group of technical specifications: an optional title attribute plus the specTec
 * elements listed inline under the specTecs element. The title is unescaped once and cached, while
 * the list is returned exactly as parsed.
 */
package com.b2w.droidwork.model.product;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "specTecs", strict = false)
public class SpecTecs implements Serializable {

    @Attribute(required = false)
    private String title;

    @ElementList(inline = true)
    private List<SpecTec> specTecList;

    // Cached on first access.
    private String unescapedTitle = null;

    public SpecTecs() {
    }

    public List<SpecTec> getSpecTecList() {
        return specTecList;
    }

    public String getTitle() {
        if (unescapedTitle == null) {
            unescapedTitle = StringEscapeUtils.unescapeHtml3(title);
        }

        return unescapedTitle;
    }
}
