package com.b2w.droidwork.model.marketoffer;

import com.b2w.droidwork.model.marketoffer.offerimages.OfferImages;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class ExternalOfferPlatformImages implements Serializable {
    /**
     * Widths must be strictly greater than these limits. For example, 1000 px counts as a campaign
     * and 999 px does not.
     */
    public static final Integer CAMPAIGN_MIN_WIDTH_LARGE = 999;
    public static final Integer CAMPAIGN_MIN_WIDTH = 599;

    private Boolean isCampaign = Boolean.FALSE;
    private Boolean useCampaignFlag = Boolean.FALSE;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private OfferImages tablet;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private OfferImages smartphone;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private OfferImages smartphoneLarge;

    /**
     * Deprecated Constructor for tablet, smartphone and smartphoneLarge images.
     * Campaign detection is derived from the image widths.
     */
    @Deprecated
    public ExternalOfferPlatformImages(OfferImages tablet, OfferImages smartphone, OfferImages smartphoneLarge) {

        // useCampaignFlag stays false, so isCampaignImage decides from the image widths.
        this.tablet = tablet;
        this.smartphone = smartphone;
        this.smartphoneLarge = smartphoneLarge;
    }

    /**
     * Default Constructor for all platform using the same image.
     * This constructor will force the use of isCampaign flag and it will override automatic resolution over campaign flag
     */
    public ExternalOfferPlatformImages(OfferImages smartphoneLarge, Boolean isCampaign) {
        // the explicit flag replaces the width-based campaign detection
        this.useCampaignFlag = Boolean.TRUE;

        // The same image is used for every platform.
        this.tablet = smartphoneLarge;
        this.smartphone = smartphoneLarge;
        this.smartphoneLarge = smartphoneLarge;
        this.isCampaign = isCampaign;
    }


    public OfferImages getTabletImage() {
        return tablet;
    }

    public OfferImages getSmartphoneImage() {
        return smartphone;
    }

    public OfferImages getSmartphoneLargeImage() {
        return smartphoneLarge;
    }

    public Boolean isCampaignImage (){
        // When the explicit flag is in use, widths are ignored.
        if(Boolean.TRUE.equals(useCampaignFlag)){
            return isCampaign;

        } else {
            // The large image is checked against 999. Only when it is missing is the smartphone
            // image checked against 599. The tablet image is never checked.
            if(smartphoneLarge !=null){
                return smartphoneLarge.getWidth() > CAMPAIGN_MIN_WIDTH_LARGE;

            } else if(smartphone != null) {
                return smartphone.getWidth() > CAMPAIGN_MIN_WIDTH;

            }
        }
        // False when the flag is not used and there is neither a smartphone nor a large smartphone
        // image.
        return false;
    }
}
