/*
 * Downloads search results as JSON through Jsoup, maps them with Jackson into the listing classes,
 * and turns each accepted record into an Ad. It also scrapes a listing's HTML page for its bid
 * amount and image URLs. Network and parse failures are swallowed: list fetches give an empty
 * list, the bid amount gives null, and image fetches give a list holding the ad's primary image.
 * The download methods are protected, so a subclass can supply content without the network.
 */
package com.valneno.android.app.advertentiechecker.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.AdSearchResult;
import com.valneno.android.app.advertentiechecker.mp.AbstractListing;
import com.valneno.android.app.advertentiechecker.mp.AdList;
import com.valneno.android.app.advertentiechecker.mp.PriceInfo;
import com.valneno.android.app.advertentiechecker.mp.PriceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
  * Retrieves a JSON listing for given URL.
  */
public class ListingParser {

    private ItemIdFilter itemIdFilter = new ItemIdFilter();
    private DateFormatter dateFormatter = new DateFormatter();

    private String absoluteUrl(String url) {
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * Regular listings always come first. The top and bottom blocks are appended only when top ads
     * are allowed. Any IOException, including a Jackson parse error, leaves the list empty,
     * because reading finishes before the first add.
     */
    private List<Ad> fetchAdList(URL url, boolean allowTopAds) {
        List<Ad> listings = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Skips JSON fields that the listing classes do not declare instead of failing on
            // them.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            String content = downloadJson(url);
            AdList list = mapper.readValue(content, AdList.class);
            listings.addAll(toListings(list.getListings(), allowTopAds));
            if (allowTopAds) {
                listings.addAll(toListings(list.getTopBlock(), allowTopAds));
                listings.addAll(toListings(list.getBottomBlock(), allowTopAds));
            }
        } catch (IOException e) {
        }
        return listings;
    }

    /**
     * Skips records whose item id the filter rejects, or whose text after the first character is
     * not an int. For example, "m1234" becomes id 1234 with prefix "m". A null or empty input list
     * gives an empty result.
     */
    private List<Ad> toListings(List<? extends AbstractListing> apiList, boolean allowTopAds) {
        List<Ad> newListings = new ArrayList<>();
        if (apiList != null && !apiList.isEmpty()) {
            for (AbstractListing record : apiList) {
                String itemId = record.getItemId();
                if (itemIdFilter.accept(itemId, allowTopAds)) {
                    Integer itemNumber = parseItemNumber(itemId);
                    if (itemNumber != null) {
                        Ad listing = new Ad();
                        // Parse some details.
                        listing.setId(itemNumber);
                        // The advertentiechecker.siteUrl system property can replace the base URL,
                        // and the record's VIP URL is appended to it.
                        listing.setUrl(System.getProperty("advertentiechecker.siteUrl", "https://www.marktplaats.nl") + record.getVipUrl());
                        listing.setDescription(record.getDescription());
                        if (record.getImageUrls() != null && record.getImageUrls().size() > 0) {
                            // Keeps only the first image, and always gives it an https: prefix.
                            listing.setImageUrl("https:" + record.getImageUrls().get(0));
                        }
                        if (record.getLocation() != null) {
                            listing.setLocation(record.getLocation().getCityName());
                        }
                        if (record.getPriceInfo() != null) {
                            // Without price info the price stays unset.
                            listing.setPrice(priceText(record.getPriceInfo()));
                        }
                        listing.setDate(dateFormatter.format(record.getDate()));
                        listing.setPrefix(String.valueOf(itemId.charAt(0)));
                        listing.setTitle(record.getTitle());
                        newListings.add(listing);
                    }
                }
            }
        }

        return newListings;
    }

    /**
     * Matches spans whose class attribute contains the given text and uses the first one. It
     * returns null when no such span exists.
     */
    private String parseBidAmount(Document doc) {
        String bidAmount = null;
        Elements blocks = doc.select("span[class*=\"vip-bid-amount-default-view bid-amount\"]");
        if (blocks != null && blocks.size() > 0) {
            Element block = blocks.first();
            String amount = block.text();
            // Remove default 'bied' amount e.g. ' € 0,00'.
            if (amount != null && !amount.contains(" 0,00")) {
                bidAmount = amount;
            }
        }
        return bidAmount;
    }

