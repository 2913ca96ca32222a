/*
 * Converts a response stream into a T; failures are thrown.
 */
package com.b2w.droidwork.parser;

import java.io.InputStream;

public interface IParser<T> {
    T parseInput(InputStream responseStream) throws Exception;
}
