/*
 * Holds one product as it arrives from JSON (through Jackson) or XML (through Simple XML), with
 * prices and counts kept as raw strings. The getters turn those strings into Money, numbers and
 * percent labels on first use, and cache the results in private fields. Several getters read
 * caches that other getters fill, so some methods depend on others having run first. Other methods
 * decide how marketplace partners are shown, pair fashion SKUs with their variant data, and pull
 * ids and names out of video URLs and breadcrumb links. Two products are equal when their prodId
 * matches.
 */
package com.b2w.droidwork.model.product;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.crosssell.CrossSell;
import com.b2w.droidwork.model.product.crosssell.CrossSellItem;
import com.b2w.droidwork.model.product.marketplace.Marketplace;
import com.b2w.droidwork.model.product.marketplace.Partner;
import com.b2w.droidwork.model.product.marketplace.PartnerInstallment;
import com.b2w.droidwork.model.product.paymentoption.PaymentOption;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * This class represents a product.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Root(strict = false)
public class Product implements Serializable {

    /**
     * The first %s is the installment count and the second is the per-installment value. For
     * example, "10" and "29,90" produce "10x de 29,90 sem juros".
     */
    protected static final String INSTALLMENT_FORMAT_STRING = "%sx de %s sem juros";
    /**
     * hasDefaultSku compares the primary SKU's name against this value.
     */
    public static final String SKU_DEFAULT = "DEFAULT";

    /**
     * Attributes marked required = false are left null when the XML omits them. Every getter that
     * parses a string must therefore cope with null.
     */
    @JsonProperty("product_id")
    @Attribute(required = false)
    private String prodId;
    @JsonProperty("name")
    @Attribute(required = false)
    private String name;
    /**
     * This and unescapedDescription cache the unescaped text. null means it has not been computed
     * yet, so a cached value never picks up later changes to name or description.
     */
    private String unescapedName = null;
    private String unescapedDescription = null;
    @JsonProperty("image")
    @Attribute(required = false)
    private String image;
    @JsonProperty("sales_price")
    @Attribute(required = false)
    private String price;
    /**
     * These two Money values are built lazily from priceFrom and price by getPriceFrom/getPrice,
     * and also by the discount getters. Once built, later changes to the strings are not
     * reflected.
     */
    protected Money priceFromMoney;
    protected Money priceMoney;
    @Attribute(required = false)
    private String installment;
    /**
     * Filled lazily from discountedInstallment by getDiscountedInstallmentPrice.
     */
    private Money discountedInstallmentMoney;
    @Attribute(required = false)
    private String discountedInstallment;
    @JsonProperty("discountedInstallmentPercent")
    @Attribute(required = false)
    private String discountedInstallmentPercent;
    private Money billetPriceMoney;
    @Attribute(required = false)
    private String billetPrice;
    @Attribute(required = false)
    private String billetDiscountPercent;
    /**
     * Only reachable through its accessors. No binding annotation sets it.
     */
    private boolean statusChanged;
    @Attribute(required = false)
    protected String partnerId;
    @Attribute(required = false)
    protected String partnerName;
    /**
     * When both this and installmentValue are non-blank, getInstallment builds its text from them
     * instead of returning installment.
     */
    @JsonProperty("installment_total")
    private String installmentTotal;
    @JsonProperty("installment_value")
    private String installmentValue;
    @JsonProperty("default_price")
    @Attribute(required = false)
    private String priceFrom;
    /**
     * Cached results of getPriceDiscount and getPriceDiscountPercent. They are computed once and
     * not recomputed.
     */
    private Money priceDiscountMoney;
    private String priceDiscountPercent;
    @JsonProperty("rating_overall_average")
    @Attribute(required = false)
    private String rating;
    private Long lastSeenOnTvInMillis;
    @JsonProperty("reviews_count")
    @Attribute(required = false)
    private String numReviews;
    @ElementList(inline = true, required = false)
    @Path("paymentOptions")
    private List<PaymentOption> paymentOptionList;
    @Attribute(required = false)
    private String description;
    @Element(name = "crossSell", required = false)
    private CrossSell crossSell;
    @Attribute(required = false)
    private String video;
    @Attribute(required = false)
    private String mqImage;
    @JsonProperty("blacknight")
    @Attribute(required = false)
    private String badgeImage;
    /**
     * Defaults to true when the source omits stock. getStock also requires a primary SKU.
     */
    @JsonProperty("stock")
    @Attribute(required = false)
    private Boolean stock = true;
    @Attribute(required = false)
    private Boolean isWhiteLine = false;
    /**
     * getFlagPercent only exposes percent when this is 1 or 2.
     */
    private int flagType;
    private String percent;
    @ElementList(inline = true, required = false)
    @Path("images")
    private List<ThumbImage> thumbImageList;
    /**
     * Cached results of getTotalBilletPriceDiscount and getTotalBilletDiscountPercent.
     */
    private Money totalBilletDiscountMoney;
    private String totalBilletDiscountPercent;
    @JsonProperty("skus")
    @ElementList(inline = true, required = false)
    @Path("skus")
    private List<Sku> skuList;
    @Element(name = "marketplace", required = false)
    private Marketplace marketPlaceInfo;
    @ElementList(inline = true, required = false)
    @Path("skuInfo")
    private List<SkuDiff> skuDiffList;
    /**
     * Starts empty and is filled once by getFashionSkuList.
     */
    private FashionSkuList mFashionSkuList = new FashionSkuList();
    @Attribute(required = false)
    private String brandDiscountedInstallment;
    private Money brandDiscountedInstallmentMoney;
    @Attribute(required = false)
    private String brandDiscountedInstallmentPercent;
    @Attribute(required = false)
    private String brandPrice;
    private Money brandPriceMoney;
    @Attribute(required = false)
    private String brandDiscountPercent;
    @Attribute(required = false)
    private String brand_installment;
    private String wishlistDiscountPercent;
    /**
     * Starts as "" rather than null, so callers get a non-null value until the setter assigns one.
     */
    private String recommendationClickUrl = "";
    private Boolean blackFridayFlag = false;
    @Attribute(required = false)
    @JsonProperty("url")
    private String url;

