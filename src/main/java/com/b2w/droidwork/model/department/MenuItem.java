/*
 * Maps a menuItem XML element to its id, name, group, optional tag and a haveChildren flag that
 * defaults to true when the attribute is missing. Items sort with names containing CoolStuff
 * first, then by decoded name.
 */
package com.b2w.droidwork.model.department;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "menuItem", strict = false)
public class MenuItem implements Comparable<MenuItem>, Serializable {

    @Attribute
    private String menuId;

    @Attribute
    private String name;
    private String unescapedName = null;

    @Attribute
    private String group;

    @Attribute(required = false)
    private String tag;

    @Attribute(required = false)
    private boolean haveChildren = true;

    public String getMenuId() {
        return menuId;
    }

    /**
     * The decoded name is cached; a blank result is computed again on the next call. &apos; is
     * replaced separately because it is not an HTML 3 entity.
     */
    public String getName() {
        if (StringUtils.isBlank(unescapedName)) {
            unescapedName = StringEscapeUtils.unescapeHtml3(name);
            if (StringUtils.isNotBlank(unescapedName)) {
                unescapedName = unescapedName.replace("&apos;", "'");
            }
        }
        return unescapedName;
    }

    public String getGroup() {
        return group;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Uses the tag only when group is exactly empty. Otherwise every comma-and-space becomes one
     * space, so "A, B" becomes "A B". group must be non-null.
     */
    public String getFormattedGroup() {
        return "".equals(group) ? tag : group.replace(", ", " ");
    }

    /**
     * Names containing CoolStuff rank before those without. Two items on the same side compare by
     * name lexically and case-sensitively, so "Zeta" precedes "alpha". getName must be non-null
     * for both items.
     */
    @Override
    public int compareTo(MenuItem another) {
        boolean mine = getName().contains("CoolStuff");
        boolean theirs = another.getName().contains("CoolStuff");
        if (mine && !theirs) {
            return -1;
        } else if (theirs && !mine) {
            return 1;
        } else {
            return getName().compareTo(another.getName());
        }

    }

    public boolean haveChildren() {
        return this.haveChildren;
    }

    public void setHaveChildren(boolean haveChildren) {
        this.haveChildren = haveChildren;
    }
}
