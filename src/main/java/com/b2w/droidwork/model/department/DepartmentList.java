/*
 * Maps a data XML root to its departments and flattens them into one list of section headers and
 * items. Each department contributes its name string followed by its menu items, and the header
 * positions are recorded separately.
 */
package com.b2w.droidwork.model.department;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class DepartmentList {

    @ElementList(inline = true)
    private List<Department> departmentList;
    /**
     * Mixes Strings (headers) with MenuItems, so readers must check each element's type.
     */
    private List<Object> flatItemsList = new ArrayList<>();
    private List<Integer> headerItemsIdxList = new ArrayList<>();

    public List<Department> getDepartmentList() {
        return departmentList;
    }

    /**
     * Call once after parsing: a second call appends everything again, and departmentList must be
     * non-null. Example: A with two items and B with one give [A, a1, a2, B, b1] and header
     * indexes [0, 3].
     */
    public void init() {
        for (Department department : departmentList) {
            headerItemsIdxList.add(flatItemsList.size());
            flatItemsList.add(department.getParentName());
            if (department.getMenuItemList() != null) {
                flatItemsList.addAll(department.getMenuItemList());
            }
        }
    }

    public List<Object> getFlatItemsList() {
        return flatItemsList;
    }

    public List<Integer> getParentsIndex() {
        return headerItemsIdxList;
    }

    public Boolean hasDepartments(){
        return this.departmentList != null && !this.departmentList.isEmpty();
    }
}
