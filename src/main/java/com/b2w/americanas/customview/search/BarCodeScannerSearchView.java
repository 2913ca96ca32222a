/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.b2w.americanas.customview.search;

public class BarCodeScannerSearchView {
}
