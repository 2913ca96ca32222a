/*
 * Deserializes an XML response stream into a HighlightItemList with Simple XML, using a new
 * Persister per call.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.HighlightItemList;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HighlightItemsParser implements IParser<HighlightItemList> {

	@Override
	public HighlightItemList parseInput(InputStream responseStream) throws Exception {

		Serializer serializer = new Persister();
		// Mapping errors thrown by read pass to the caller.
		return serializer.read(HighlightItemList.class, responseStream);
	}
}
