/*
 * Maps a parent XML element, read non-strictly, to its optional name attribute and the inline menu
 * items under it; either may be null.
 */
package com.b2w.droidwork.model.department;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "parent", strict = false)
public class Department {

    @ElementList(inline = true, required = false)
    ArrayList<MenuItem> menuItemList;

    @Attribute(required = false)
    private String name;

    /**
     * The name is HTML-unescaped on every call.
     */
    public String getParentName() {
        return StringEscapeUtils.unescapeHtml3(name);
    }

    public ArrayList<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    /**
     * Linear search for the first item whose menuId equals id, giving null when there are no items
     * or no match.
     */
    public MenuItem getDepartmentById(String id){
        if (menuItemList == null) return null;
        for (MenuItem menuItem : menuItemList) {
            if (menuItem.getMenuId().equals(id)) return menuItem;
        }
        return null;
    }
}
