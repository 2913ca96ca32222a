/*
 * Deep-link script: maps a URL of the store's site to the offer listing the app opens.
 * The app (DeepLinkResolverService) evaluates this file and calls parseUrl(url), which returns
 * the listing as a JSON string, or null when the URL is not an offer:
 *   {"contentType": "...", "contentValues": ["..."], "featuredProductIdentifiers": ["..."],
 *    "extractedQueryParameters": {"opn": "...", "epar": "...", "franq": "...", "chave": "..."}}
 * The config service serves this same file as deeplink_script_min.js.
 */

var TRACKING_PARAMETERS = ["opn", "epar", "franq", "chave"];

/* path segment -> content type of a listing of that kind */
var SECTIONS = {
    "hotsite": "tags",
    "especial": "tags",
    "tag": "tags",
    "grupo": "groups",
    "loja": "DEPARTMENT",
    "departamento": "DEPARTMENT",
    "produto": "productids",
    "produtos": "productids"
};

function splitUrl(url) {
    var match = /^(?:[a-zA-Z][a-zA-Z0-9+.-]*:\/\/[^\/?#]*)?([^?#]*)(?:\?([^#]*))?/.exec(url);
    var segments = [];
    var path = match[1].split("/");
    for (var i = 0; i < path.length; i++) {
        if (path[i] !== "") {
            segments.push(decodeURIComponent(path[i]));
        }
    }
    var query = {};
    var pairs = match[2] ? match[2].split("&") : [];
    for (var j = 0; j < pairs.length; j++) {
        var eq = pairs[j].indexOf("=");
        if (eq > 0) {
            query[decodeURIComponent(pairs[j].substring(0, eq))] = decodeURIComponent(pairs[j].substring(eq + 1).replace(/\+/g, " "));
        }
    }
    return { segments: segments, query: query };
}

function parseUrl(url) {
    if (!url) {
        return null;
    }
    var parts = splitUrl(String(url));
    var segments = parts.segments;
    if (segments.length === 0) {
        return null;
    }
    var section = segments[0].toLowerCase();
    var listing = {};

    if (section === "linha" || section === "sublinha") {
        /* the app reads line and subline ids from the URL path itself */
        if (segments.length < 2) {
            return null;
        }
        listing.contentType = "URL";
        listing.contentValues = ["/" + section + "/" + segments[1]];
    } else if (SECTIONS.hasOwnProperty(section)) {
        if (segments.length < 2) {
            return null;
        }
        /* "produtos/1001,1002" lists several products; a product's own page may end in its name */
        var values = section === "produtos" ? segments[1].split(",") : [segments[1]];
        listing.contentType = SECTIONS[section];
        listing.contentValues = values;
        if (section === "produtos") {
            listing.featuredProductIdentifiers = values;
        }
    } else {
        /* any other page of the site opens as a web page */
        listing.contentType = "URL";
        listing.contentValues = [String(url)];
    }

    var tracking = {};
    var tracked = false;
    for (var k = 0; k < TRACKING_PARAMETERS.length; k++) {
        var name = TRACKING_PARAMETERS[k];
        if (parts.query.hasOwnProperty(name)) {
            tracking[name] = parts.query[name];
            tracked = true;
        }
    }
    if (tracked) {
        listing.extractedQueryParameters = tracking;
    }
    return JSON.stringify(listing);
}
