/*
 * Tracks one saved product's price and stock against the values last seen, so callers can tell
 * whether it got cheaper or came back in stock. Constructors fill it either from a live Product
 * through init, where the last-seen values start equal to the current ones, or from a
 * FavoriteDataModel, where sync then restores the stored last-seen price, stock and added date.
 * updateProductStatus later refreshes only the current values, and the price-off and back-to-stock
 * checks compare them against that baseline.
 */
package com.b2w.droidwork.model.product.favorite;

import com.b2w.droidwork.model.FavoriteDataModel;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.Product;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Favorite implements Serializable {
	/**
	 * Ratio passed to lastPriceSeen.getPercentage in hasPriceOff to get the threshold the current
	 * price must fall below.
	 */
	private final Double MINIMUM_DISCOUNT_PERCENTAGE = 0.97;
	private Date addedDate;
	private Boolean lastSeenStock = false;
	private Boolean currentStock = false;
	private Money lastPriceSeen;
	private Money currentPrice;
	private String id;
	private Double rating;
	private String sku;
    private String storeId;
    private Boolean blackFridayFlag = false;
	private String lineId;
    private String partnerId;
	private Product product;
	private String image;

	public Favorite () {
	}

    /**
     * Builds a favorite from stored data without a Product, so product and image stay null and
     * getName or updateProductStatus would throw a NullPointerException on such an instance.
     */
    public Favorite ( FavoriteDataModel favoriteDM ) {

        this.lineId = favoriteDM.getLineId();
        this.sku = favoriteDM.getSku();
        this.id = favoriteDM.getId();
        this.currentStock = favoriteDM.getCurrentStock();
        this.currentPrice = new Money(Double.valueOf(favoriteDM.getCurrentPrice()));
        this.rating = favoriteDM.getRating();
        this.lastSeenStock = favoriteDM.getLastSeenStock();
        // Provisional baseline; sync right below overwrites it with the stored last-seen price,
        // and also replaces lastSeenStock and sets addedDate.
        this.lastPriceSeen = currentPrice;
        this.storeId = favoriteDM.getStoreId();
        this.blackFridayFlag = favoriteDM.getBlackFridayFlag();
        sync(favoriteDM);

    }

	public Favorite ( Product product ) {
		this.product = product;
		this.addedDate = new Date();
		this.sku = product.getPrimarySku().getValue();
		init();
	}

	/**
	 * Unlike the other Product constructors, this one leaves addedDate null.
	 */
	public Favorite ( Product product , String sku ) {
		this.product = product;
		this.sku = sku;
		init();
	}

	public Favorite ( Product product , String sku, String storeId ) {
        this.product = product;
        this.addedDate = new Date();
        this.sku = sku;
        this.storeId = storeId;
        init();
    }

    public Favorite ( Product product , Date addedDate, String sku ) {
        this.product = product;
        this.sku = sku;
        this.addedDate = addedDate;
        init();
    }

	/**
	 * Sets the last-seen fields to the same values as the current ones, so a new favorite reports
	 * no back-to-stock change until the current stock is refreshed.
	 */
	private void init () {
		this.id = this.product.getProdId();
		this.currentStock = this.product.getStock();
		this.currentPrice = this.product.getPrice();
		this.rating = this.product.getRating();
		this.lastSeenStock = this.currentStock;
		this.lastPriceSeen = this.currentPrice;
		this.image = this.product.getHqImage();
        this.blackFridayFlag = this.product.getBlackFridayFlag();
	}

    public void sync( FavoriteDataModel favoriteDM ){
        this.setLastPriceSeen( new Money(Double.valueOf(favoriteDM.getLastPriceSeen())) );
        this.setLastSeenStock( favoriteDM.getLastSeenStock() );
        this.setAddedDate( new Date(favoriteDM.getAddedDate()) );
    }

	/**
	 * Reads again from the same Product reference, so it only sees changes made to that object;
	 * the last-seen fields are left untouched.
	 */
	public void updateProductStatus() {
		this.currentPrice = product.getPrice();
		this.currentStock = product.getStock();
	}

	/**
	 * Computes (1 - current/last) * 100. The int argument to this divide overload is a rounding
	 * mode, and the quotient keeps currentAmount's scale: 80.00 over 100.00 gives 0.80, then
	 * -0.80, 0.20 and 20.00. A zero last-seen amount makes divide throw ArithmeticException.
	 */
	public BigDecimal getPriceOffPercentageValue () {

        BigDecimal lastSeenAmount = lastPriceSeen.getAmount();
        BigDecimal currentAmount = currentPrice.getAmount();

        BigDecimal percentage = currentAmount.divide(lastSeenAmount, 2 );
        percentage = percentage.negate(); // Negativa o valor - fica negativo
        percentage = percentage.add( BigDecimal.ONE ); // adiciona 1 - fica positivo de novo
        percentage = percentage.multiply( BigDecimal.valueOf( 100L ) );

		return percentage;
	}

	public Boolean hasChanged () {
		return hasPriceOff() || hasBackToStock();
	}

	/**
	 * intValue truncates toward zero, so 20.00 becomes "20%" and a rise from 100.00 to 105.00
	 * gives "-5%".
	 */
	public String getPriceOffPercentage () {
		BigDecimal percentage = getPriceOffPercentageValue();
		return percentage.intValue() + "%";
	}

	public Money getPriceOffValue () {
		return lastPriceSeen.subtract( currentPrice );
	}

	/**
	 * A null current price counts as no discount.
	 */
	public Boolean hasPriceOff () {

		if ( currentPrice == null ) {
			return false;
		}

		return currentPrice.lessThan( lastPriceSeen.getPercentage( MINIMUM_DISCOUNT_PERCENTAGE ) );
	}

	/**
	 * Both Booleans are unboxed, so a null stock value coming from the data model throws a
	 * NullPointerException here.
	 */
	public Boolean hasBackToStock () {
		return currentStock && !lastSeenStock;
	}

	/**
	 * Orders favorites by the position of their id in prodIdOrder; missing ids get index -1 and
	 * sort ahead of every listed one. For order [a, b], ids b, x, a sort as x, a, b.
	 */
	public static Comparator< Favorite > comparatorUsingId ( final List< String > prodIdOrder ) {
		return new Comparator< Favorite >() {
			@Override
			public int compare ( Favorite p1 , Favorite p2 ) {
				int p1Idx = prodIdOrder.indexOf( p1.getId() );
				int p2Idx = prodIdOrder.indexOf( p2.getId() );
				return p1Idx < p2Idx ? -1 : p1Idx > p2Idx ? +1 : 0;
			}
		};
	}

    public Product getProduct() {
        return product;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Boolean getLastSeenStock() {
        return lastSeenStock;
    }

    public void setLastSeenStock(Boolean lastSeenStock) {
        this.lastSeenStock = lastSeenStock;
    }

    public Boolean getCurrentStock() {
        return currentStock;
    }

    public Money getLastPriceSeen() {
        return lastPriceSeen;
    }

    public void setLastPriceSeen(Money lastPriceSeen) {
        this.lastPriceSeen = lastPriceSeen;
    }

    public Money getCurrentPrice() {
        return currentPrice;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getRating() {
        return rating;
    }

    public String getImage() {

        return image;
    }

    public String getName () {
        return this.product.getName();
    }

    public String getStoreId () {
        return this.storeId;
    }

    public String getLineId () {
        return this.lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getPartnerId(){
        return this.partnerId;
    }

    public Boolean getBlackFridayFlag() {
        return blackFridayFlag;
    }

    public void setBlackFridayFlag(Boolean blackFridayFlag) {
        this.blackFridayFlag = blackFridayFlag;
    }

    @Override
    public String toString() {
        StringBuilder strB = new StringBuilder();
        strB.append( "id = " );
        strB.append( id );
        strB.append( " , " );
        strB.append( "sku = " );
        strB.append( sku );
        strB.append( " ," );
        strB.append( "lineId = " );
        strB.append( lineId );
        strB.append( " ," );
        strB.append( "blackFridayFlag = " );
        strB.append( blackFridayFlag );
        return strB.toString();
    }
}
