/*
 * Deserializes an XML stream into a DepartmentList with the Simple XML Persister and runs its
 * init() before handing it back.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.department.DepartmentList;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DepartmentParser implements IParser<DepartmentList> {

    @Override
    public DepartmentList parseInput(InputStream input) throws Exception {
        Serializer generator = new Persister();
        DepartmentList departmentList = generator.read(DepartmentList.class, input);
        // Runs before the return, so no caller gets a list that skipped init().
        departmentList.init();
        return departmentList;
    }

}