    /**
     * An id with no parsable int after its first character, such as "mabc" or a number beyond int
     * range, yields null.
     */
    private Integer parseItemNumber(String itemId) {
        Integer itemNumber = null;
        try {
            // Strip the one-letter prefix.
            itemNumber = Integer.parseInt(itemId.substring(1));
        } catch (NumberFormatException ex) {
            // ignore
        }
        return itemNumber;
    }

    /**
     * Tries the carousel size attributes from largest to smallest and uses the first non-empty
     * one, splitting its value on '&' into URLs. Elements.attr reads the attribute from the first
     * matched element that has it and gives an empty string otherwise, so a page without a
     * carousel gives an empty list.
     */
    private List<String> parseImageUrls(Document doc) {
        List<String> imageUrls = new ArrayList<>();
        Elements imageElems = doc.select("div.carousel");
        if (imageElems != null) {
            // Indicate which images we would like top receive.
            String[] tags = new String[] {"data-images-xxl", "data-images-xl", "data-images-l", "data-images-s"};
            for (String tag : tags) {
                // Find largest image first...
                String imagesAttr = imageElems.attr(tag);
                if (imagesAttr != null && !imagesAttr.isEmpty()) {
                    String[] urls = imagesAttr.split("&");
                    for (String url : urls) {
                        imageUrls.add(absoluteUrl(url));
                    }
                    break;
                }
            }
        }
        return imageUrls;
    }

    /**
     * Uses the cents amount as plain digits when it is neither -1 nor 0, so 1250 gives "1250".
     * Otherwise the text comes from the PriceType that matches the listing's price type.
     * PriceFormatter later reads text without a leading € as whole cents.
     */
    private String priceText(PriceInfo priceInfo) {
        String cents;
        if (priceInfo.getPriceCents() != -1L && priceInfo.getPriceCents() != 0L) {
            cents = String.valueOf(priceInfo.getPriceCents());
        } else {
            cents = String.valueOf(PriceType.fromType(priceInfo.getPriceType()).getPrice());
        }
        return cents;
    }

    /**
     * Downloads the ad page and extracts the bid amount. An IOException gives null.
     */
    public String fetchBidAmount(URL url) {
        String text = null;
        try {
            Document document  = downloadDocument(url);
            text = parseBidAmount(document);
        } catch (IOException ex) {
            ex.getMessage();
        }
        return text;
    }

    /**
     * Sets only the ads on the new result. A failed download gives an empty ad list, not null.
     */
    public AdSearchResult fetchResult(URL url, boolean allowTopAds) {
        AdSearchResult result = new AdSearchResult();
        List<Ad> list = fetchAdList(url, allowTopAds);
        result.setAds(list);
        return result;
    }

    public List<Ad> fetchListings(URL url, boolean allowTopAds) {
        return fetchAdList(url, allowTopAds);
    }

    public List<String> fetchImageUrls(Ad ad) {
        List<String> images = null;
        try {
            // Download full page.
            Document document = Jsoup.connect(ad.getUrl()).get();
            images = parseImageUrls(document);
        } catch (IOException ex) {
            // Fall back to primary image if failed to fetch detailed listing.
            images = new ArrayList<>();
            images.add(ad.getImageUrl());
        }
        return images;
    }

    protected String downloadJson(URL url) throws IOException {
        String userAgent = System.getProperty("http.agent");
        // ignoreContentType lets Jsoup accept a JSON response, which it would otherwise reject as
        // unsupported content. The user agent comes from the http.agent system property.
        Connection connect = Jsoup.connect(url.toString()).ignoreContentType(true).userAgent(userAgent);
        Connection.Response response = connect.execute();
        InputStream stream = response.bodyStream();
        return readText(stream);
    }

    protected Document downloadDocument(URL url) throws IOException {
        String userAgent = System.getProperty("http.agent");
        Connection connect = Jsoup.connect(url.toString()).ignoreContentType(true).userAgent(userAgent);
        return connect.get();
    }

    /**
     * Decodes UTF-8 and keeps only printable ASCII (32 to 126) plus code 128. Line breaks, tabs
     * and every other non-ASCII character are dropped, so "café\n" becomes "caf". Closing the
     * reader also closes the input stream.
     */
    protected String readText(InputStream input) throws IOException {
        StringBuilder builder = new StringBuilder();
        int c;
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            while ((c = reader.read()) != -1) {
                if ((c >= 32 && c <= 126) || c == 128) {
                    // Filter error characters.
                    builder.append((char) c);
                }
            }
        }
        return builder.toString();
    }

}
