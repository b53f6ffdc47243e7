/*
 * Stand-in for the outside servers the app talks to: the classifieds site's search API
 * (/lrp/api/search) and its listing pages (the listings' vipUrl paths), and the product search API
 * (/catalog/v4/search). Every answer is computed per request from the data files listings.json and
 * products.json in the folder named by the system property "standin.data" (default
 * "stubs/standin", relative to the working directory).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SiteServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;

    private SiteServer(HttpServer server) {
        this.server = server;
    }

    private static volatile String lastSearch;

    /**
     * The raw query string of the latest search request, as the app sent it.
     */
    public static String getLastSearch() {
        return lastSearch;
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port.
     */
    public static SiteServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lrp/api/search", exchange -> handle(exchange, SiteServer::search));
        server.createContext("/catalog/v4/search", exchange -> handle(exchange, SiteServer::products));
        server.createContext("/", exchange -> handle(exchange, SiteServer::page));
        server.start();
        return new SiteServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SiteServer siteServer = start(port);
        System.out.println(siteServer.getUrl());
    }

    private static class Response {
        final int status;
        final String contentType;
        final String body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private interface Handler {
        Response answer(HttpExchange exchange) throws IOException;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        Response response;
        try {
            response = handler.answer(exchange);
        } catch (IOException | RuntimeException e) {
            response = new Response(500, "text/plain; charset=UTF-8", String.valueOf(e));
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonNode readData(String name) throws IOException {
        return MAPPER.readTree(new File(System.getProperty("standin.data", "stubs/standin"), name));
    }

    /**
     * Decodes the query string; a repeated name keeps its last value.
     */
    private static Map<String, String> parameters(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                parameters.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return parameters;
    }

    private static String[] words(String text) {
        String trimmed = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    private static int intParameter(Map<String, String> parameters, String name, int defaultValue) {
        String value = parameters.get(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Every query word must occur in the title, or in the title or description when
     * searchOnTitleAndDescription=true. attributeRanges[]=PriceCents:min:max bounds the price (a
     * max of 0 means no max); l1CategoryId and l2CategoryId must match. offset and limit page the
     * regular listings; entries marked "block": "top" or "bottom" go to topBlock and bottomBlock. The
     * page-only fields "bid", "images" and "block" are left out of the records.
     */
    private static Response search(HttpExchange exchange) throws IOException {
        lastSearch = exchange.getRequestURI().getRawQuery();
        Map<String, String> parameters = parameters(exchange);
        String[] queryWords = words(parameters.get("query"));
        boolean inDescription = "true".equals(parameters.get("searchOnTitleAndDescription"));
        long minCents = 0;
        long maxCents = 0;
        String range = parameters.get("attributeRanges[]");
        if (range != null && range.startsWith("PriceCents:")) {
            String[] bounds = range.split(":");
            minCents = Long.parseLong(bounds[1]);
            maxCents = Long.parseLong(bounds[2]);
        }
        String l1 = parameters.get("l1CategoryId");
        String l2 = parameters.get("l2CategoryId");
        int offset = intParameter(parameters, "offset", 0);
        int limit = intParameter(parameters, "limit", 30);

        List<JsonNode> listings = new ArrayList<>();
        ObjectNode result = MAPPER.createObjectNode();
        ArrayNode topBlock = result.putArray("topBlock");
        ArrayNode bottomBlock = result.putArray("bottomBlock");
        for (JsonNode entry : readData("listings.json")) {
            String text = entry.path("title").asText();
            if (inDescription) {
                text += " " + entry.path("description").asText();
            }
            text = text.toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : queryWords) {
                matches &= text.contains(word);
            }
            long cents = entry.path("priceInfo").path("priceCents").asLong();
            matches &= cents >= minCents && (maxCents == 0 || cents <= maxCents);
            matches &= l1 == null || l1.equals(entry.path("l1CategoryId").asText());
            matches &= l2 == null || l2.equals(entry.path("l2CategoryId").asText());
            if (!matches) {
                continue;
            }
            ObjectNode record = ((ObjectNode) entry).deepCopy();
            record.remove("bid");
            record.remove("images");
            record.remove("block");
            String block = entry.path("block").asText();
            if ("top".equals(block)) {
                topBlock.add(record);
            } else if ("bottom".equals(block)) {
                bottomBlock.add(record);
            } else {
                listings.add(record);
            }
        }
        ArrayNode page = result.putArray("listings");
        for (int i = offset; i < listings.size() && i < offset + limit; i++) {
            page.add(listings.get(i));
        }
        return new Response(200, "application/json; charset=UTF-8", MAPPER.writeValueAsString(result));
    }

    /**
     * A listing page, found by the item id that starts the path's last segment (as in
     * "/v/x/m1234567-title"). It holds the bid span ("€ 0,00" without a bid) and the image
     * carousel with the entry's "images".
     */
    private static Response page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String segment = path.substring(path.lastIndexOf('/') + 1);
        String itemId = segment.split("-", 2)[0];
        for (JsonNode entry : readData("listings.json")) {
            if (!itemId.isEmpty() && itemId.equals(entry.path("itemId").asText())) {
                List<String> images = new ArrayList<>();
                for (JsonNode image : entry.path("images")) {
                    images.add(image.asText());
                }
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>"
                        + escape(entry.path("title").asText()) + "</title></head><body>\n"
                        + "<h1>" + escape(entry.path("title").asText()) + "</h1>\n"
                        + "<div class=\"carousel\" data-images-xl=\"" + escape(String.join("&", images)) + "\"></div>\n"
                        + "<p>" + escape(entry.path("description").asText()) + "</p>\n"
                        + "<span class=\"vip-bid-amount-default-view bid-amount\">"
                        + escape(entry.path("bid").asText("€ 0,00")) + "</span>\n"
                        + "</body></html>\n";
                return new Response(200, "text/html; charset=UTF-8", html);
            }
        }
        return new Response(404, "text/plain; charset=UTF-8", "Not found: " + path);
    }

    /**
     * Products whose title holds any word of q, case-insensitively.
     */
    private static Response products(HttpExchange exchange) throws IOException {
        String[] queryWords = words(parameters(exchange).get("q"));
        ObjectNode result = MAPPER.createObjectNode();
        ArrayNode products = result.putArray("products");
        for (JsonNode product : readData("products.json")) {
            String title = product.path("title").asText().toLowerCase(Locale.ROOT);
            for (String word : queryWords) {
                if (title.contains(word)) {
                    products.add(product);
                    break;
                }
            }
        }
        return new Response(200, "application/json; charset=UTF-8", MAPPER.writeValueAsString(result));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
