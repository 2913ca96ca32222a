/*
 * Declares an empty class with no fields and only a no-argument constructor.
 */
package com.b2w.droidwork.model.product.favorite;

public class WhishlistItem {

    public WhishlistItem(){

    }
}
