// Stand-in for the transport company's backend (which can't be had here), for tests and the README's
// start command: the offline reference files it serves (postal codes, products and prices, article
// types, countries) and the manifest that lists them. The backend prices its orders from these files.
package stub.backend;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class OfflineData {

    static final String[] CUSTOMER_TYPES = {"ADULT", "JUNIOR", "SENIOR", "IV", "JOB"};
    /** Reduced yearly second-class price per customer type, in francs (same order as above). */
    static final int[] ANNUAL_SECOND_REDUCED = {800, 530, 630, 530, 630};
    static final String PRICES_VALID_FROM = "2020-01-01";

    static final class Product {
        final String customerType;
        final boolean discount;
        final String ticketClass;
        final String validity;
        final String articleCode;
        final double price;
        final Date validFrom;

        Product(String customerType, boolean discount, String ticketClass, String validity, String articleCode,
                double price, Date validFrom) {
            this.customerType = customerType;
            this.discount = discount;
            this.ticketClass = ticketClass;
            this.validity = validity;
            this.articleCode = articleCode;
            this.price = price;
            this.validFrom = validFrom;
        }
    }

    final List<Product> products = new ArrayList<>();
    final Map<Integer, String[]> postalCodes = new LinkedHashMap<>();
    /** File name -> content; "manifest.json" lists the others. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final String lastModified;

    OfflineData() {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        lastModified = http.format(new Date(System.currentTimeMillis() / 1000 * 1000));

        zip(4001, "Basel", "BVB");
        zip(4051, "Basel", "BVB");
        zip(4052, "Basel", "BVB");
        zip(4053, "Basel", "BVB");
        zip(4056, "Basel", "BVB");
        zip(4057, "Basel", "BVB");
        zip(4058, "Basel", "BVB");
        zip(4125, "Riehen", "BVB");
        zip(4126, "Bettingen", "BVB");
        zip(4102, "Binningen", "BLT");
        zip(4103, "Bottmingen", "BLT");
        zip(4123, "Allschwil", "BLT");
        zip(4132, "Muttenz", "BLT");
        zip(4133, "Pratteln", "BLT");
        zip(4142, "Münchenstein", "BLT");
        zip(4153, "Reinach BL", "BLT");
        zip(4410, "Liestal", "BLT");
        zip(3011, "Bern", "BERNMOBIL");
        zip(8001, "Zürich", "VBZ");
        JSONArray zipJson = new JSONArray();
        for (Map.Entry<Integer, String[]> e : postalCodes.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("postalCode", e.getKey());
            o.put("city", e.getValue()[0]);
            o.put("agency", e.getValue()[1]);
            zipJson.add(o);
        }

        Date from = BackendStub.parseDate(PRICES_VALID_FROM);
        JSONArray productJson = new JSONArray();
        JSONArray articleJson = new JSONArray();
        for (int t = 0; t < CUSTOMER_TYPES.length; t++) {
            for (String cls : new String[]{"SECOND", "FIRST"}) {
                for (String validity : new String[]{"ANNUAL", "MONTH"}) {
                    for (boolean discount : new boolean[]{true, false}) {
                        double annual = ANNUAL_SECOND_REDUCED[t] * (discount ? 1.0 : 1.25) * ("FIRST".equals(cls) ? 1.6 : 1.0);
                        double price = Math.round("MONTH".equals(validity) ? annual / 10 : annual);
                        String code = "1" + ("FIRST".equals(cls) ? "1" : "2") + ("ANNUAL".equals(validity) ? "8" : "4")
                                + t + (discount ? "1" : "0") + "399";
                        products.add(new Product(CUSTOMER_TYPES[t], discount, cls, validity, code, price, from));
                        JSONObject p = new JSONObject();
                        p.put("customerType", CUSTOMER_TYPES[t]);
                        p.put("discount", discount);
                        p.put("ticketClass", cls);
                        p.put("validity", validity);
                        p.put("articleCode", code);
                        p.put("price", price);
                        p.put("validFrom", PRICES_VALID_FROM);
                        productJson.add(p);
                        JSONObject a = new JSONObject();
                        a.put("articleCode", code);
                        // 4 = IV, 6 = JOB, any other value = no document needed
                        a.put("articleType", "IV".equals(CUSTOMER_TYPES[t]) ? 4 : "JOB".equals(CUSTOMER_TYPES[t]) ? 6 : 1);
                        articleJson.add(a);
                    }
                }
            }
        }

        JSONArray countryJson = new JSONArray();
        country(countryJson, "CH", "Switzerland", "Schweiz", "Suisse");
        country(countryJson, "DE", "Germany", "Deutschland", "Allemagne");
        country(countryJson, "FR", "France", "Frankreich", "France");
        country(countryJson, "IT", "Italy", "Italien", "Italie");
        country(countryJson, "AT", "Austria", "Österreich", "Autriche");
        country(countryJson, "LI", "Liechtenstein", "Liechtenstein", "Liechtenstein");

        files.put("zipcodes.json", bytes(zipJson.toJSONString()));
        files.put("products.json", bytes(productJson.toJSONString()));
        files.put("articles.json", bytes(articleJson.toJSONString()));
        files.put("countries.json", bytes(countryJson.toJSONString()));

        JSONObject policy = new JSONObject();
        policy.put("checkFrequency", "60");
        policy.put("autoUpdate", "per-resource");
        JSONArray resources = new JSONArray();
        for (String name : files.keySet()) {
            JSONObject r = new JSONObject();
            r.put("href", name);
            r.put("etag", etag(name));
            r.put("lastModified", lastModified);
            resources.add(r);
        }
        JSONObject manifest = new JSONObject();
        manifest.put("updatePolicy", policy);
        manifest.put("resources", resources);
        files.put("manifest.json", bytes(manifest.toJSONString()));
    }

    private void zip(int code, String city, String agency) {
        postalCodes.put(code, new String[]{city, agency});
    }

    private static void country(JSONArray list, String alpha2, String en, String de, String fr) {
        JSONObject o = new JSONObject();
        o.put("alpha2", alpha2);
        o.put("englishShortName", en);
        o.put("germanShortName", de);
        o.put("frenchShortName", fr);
        list.add(o);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    String etag(String name) {
        return "\"" + Integer.toHexString(java.util.Arrays.hashCode(files.get(name))) + "\"";
    }

    /** The transport company (BLT, BVB) whose zone holds this Swiss postal code, or null. */
    String companyFor(String country, int zip) {
        String[] entry = postalCodes.get(zip);
        if (!"CH".equals(country) || entry == null) {
            return null;
        }
        return "BLT".equals(entry[1]) || "BVB".equals(entry[1]) ? entry[1] : null;
    }

    boolean isKnownZip(int zip) {
        return postalCodes.containsKey(zip);
    }

    /** The last product in effect on the given day that matches, like the app's price lookup. */
    Product find(String customerType, boolean discount, String ticketClass, String validity, Date day) {
        Product found = null;
        for (Product p : products) {
            if (p.customerType.equals(customerType) && p.discount == discount && p.ticketClass.equals(ticketClass)
                    && p.validity.equals(validity) && !day.before(p.validFrom)) {
                found = p;
            }
        }
        return found;
    }
}
