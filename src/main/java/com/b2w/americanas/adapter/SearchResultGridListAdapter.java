/*
 * Declares an empty class with no fields or methods.
 */
package com.b2w.americanas.adapter;

public class SearchResultGridListAdapter {

}
