/*
 * Maps an optional estatico attribute of an XML data root to a string; other content is ignored
 * because strict is false.
 */
package com.b2w.droidwork.model.staticContent;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name="data", strict = false)
public class StaticContent {

	@Path("estatico")
	@Attribute(required = false)
	private String value;
	
	public String getStaticContent() {
		return value;
	}
}
