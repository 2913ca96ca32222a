/*
 * Pairs a SKU code and image with the colour and size of a clothing variant, built from a SkuDiff
 * and a Sku. Colour and size are stored raw and HTML-unescaped on each read. Equality and hashing
 * use only the SKU code, while ordering uses size.
 */
package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class FashionSku implements Serializable, Comparable<FashionSku> {

    private static final String SIZE_UNIQUE = "unico";

    /**
     * Fixed order of letter sizes used by compareTo; any size not in it gets index -1. JsonIgnore
     * keeps the list out of the JSON from toString.
     */
    @JsonIgnore
    private List<String> mClothesSizeList = Arrays.asList("PP", "P", "M", "G", "GG", "EGG", "XGG");
    private String mColor;
    private String mSize;
    private String mSku;
    private String mImageUrl;

    public FashionSku() {
    }

    /**
     * Colour comes from the secondary colour, and a blank size has already been replaced by the
     * unique-size label in SkuDiff.getSize.
     */
    public FashionSku(SkuDiff skuDiff, Sku sku) {
        mColor = skuDiff.getSecondaryColor();
        mSize = skuDiff.getSize();
        mSku = sku.getValue();
        mImageUrl = sku.getImage();
    }

    public String getColor() {
        return StringEscapeUtils.unescapeHtml3(mColor);
    }

    public String getSize() {
        return StringEscapeUtils.unescapeHtml3(mSize);
    }

    public String getSku() {
        return mSku;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Strips accents before the case-insensitive match, so "ÚNICO" becomes "UNICO" and equals
     * "unico"; getFormattedSize then shows such a size as "U".
     */
    public Boolean isUniqueSize() {
        return Normalizer.normalize(StringEscapeUtils.unescapeHtml3(mSize), Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+","")
            .equalsIgnoreCase(SIZE_UNIQUE);
    }

    public String getFormattedSize() {
        return isUniqueSize() ? "U" : getSize();
    }

    /**
     * Produces JSON through Jackson from the getters; any failure is swallowed and an empty string
     * is returned.
     */
    @Override
    public String toString() {
        String json = "";

        try {
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(this);
        } catch (Exception e) {
        }

        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FashionSku that = (FashionSku) o;

        return (mSku != null ? mSku.equals(that.mSku) : that.mSku == null);
    }

    @Override
    public int hashCode() {
        return mSku != null ? mSku.hashCode() : 0;
    }

    /**
     * When both sizes are numeric they compare as integers, so "38" sorts before "40". Otherwise
     * their positions in mClothesSizeList are compared, so "M" (2) precedes "G" (3). Any unlisted
     * or numeric size gets -1 and sorts first.
     */
    @Override
    public int compareTo(FashionSku fullFashionSku) {
        if(StringUtils.isNumeric(getSize()) && StringUtils.isNumeric(fullFashionSku.getSize())) {
            return Integer.compare(Integer.valueOf(getSize()), Integer.valueOf(fullFashionSku.getSize()));
        }
        return Integer.compare(mClothesSizeList.indexOf(getSize()), mClothesSizeList.indexOf(fullFashionSku.getSize()));
    }
}
