/*
 * Builds the search API URL for one page of results. It starts with the base URL, which the
 * advertentiechecker.siteUrl system property can replace, then adds limit and offset. Optional
 * price, category, location and title-search parameters follow, along with the query parameter,
 * and a fixed view option comes last. Each optional part appends its "&name=value" pieces only
 * when its criteria fields are set, while the query is always added. This class only reads the
 * category ids, so AdSearcher.applyCategory must have filled them in first.
 */
package com.valneno.android.app.advertentiechecker.util;

import app.text.StringUtils;

import com.valneno.android.app.advertentiechecker.model.AdSearchResult;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUrlBuilder {

    /**
     * Category parameters are added only when the category id is not empty, and L1 and L2 each
     * only when they have been set.
     */
    private void appendCategories(SearchCriteria searchCriteria, StringBuffer url) {
        if (StringUtils.isNotEmpty(searchCriteria.getCategoryId())) {
            // If L1 and L2 are both null, a category id alone adds nothing to the URL.
            if (searchCriteria.getL1CategoryId() != null) {
                url.append("&l1CategoryId=");
                url.append(searchCriteria.getL1CategoryId());
            }
            if (searchCriteria.getL2CategoryId() != null) {
                url.append("&l2CategoryId=");
                url.append(searchCriteria.getL2CategoryId());
            }
        }
    }

    private void appendSearchFlags(SearchCriteria searchCriteria, StringBuffer url) {
        // A null flag counts as false.
        if (searchCriteria.getSearchOnTitleAndDescription() != null && searchCriteria.getSearchOnTitleAndDescription()) {
            url.append("&searchOnTitleAndDescription=true");
        }
    }

    /**
     * Adds a range when a positive minimum, or a maximum below 99999999, is set. Euros are
     * converted to cents, with %3A as the encoded ':' separator, and an unset or 99999999 maximum
     * is sent as 0. For example, min 10 with no max gives "PriceCents%3A1000%3A0", and max 250
     * with no min gives "PriceCents%3A0%3A25000". Amounts above 21474836 overflow int when
     * multiplied by 100.
     */
    private void appendPriceRange(SearchCriteria searchCriteria, StringBuffer url) {
        if ((searchCriteria.getPriceMin() != null && searchCriteria.getPriceMin() > 0)
                || (searchCriteria.getPriceMax() != null && searchCriteria.getPriceMax() < 99999999)) {
            url.append("&attributeRanges[]=PriceCents%3A");

            Integer priceMin = 0;
            if (searchCriteria.getPriceMin() != null) {
                priceMin = searchCriteria.getPriceMin() * 100;
            }
            url.append(priceMin);
            url.append("%3A");
            Integer priceMax = searchCriteria.getPriceMax();
            if (priceMax == null || priceMax == 99999999) {
                priceMax = 0;
            } else {
                priceMax *= 100;
            }
            url.append(priceMax);
        }
    }

    /**
     * The query parameter is always present. It is empty when the query is empty or when
     * encoding fails. URLEncoder turns spaces into '+'.
     */
    private void appendQuery(SearchCriteria searchCriteria, StringBuffer url) {
        String query = "";
        if (!StringUtils.isEmpty(searchCriteria.getQuery())) {
            try {
                query = URLEncoder.encode(searchCriteria.getQuery(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //ignore
            }
        }
        url.append("&query=");
        url.append(query);
    }

    /**
     * The parameter order is fixed: limit and offset first, then the optional parts, and
     * viewOptions last.
     */
    private StringBuffer buildUrl(SearchCriteria searchCriteria, int maxResults, int startIndex) {
        StringBuffer url = new StringBuffer(System.getProperty("advertentiechecker.siteUrl", "https://www.marktplaats.nl") + "/lrp/api/search?");

        // Limit to specified list size.
        url.append("limit=");
        url.append(maxResults);

        // Indicate which page to retrieve.
        url.append("&offset=");
        url.append(startIndex);

        appendPriceRange(searchCriteria, url);

        appendCategories(searchCriteria, url);

        appendLocation(searchCriteria, url);

        appendQuery(searchCriteria, url);

        appendSearchFlags(searchCriteria, url);

        url.append("&viewOptions=list-view");

        return url;
    }

    private void appendLocation(SearchCriteria searchCriteria, StringBuffer url) {
        Integer distance = searchCriteria.getDistance();
        String postCode = searchCriteria.getPostcode();
        // Needs both a positive distance and a postcode that passes isNumeric. The distance is
        // appended as given, with no unit conversion.
        if (distance != null && distance > 0 && !StringUtils.isEmpty(postCode) && StringUtils.isNumeric(postCode)) {
            url.append("&postcode=");
            url.append(postCode);

            url.append("&distanceMeters=");
            url.append(distance);
        }
    }

    /**
     * Page 1 starts at offset 0 and page n at (n - 1) times the page size, so page 3 at 60 per
     * page starts at 120. The page size also becomes the limit.
     */
    public String buildPageUrl(AdSearchResult currentResult, SearchCriteria searchCriteria) {
        int maxResults = currentResult.getPageSize();

        int startIndex;
        if (currentResult.getPage() == SearchDefaults.firstPage) {
            startIndex = 0;
        } else {
            startIndex = (currentResult.getPage() - 1) * currentResult.getPageSize();
        }

        return buildUrl(searchCriteria, maxResults, startIndex).toString();
    }

    /**
     * Always uses offset 0 with the given limit.
     */
    public String buildFirstPageUrl(SearchCriteria searchCriteria, int maxResults) {
        return buildUrl(searchCriteria, maxResults, 0).toString();
    }

}
