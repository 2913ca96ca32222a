/*
 * Declares a FavoriteList parser on the shared API parser base; both parseInput overloads return
 * null without reading their argument.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.product.favorite.FavoriteList;

import java.io.InputStream;

public class FavoriteListParser extends BaseApiParser<FavoriteList> {
    @Override
    public FavoriteList parseInput(Integer httpErrorStatus) {
        return null;
    }

    @Override
    public FavoriteList parseInput(InputStream input) throws Exception {
        return null;
    }
}