    /**
     * Returns the breadcrumb list bound from XML or JSON. It is null when the source has no
     * breadcrumbs.
     */
    public List<Breadcrumb> getBreadcrumbList() {
        return breadcrumbList;
    }

    @ElementList(inline = true, required = false)
    @Path("breadcrumbs")
    @JsonProperty("breadcrumbs")
    private List<Breadcrumb> breadcrumbList;

    public Boolean getBlackFridayFlag() {
        return blackFridayFlag;
    }

    public void setBlackFridayFlag(Boolean blackFridayFlag) {
        this.blackFridayFlag = blackFridayFlag;
    }

    public Product() {
    }

    public String getProdId() {
        return prodId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumReviews(String numReviews) {
        this.numReviews = numReviews;
    }

    public Marketplace getMarketPlaceInfo() {
        return marketPlaceInfo;
    }

    public String getDescription() {
        // StringEscapeUtils returns null for a null description. In that case the cache stays null
        // and the check repeats on every call.
        if (unescapedDescription == null) {
            unescapedDescription = StringEscapeUtils.unescapeHtml3(description);
        }

        return unescapedDescription;
    }

    public String getImage() {
        return image;
    }

    public String getMqImage() {
        return mqImage;
    }

    /**
     * Get the best quality image for that product, looking at imageList first.
     * If it can't find in imageList, the mqImage will be returned.
     * 
     * @return The image url.
     */
    public String getHqImage() {
        // getImageList can add a single fallback thumbnail to the field as a side effect, so the
        // first entry is either a bound image or mqImage/image.
        List<ThumbImage> images = getImageList();
        return images != null && images.size() > 0 ? images.get(0).getUrl() : mqImage;
    }

    /**
     * Get OPPORTUNITY PRICE. If the product have promotion price will be the promotion price.
     * 
     * @return A Product price.
     */
    public Money getPrice() {
        // Built once from the price string and reused by hasPrice, getSavings and the discount
        // getters.
        if (priceMoney == null) {
            priceMoney = new Money(price);
        }
        return priceMoney;
    }

    /**
     * Get OLD PRICE. If a product has promotion price the old price (with no discount) will be stored here.
     * 
     * @return A Product old price.
     */
    public Money getPriceFrom() {
        if (priceFromMoney == null) {
            priceFromMoney = new Money(priceFrom);
        }
        return priceFromMoney;
    }

    /**
     * Calculate the product savings value
     * 
     * @return A Product savings
     */
    public Money getSavings() {
        // With priceFrom 100 and price 80 the savings are 20. Without an old price an empty Money
        // is returned instead of subtracting.
        return !hasPriceFrom() ? new Money() : getPriceFrom().subtract(getPrice());
    }

    public String getInstallment() {
        return StringUtils.isNotBlank(installmentTotal) && StringUtils.isNotBlank(installmentValue) ? String.format(
                INSTALLMENT_FORMAT_STRING, installmentTotal, installmentValue) : installment;
    }

    public Boolean getStock() {
        // Both conditions must hold: the stock flag and at least one SKU. A product with stock
        // true but no SKUs reports false.
        return stock && getPrimarySku() != null;
    }

    public Boolean isWhiteLine() {
        return isWhiteLine;
    }

    /**
     * Get the product name unescaped
     * 
     * @return A Product name
     */
    public String getName() {
        if (unescapedName == null) {
            // "&apos;" is replaced separately because HTML 3 unescaping leaves it as is. A null
            // name would fail at replace. The result is cached.
            unescapedName = StringEscapeUtils.unescapeHtml3(name).replace("&apos;", "'");
        }

        return unescapedName;
    }

    public List<ThumbImage> getImageList() {
        // mqImage is preferred over image for the fallback thumbnail.
        String imageUrl = mqImage != null ? mqImage : image;

        // When the list is missing or empty it is replaced in the field by a one-entry list. Later
        // calls, including getImageListBySku, then see that stored list.
        if (thumbImageList == null || thumbImageList.isEmpty()) {
            thumbImageList = new ArrayList<ThumbImage>();

            thumbImageList.add(new ThumbImage(imageUrl));
        }

        return thumbImageList;
    }

    public BigInteger getDiscountPriceFromPercent() {
        BigInteger discountPercent;
        // The cached Money fields are filled through getPrice and getPriceFrom first. Any amount
        // whose integer part is 0 counts as missing. The result is truncated, so 33.9 becomes 33.
        getPrice();
        getPriceFrom();
        // For example, priceFrom 150 and price 100 give 50 × 100 / 150, which yields 33.
        // getPriceDiscountPercent rounds the same numbers up to "34%" instead.
        if (priceFromMoney != null && priceFromMoney.getAmount().intValue() > 0 && priceMoney != null && priceMoney.getAmount().intValue() > 0) {
            BigDecimal exactDiscountPercent = priceFromMoney.getAmount().subtract(priceMoney.getAmount()).multiply(new BigDecimal(100))
                    .divide(priceFromMoney.getAmount(), BigDecimal.ROUND_DOWN);
            discountPercent = exactDiscountPercent.toBigInteger();
        } else {
            discountPercent = BigInteger.ZERO;
        }
        return discountPercent;
    }

    public Boolean hasDiscountPriceFromPercent() {
        // True only when the truncated percent is at least 1, so a discount under 1% reports
        // false.
        return getDiscountPriceFromPercent().intValue() > 0;
    }

    public List<ThumbImage> getImageListBySku(String sku) {
        List<ThumbImage> list = new ArrayList<ThumbImage>();

        // Fashion products keep only thumbnails whose URL contains the sku text, and this can
        // return an empty list. Other products ignore sku and get the full image list.
        if (isFashionProduct() && thumbImageList != null && !thumbImageList.isEmpty()) {
            for (ThumbImage thumbImage : thumbImageList) {
                if (thumbImage.getUrl().contains(sku)) {
                    list.add(thumbImage);
                }
            }
        } else {
            list = getImageList();
        }

        return list;
    }

    public List<Sku> getSkuList() {
        return skuList;
    }

    public List<SpecTecs> getSpecTecsList() {
        return specTecsList;
    }

    public List<SpecTec> getSummarySpecTecs() {
        // summarySpecTec is one shared list that is cleared on every call. A previously returned
        // list therefore changes when this runs again.
        summarySpecTec.clear();

        // Reads the last SpecTecs group and takes at most its first three entries. specTecsList
        // must be non-null and non-empty (see hasSpecTec).
        List<SpecTec> specTecList = getSpecTecsList().get(getSpecTecsList().size() - 1).getSpecTecList();
        int limit = Math.min(3, specTecList.size());

        for (int i = 0; i < limit; i++) {
            summarySpecTec.add(specTecList.get(i));
        }

        return summarySpecTec;
    }

    public Boolean hasSpecTec() {
        return specTecsList != null && !specTecsList.isEmpty() ? true : false;
    }

    public Boolean hasDescription() {
        return getProductDescription() == null ? false : true;
    }

    public Boolean hasPrice() {
        return getPrice().hasValue();
    }

    public Boolean hasPriceFrom() {
        return getPriceFrom().hasValue();
    }

    public Boolean hasTechnicalInfo() {
        // Technical info needs at least two groups and a non-null entry list in the second group.
        // The first group feeds getProductDescription.
        return
            getSpecTecsList() == null ? false :
            getSpecTecsList().size() < 2 ? false :
            getSpecTecsList().get(1).getSpecTecList() == null ? false : true;
    }

    public Double getRating() {
        Double result;
        try {
            // The string is rounded half-up to one decimal, so "4.25" becomes 4.3. A null or
            // non-numeric rating throws inside the try and yields -1.0.
            result = new BigDecimal(rating).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            result = Double.valueOf(-1.0);
        }
        return result;

    }

    public void setRating(Double rating) {
        // A null argument leaves the stored rating unchanged.
        if (rating != null) {
            this.rating = rating.toString();
        }
    }

    @ElementList(inline = true, required = false)
    private List<SpecTecs> specTecsList;
    private List<SpecTec> summarySpecTec = new ArrayList<SpecTec>();

    public Integer getNumReviews() {
        Integer count;
        try {
            // A null or non-numeric count yields 0, which makes hasReview false.
            count = Integer.valueOf(numReviews);
        } catch (Exception e) {
            count = Integer.valueOf(0);
        }
        return count;
    }

    public String getVideo() {
        if (hasVideo() && !video.startsWith("http://") && !video.startsWith("https://")) {
            video = "http://" + video;
        }

        return video;
    }

    public Money getDiscountedInstallmentPrice() {
        if (discountedInstallmentMoney == null) {
            discountedInstallmentMoney = new Money(discountedInstallment);
        }
        return discountedInstallmentMoney;
    }

    public String getDiscountedInstallmentPercent() {
        return discountedInstallmentPercent;
    }

    public String getDiscountedInstallment() {
        return discountedInstallment;
    }

    public String getBilletDiscountPercent() {
        return billetDiscountPercent;
    }

    public Boolean hasBilletPrice() {
        return getBilletPrice().hasValue();
    }

    public Boolean hasDiscountedInstallmentPrice() {
        return getDiscountedInstallmentPrice().hasValue();
    }

    public Boolean hasBilletDiscount() {
        // The check is a plain string comparison with "0%". A null percent counts as no discount.
        return billetDiscountPercent == null ? false : !billetDiscountPercent.equals("0%");
    }

    public Money getBilletPrice() {
        if (billetPriceMoney == null) {
            billetPriceMoney = new Money(billetPrice);
        }
        return billetPriceMoney;
    }

    public Boolean hasDiscountedInstallment() {
        // Needs both the installment value and its percent to be non-blank, and the percent must
        // not be exactly "0%".
        return (StringUtils.isNotBlank(discountedInstallment) && StringUtils.isNotBlank(discountedInstallmentPercent)) && !discountedInstallmentPercent.equals("0%");
    }

    // PRICE DISCOUNT = OLD PRICE - PRICE

    public Money getPriceDiscount() {
        // Fills the same Money caches as getPrice and getPriceFrom, so calling this first also
        // primes them.
        if (priceMoney == null) {
            priceMoney = new Money(price);
        }

        if (priceFromMoney == null) {
            priceFromMoney = new Money(priceFrom);
        }

        if (priceDiscountMoney == null) {
            priceDiscountMoney = priceFromMoney.subtract(priceMoney);
        }

        return priceDiscountMoney;
    }

    public String getPriceDiscountPercent() {
        // This step also guarantees that priceFromMoney is non-null before the next check reads
        // it.
        if (priceDiscountMoney == null) {
            priceDiscountMoney = getPriceDiscount();
        }

        // Rounds up to a whole percent. For example, priceFrom 150 and price 100 give 33.33, which
        // becomes "34%". Without an old price this returns null, and once computed the label is
        // cached.
        if (priceFromMoney.hasValue() && priceDiscountPercent == null) {
            priceDiscountPercent = priceDiscountMoney.getAmount().multiply(new BigDecimal(100)).divide(priceFromMoney.getAmount(), 0, BigDecimal.ROUND_UP)
                    .toPlainString() + "%";
        }

        return priceDiscountPercent;
    }

    // TOTAL BILLET DISCOUNT = OLD PRICE - BILLET PRICE

    public Money getTotalBilletPriceDiscount() {
        // Same lazy fill as getBilletPrice and getPriceFrom, so either order of calls works.
        if (billetPriceMoney == null) {
            billetPriceMoney = new Money(billetPrice);
        }

        if (priceFromMoney == null) {
            priceFromMoney = new Money(priceFrom);
        }

        if (totalBilletDiscountMoney == null) {
            totalBilletDiscountMoney = priceFromMoney.subtract(billetPriceMoney);
        }

        return totalBilletDiscountMoney;
    }

    public String getTotalBilletDiscountPercent() {
        // Ensures priceFromMoney exists before it is read below.
        if (totalBilletDiscountMoney == null) {
            totalBilletDiscountMoney = getTotalBilletPriceDiscount();
        }

        // Rounds up like getPriceDiscountPercent. For example, priceFrom 200 and billet price 170
        // give "15%".
        if (priceFromMoney.hasValue() && totalBilletDiscountPercent == null) {
            totalBilletDiscountPercent = totalBilletDiscountMoney.getAmount().multiply(new BigDecimal(100))
                    .divide(priceFromMoney.getAmount(), 0, BigDecimal.ROUND_UP).toPlainString()
                            + "%";
        }

        return totalBilletDiscountPercent;
    }

    /**
     * Discount of the discounted installment price from the old price, rounded up to a whole
     * percent as in getTotalBilletDiscountPercent. For example, an old price of 200 and a
     * discounted installment price of 150 give "25%". Returns null when either price has no value.
     */
    public String getTotalInstallmentDiscountPercent() {
        // The prices come from the cached Money getters, so this works without any other method
        // having been called first.
        if (!getPriceFrom().hasValue() || !getDiscountedInstallmentPrice().hasValue()) {
            return null;
        }

        return getPriceFrom().subtract(getDiscountedInstallmentPrice()).getAmount().multiply(new BigDecimal(100))
                .divide(getPriceFrom().getAmount(), 0, BigDecimal.ROUND_UP).toPlainString()
                        + "%";
    }

    public void setWishlistDiscountPercent(String wishlistDiscountPercent) {
        this.wishlistDiscountPercent = wishlistDiscountPercent;
    }

    public String getWishlistDiscountPercent() {
        return wishlistDiscountPercent;
    }

    /**
     * Orders products by the position of their id in prodIdOrder. Ids not in the list get index -1
     * and sort before every listed product. Each comparison runs indexOf twice, so the cost grows
     * with the list size.
     */
    public static Comparator<Product> comparatorUsingIdOrder(final List<String> prodIdOrder) {
        return new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
                int p1Idx = prodIdOrder.indexOf(p1.getProdId());
                int p2Idx = prodIdOrder.indexOf(p2.getProdId());

                return p1Idx < p2Idx ? -1 : p1Idx > p2Idx ? 1 : 0;
            }
        };
    }

    public boolean hasSku(String sku) {
        boolean result;
        // Linear scan that skips null SKUs and SKUs without a value. skuList must be non-null.
        for (Sku productSku : getSkuList()) {
            if (productSku != null && productSku.getValue() != null && productSku.getValue().equals(sku)) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    public boolean hasReview() {
        return getNumReviews().intValue() != 0;
    }

    public boolean isFashionProduct() {
        return skuDiffList != null && !skuDiffList.isEmpty();
    }

    public boolean isMarketplaceProduct() {
        // A product counts as marketplace only when the marketplace block has a non-empty partner
        // list.
        return marketPlaceInfo != null && marketPlaceInfo.getPartnerList() != null && !marketPlaceInfo.getPartnerList().isEmpty();
    }

    public int getMarketTotalPlace() {
        // Counts the listed partners plus one. For example, 3 partners give 4. A non-marketplace
        // product gives 0.
        return !isMarketplaceProduct() ? 0 : (marketPlaceInfo.getPartnerList().size() + 1);
    }

    public boolean isMarketplaceSinglePartner() {
        return isMarketplaceProduct() && marketPlaceInfo.getPartnerList().size() == 1;
    }

    public boolean isExclusiveMarketPlace() {
        return isMarketplaceProduct() && marketPlaceInfo.isExclusiveMarketPlace();
    }

    public boolean isSingleMarketPlace() {
        // Applies to products without a partner list that still carry their own partnerId.
        // getPartnerId turns null into "" so the blank check covers both cases.
        return !isMarketplaceProduct() && StringUtils.isNotBlank(getPartnerId());
    }

    public boolean shouldShowPartnerList() {
        // The partner list is hidden only for an exclusive marketplace with exactly one partner.
        return isMarketplaceProduct() && (!isExclusiveMarketPlace() || !isMarketplaceSinglePartner());
    }

    public boolean shouldShowPartnerName() {
        // The exact negation of shouldShowPartnerList, so this is also true for products that are
        // not marketplace products at all.
        return !shouldShowPartnerList();
    }

    public List<SkuDiff> getSkuDiffList() {
        return skuDiffList;
    }

    public FashionSkuList getFashionSkuList() {
        // Built only while the list is still empty. Each SkuDiff is paired with every Sku whose
        // value equals its sku, in skuDiffList order, and unmatched entries are skipped. skuList
        // must be non-null for fashion products.
        if (mFashionSkuList.isEmpty() && isFashionProduct()) {
            for (SkuDiff skuDiff : skuDiffList) {
                for (Sku sku : skuList) {
                    if (skuDiff.getSku().equals(sku.getValue())) {
                        mFashionSkuList.add(new FashionSku(skuDiff, sku));
                    }
                }
            }
        }

        return mFashionSkuList;
    }

    public String getProductDescription() {
        // Takes the value of the first entry in the first SpecTecs group. That entry list must be
        // non-empty when it is non-null.
        return getSpecTecsList() != null ?
                getSpecTecsList().get(0).getSpecTecList() != null ?
                        getSpecTecsList().get(0).getSpecTecList().get(0).getValue() : null : null;
    }

    public Boolean hasDefaultSku() {
        // The primary SKU is the first element of skuList.
        return getPrimarySku() != null ? getPrimarySku().getName().equals(SKU_DEFAULT) : false;
    }

    public Boolean hasCrossSell() {
        return crossSell != null;
    }

    public Sku getPrimarySku() {
        return getSkuList() != null && !getSkuList().isEmpty() ? getSkuList().get(0) : null;
    }

    public Boolean hasVideo() {
        // Only URLs containing "youtube" count as videos. getVideo and getVideoIdentifier both
        // depend on this check.
        return !StringUtils.isBlank(video) && video.contains("youtube");
    }

    public String getVideoIdentifier() {
        String videoIdentifier = null;

        if (hasVideo()) {
            String strippedVideoUrl = video;
            // A "?list" suffix is cut off first. For example, ".../embed/abc123?list=x" leaves
            // "abc123" after the last slash.
            if (video.contains("?list"))
                strippedVideoUrl = strippedVideoUrl.substring(0, strippedVideoUrl.lastIndexOf("?list"));

            // With "?rel", the id is the text between the last slash and "?rel". For example,
            // ".../embed/abc123?rel=0" gives "abc123".
            videoIdentifier = video.contains("?rel") ?
                    strippedVideoUrl.substring(strippedVideoUrl.lastIndexOf("/") + 1, strippedVideoUrl.indexOf("?rel")) :
                    strippedVideoUrl.substring(strippedVideoUrl.lastIndexOf("/") + 1);
        }

        return videoIdentifier;
    }

    public boolean hasBadge() {
        return StringUtils.isNotBlank(badgeImage);
    }

    public Boolean hasBadgeUrl() {
        return StringUtils.isNotBlank(getBadgeUrl());
    }

    public String getBadgeUrl() {
        // Looks up the URL among the badge service's extras, keyed by the "-app" image name, with
        // "" as the default. hasBadgeUrl depends on that default.
        return B2WApplication.getFeatureByService("badge_image_url_service").getExtra(getBadgeImage(), "");
    }

    public String getBadgeImage() {
        // Inserts "-app" before the last dot, so "promo.png" becomes "promo-app.png". badgeImage
        // must be non-null and contain a dot (see hasBadge).
        StringBuilder builder = new StringBuilder(badgeImage);
        builder.insert(builder.lastIndexOf("."), "-app");
        return builder.toString();
    }

    public String getShareText() {
        return String.format("%s - %s", getName(), getUrl());
    }

    public CrossSell getCrossSell() {
        return crossSell;
    }

    public List<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public PaymentOption getBrandCardPaymentOptionList() {
        // Returns the first brand-card option, or null if there is none. getPaymentOptionList must
        // be non-null.
        for (PaymentOption paymentOption : getPaymentOptionList()) {
            if (paymentOption.isBrandCardPayment()) {
                return paymentOption;
            }
        }

        return null;
    }

    public PaymentOption getCardPaymentOptionList() {
        // Returns the first option that is not a brand card, or null.
        for (PaymentOption paymentOption : getPaymentOptionList()) {
            if (!paymentOption.isBrandCardPayment()) {
                return paymentOption;
            }
        }

        return null;
    }

    public List<CrossSellItem> getCrossSellItemList() {
        return crossSell.getCrossSellItemList();
    }

    public String getFirstPartnerId() {
        // Requires isMarketplaceProduct to be true, because it reads the first partner directly.
        return marketPlaceInfo.getPartnerList().get(0).getId();
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public void setStatusChanged(boolean statusChanged) {
        this.statusChanged = statusChanged;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only prodId. Products with a null id are equal to each other
        // and all hash to 37, which keeps the two methods consistent.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Product product = (Product) o;

        return prodId == null ? product.prodId == null : prodId.equals(product.prodId);
    }

    @Override
    public int hashCode() {
        return (prodId == null) ? 37 : prodId.hashCode();
    }

    public String getPartnerId() {
        // Returns "" instead of null so callers can test it with isNotBlank.
        return partnerId == null ? "" : partnerId;
    }

    public String getPartnerName() {
        // Unlike getName, this is not cached and is unescaped on every call.
        return StringEscapeUtils.unescapeHtml3(partnerName);
    }

    public Boolean hasBrandInstallment() {
        return StringUtils.isNotBlank(brand_installment);
    }

    public Boolean hasBrandDiscountedInstallmentPrice() {
        return StringUtils.isNotBlank(brandDiscountedInstallment);
    }

    public Boolean hasDifferentBrandInstallmentPrice() {
        // True only when a brand price exists and differs from the sale price according to
        // Money.equals.
        return !getBrandInstallmentPrice().hasValue() ? false : !getPrice().equals(getBrandInstallmentPrice());
    }

    public Boolean hasDifferentBrandSingleInstallmentPrice() {
        return !getBrandSingleInstallmentPrice().hasValue() ? false : !getPrice().equals(getBrandSingleInstallmentPrice());
    }

    public Boolean hasInstallment() {
        return StringUtils.isNotBlank(getInstallment());
    }

    public String getBrandInstallment() {
        return brand_installment == null ? "" : brand_installment;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getPercent() {
        return percent;
    }

    public String getFlagPercent() {
        // Only flag types 1 and 2 expose the percent. Every other type yields "", which makes
        // hasPercent false.
        return getFlagType() != 2 && getFlagType() != 1 ? "" : percent;
    }

    public Boolean hasPercent() {
        return getFlagPercent() != null && StringUtils.isNotBlank(getFlagPercent());
    }

    public int getFlagType() {
        return flagType;
    }

    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }

    public Partner getMainPartner() {
        // Builds the product's own seller as a Partner, using its price and one installment from
        // getInstallment. This puts it in the same form as the marketplace partners.
        Partner partner = new Partner(getPartnerId(), getPartnerName());
        partner.setSalesPrice(getPrice());
        partner.addInstallment(new PartnerInstallment(getInstallment()));

        return partner;
    }

    public Money getBrandInstallmentPrice() {
        if (brandPriceMoney == null) {
            // Cached like getPrice and compared with it in hasDifferentBrandInstallmentPrice.
            brandPriceMoney = new Money(brandPrice);
        }

        return brandPriceMoney;
    }

    public Money getBrandSingleInstallmentPrice() {
        if (brandDiscountedInstallmentMoney == null) {
            brandDiscountedInstallmentMoney = new Money(brandDiscountedInstallment);
        }

        return brandDiscountedInstallmentMoney;
    }

    public String getRecommendationClickUrl() {
        return recommendationClickUrl;
    }

    public void setRecommendationClickUrl(String recommendationClickUrl) {
        this.recommendationClickUrl = recommendationClickUrl;
    }

    public Long getLastSeenOnTvInMillis() {
        return lastSeenOnTvInMillis;
    }

    public void setLastSeenOnTvInMillis(Long lastSeenOnTvInMillis) {
        this.lastSeenOnTvInMillis = lastSeenOnTvInMillis;
    }

    public String getDeptName() {
        // The department, line and subline getters each look for their path segment in the
        // breadcrumb links. breadcrumbList must be non-null.
        return getBreadcrumbNameFor("/loja/");
    }

    public String getLineName() {
        return getBreadcrumbNameFor("/linha/");
    }

    public String getSubLineName() {
        return getBreadcrumbNameFor("/sublinha/");
    }

    public String getDeptId() {
        return getBreadcrumbIdFor("/loja/");
    }

    public String getLineId() {
        return getBreadcrumbIdFor("/linha/");
    }

    public String getSubLineId() {
        return getBreadcrumbIdFor("/sublinha/");
    }

    public Boolean hasResults() {
        // breadcrumbList must be non-null here, because isEmpty is called on it directly.
        return !breadcrumbList.isEmpty();
    }

    private String getBreadcrumbNameFor(String key) {
        // Uses the first link containing key and returns the text after its last slash. For
        // example, "/linha/456/celulares" gives "celulares". Null means no link matched.
        for (Breadcrumb breadcrumb : breadcrumbList) {
            if (breadcrumb.getLink().contains(key)) {
                return breadcrumb.getLink().substring(breadcrumb.getLink().lastIndexOf("/") + 1);
            }
        }

        return null;
    }

    private String getBreadcrumbIdFor(String key) {
        for (Breadcrumb breadcrumb : breadcrumbList) {
            if (breadcrumb.getLink().contains(key)) {
                // Splits the link from key onward. For example, "/linha/456/celulares" splits into
                // "", "linha", "456", "celulares", so index 2 gives the id "456".
                return breadcrumb.getLink().substring(breadcrumb.getLink().indexOf(key)).split("/")[2];
            }
        }

        return null;
    }

}
