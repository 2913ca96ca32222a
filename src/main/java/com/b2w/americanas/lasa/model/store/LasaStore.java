/*
 * Jackson-bound physical store read from Portuguese-keyed JSON, with helpers that prepare it for
 * map and list display. The type abbreviation is parsed into LasaStoreType and the opening date is
 * checked against a seven-day window; together they choose the marker and list icons.
 * getMapMarkerOptions assembles a Google Maps marker from the coordinates, icon, snippet and
 * street address, and isValid lets callers drop stores with unusable location data.
 */
package com.b2w.americanas.lasa.model.store;

import com.b2w.americanas.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaStore implements Serializable {

    /**
     * Neighbourhood then city, joined by a dash, for the marker snippet.
     */
    private static final String SNIPPET_FORMAT = "%s - %s";

    @JsonProperty("endereco")
    private String streetAddress;

    @JsonProperty("nome")
    private String name;

    @JsonProperty("marcador")
    private LasaStoreMarker storeMarker;

    @JsonProperty("bairro")
    private String neighboorhood;

    @JsonProperty("municipio")
    private String city;

    @JsonProperty("estado")
    private String state;

    @JsonProperty("inauguracao")
    private String openingDateStr;

    @JsonProperty("tipo")
    private String type;

    /**
     * Parses opening dates in year-month-day form; kept per instance and reused by every
     * isNewStore call.
     */
    private SimpleDateFormat inOpeningDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Scratch calendar that isNewStore resets to the current time before each use.
     */
    private Calendar newStoreDateLimit = Calendar.getInstance();

    public enum LasaStoreType {
        BLOCKBUSTER("Blockbuster", "BB"),
        EXPRESS("Express", "EXPR"),
        CONVENTIONAL("Convencional", "CONV");

        private String description;
        private String abbr;

        private LasaStoreType(String description, String abbr) {
            this.description = description;
            this.abbr = abbr;
        }

        /**
         * Matches the abbreviation case-insensitively, so "expr" yields EXPRESS; unknown strings
         * fall back to CONVENTIONAL and a null type throws.
         */
        public static LasaStoreType fromTypeString(String type) {
            for (LasaStoreType storeType : LasaStoreType.values()) {
                if (type.equalsIgnoreCase(storeType.abbr)) {
                    return storeType;
                }
            }

            return CONVENTIONAL;
        }

        public String getDescription() {
            return this.description;
        }

        public String getAbbreviation() {
            return this.abbr;
        }
    }

    public LasaStoreType getType() {
        return LasaStoreType.fromTypeString(this.type);
    }

    public Double getLatitude() {
        return this.storeMarker.getLatitude();
    }

    public Double getLongitude() {
        return this.storeMarker.getLongitude();
    }

    public String getName() {
        return this.name;
    }

    public String getState() {
        return this.state;
    }

    public String getNeighboorhood() {
        return this.neighboorhood;
    }

    public String getCity() {
        return this.city;
    }

    public String getStreetAddress() {
        return this.streetAddress;
    }

    // A store counts as new when it opened within the last seven days
    public Boolean isNewStore() {
        Boolean newStore = false;

        newStoreDateLimit.setTime(new Date());
        // Moves the limit back seven days, so a store opened three days ago counts as new and one
        // opened ten days ago does not.
        newStoreDateLimit.add(Calendar.DAY_OF_YEAR, -7);

        try {
            // A null date becomes an empty string, which fails to parse, so missing or malformed
            // dates leave the result false.
            Date openingDate = inOpeningDateFormat.parse(StringUtils.defaultString(this.openingDateStr));

            newStore = openingDate.after(newStoreDateLimit.getTime());
        } catch (ParseException ignored) {}

        return newStore;
    }

    /**
     * A new store shows the new-store icon regardless of type; otherwise express stores get their
     * own pin and every other type the default pin.
     */
    private Integer getMarkerIcon() {
        Integer iconId;

        if (this.isNewStore()) {
            iconId = R.drawable.ic_lojanova;
        } else if (this.getType().equals(LasaStoreType.EXPRESS)) {
            iconId = R.drawable.pin_e;
        } else {
            iconId = R.drawable.pin_la;
        }

        return iconId;
    }

    /**
     * Same precedence as the marker icon, but with list drawables.
     */
    public Integer getListIcon() {
        Integer iconId;

        if (this.isNewStore()) {
            iconId = R.drawable.ic_lojanova;
        } else if (this.getType().equals(LasaStoreType.EXPRESS)) {
            iconId = R.drawable.ic_e;
        } else {
            iconId = R.drawable.ic_la;
        }

        return iconId;
    }

    /**
     * Any exception while reading the projection or the marker position is reported as not
     * visible.
     */
    public Boolean isInMapVisibleRegion(GoogleMap map) {
        Boolean contains;

        try {
            contains = map.getProjection().getVisibleRegion().latLngBounds.contains(this.storeMarker.getLatLng());
        } catch (Exception e) {
            contains = false;
        }

        return contains;
    }

    /**
     * Returns null instead of throwing when any step fails, such as a missing marker, so callers
     * must check before adding it to the map.
     */
    public MarkerOptions getMapMarkerOptions() {
        MarkerOptions markerOptions;

        try {
            markerOptions = new MarkerOptions();

            markerOptions.draggable(false)
                    .position(this.storeMarker.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(this.getMarkerIcon()))
                    .snippet(this.getSnippetInfo())
                    .title(this.streetAddress);

        } catch (Exception ignored) {
            markerOptions = null;
        }

        return markerOptions;
    }

    /**
     * With neighbourhood "Centro" and city "Niterói" this gives "Centro - Niterói"; a null field
     * prints as "null".
     */
    public String getSnippetInfo() {
        return String.format(SNIPPET_FORMAT, this.neighboorhood, this.city);
    }

    /**
     * Needs non-blank state and city and rejects a city made only of digits, e.g. "123";
     * LasaApiService uses it to filter fetched stores.
     */
    public Boolean isValid() {
        return StringUtils.isNotBlank(this.state) && StringUtils.isNotBlank(this.city) && !StringUtils.isNumeric(this.city);
    }

    @Override
    public String toString() {
        String returnValue = "";

        try {
            // Falls back to an empty string if Jackson fails.
            returnValue = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
        }

        return returnValue;
    }
}
