// Stand-in for the transport company's backend (which can't be had here), for tests and the README's
// start command. A small HTTP server (JDK com.sun.net.httpserver, JSON via json-smart) that keeps
// devices, OTPs, customers, orders, tickets, refunds, notifications and support messages in memory.
// Layout: <baseUrl>api/<name> for the backend calls, <baseUrl>offline/<file> for the offline files.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class BackendStub {

    /** Wire format of dates (birth dates, order dates, history dates, price dates). */
    public static final String DATE = "yyyy-MM-dd";
    /** Wire format of date-times (ticket begin/end, synchronize timestamp, notification windows). */
    public static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    /** Told about each payment the backend opens, so a payment stand-in can serve it. */
    public interface PaymentListener {
        void paymentOpened(Payment payment);
    }

    /** A payment opened by buySeasonTicket / rebuySeasonTicket (an order) or registerPaymentMethod. */
    public static final class Payment {
        public final String mobileToken;
        /** The order reference, or a registration id for a payment-method registration. */
        public final String refNo;
        /** Amount in centimes; 0 for a registration. */
        public final int amountCents;
        public final String currency = "CHF";
        public final String company;
        public final boolean registration;
        final String phone;

        Payment(String mobileToken, String refNo, int amountCents, String company, boolean registration, String phone) {
            this.mobileToken = mobileToken;
            this.phone = phone;
            this.refNo = refNo;
            this.amountCents = amountCents;
            this.company = company;
            this.registration = registration;
        }
    }

    public static final class SupportMessage {
        /** Phone of the sending device, null when it was not paired. */
        public final String phone;
        public final String emailAddress;
        public final String description;
        public final Date received = new Date();

        SupportMessage(String phone, String emailAddress, String description) {
            this.phone = phone;
            this.emailAddress = emailAddress;
            this.description = description;
        }
    }

    /** A notification button: type "primary", "secondary" or "cancel", a label and an optional link. */
    public static final class Button {
        public final String type;
        public final String label;
        public final String link;

        public Button(String type, String label, String link) {
            this.type = type;
            this.label = label;
            this.link = link;
        }
    }

    /** Answered as HTTP 403: unknown or missing device password. */
    private static final class Forbidden extends RuntimeException {
    }

    /** Answered as HTTP 200 with status FAILURE. */
    private static final class Fail extends RuntimeException {
        final String severity;

        Fail(String severity, String message) {
            super(message);
            this.severity = severity;
        }
    }

    /** Request parameters: query string, JSON body and form body merged; nested JSON objects kept. */
    private static final class Params {
        final Map<String, Object> map;

        Params(Map<String, Object> map) {
            this.map = map;
        }

        String str(String key) {
            Object v = map.get(key);
            String s = v == null ? null : String.valueOf(v).trim();
            return s == null || s.isEmpty() || "null".equals(s) ? null : s;
        }

        String need(String key, String message) {
            String s = str(key);
            if (s == null) {
                throw new Fail("ERROR", message);
            }
            return s;
        }

        @SuppressWarnings("unchecked")
        Params obj(String key) {
            Object v = map.get(key);
            return new Params(v instanceof Map ? (Map<String, Object>) v : new HashMap<>());
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final OfflineData offline = new OfflineData();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> pendingPhones = new HashMap<>();
    /** Device password -> phone. */
    private final Map<String, String> devices = new HashMap<>();
    /** Device id (a device parameter of every call) -> the password it was paired with. */
    private final Map<String, String> pairedDeviceIds = new HashMap<>();
    private final List<Customer> customers = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, String> vouchers = new HashMap<>();
    private final List<JSONObject> notifications = new ArrayList<>();
    private final List<SupportMessage> supportMessages = new ArrayList<>();
    private volatile PaymentListener paymentListener;
    private Consumer<String> log = s -> { };
    private int sequence = 100000;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    // ---------------------------------------------------------------------------------------------
    // Public API for tests and the start command

    /** Starts on 127.0.0.1 at the given port (0 = any free port). */
    public BackendStub start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    public synchronized BackendStub start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        String urlHost = "0.0.0.0".equals(host) ? "127.0.0.1" : host;
        baseUrl = "http://" + urlHost + ":" + server.getAddress().getPort() + "/";
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The app's backendApiUrl: baseUrl() + "api/". */
    public String apiUrl() {
        return baseUrl + "api/";
    }

    /** URL of an offline file: manifest.json, zipcodes.json, products.json, articles.json, countries.json. */
    public String offlineUrl(String file) {
        return baseUrl + "offline/" + file;
    }

    /** Lines the server would send as SMS or e-mail (OTPs, e-mail confirmations). */
    public void setLog(Consumer<String> log) {
        this.log = log;
    }

    /** The OTP last sent to this phone by verifyDevice, or null. */
    public synchronized String otpFor(String phone) {
        return otps.get(normalizePhone(phone));
    }

    /** Adds a known customer; phone may be null for one that a device identifies later. */
    public synchronized Customer addCustomer(String phone, String firstName, String lastName, String gender,
                                             String birthDate, int zip, String city) {
        Customer c = new Customer();
        c.phone = phone == null ? null : normalizePhone(phone);
        c.firstName = firstName;
        c.lastName = lastName;
        c.gender = gender;
        c.birthDate = parseDate(birthDate);
        c.zip = zip;
        c.city = city;
        c.addressVerified = offline.isKnownZip(zip);
        customers.add(c);
        return c;
    }

    /** Gives the customer a paid ticket, priced from the served product data; returns its seasonTicketId. */
    public synchronized String addTicket(Customer c, String validFrom, boolean monthly, int ticketClass) {
        Order o = newOrder(c.phone, c, c.copyPersonalData(), "BVB", ticketClass, monthly,
                startOfDay(parseDate(validFrom)));
        issue(o, c);
        return o.seasonTicketId;
    }

    /** Adds a notification served to every device; returns its id. */
    public synchronized int addNotification(String type, Date activeFrom, Date activeTo, String title,
                                            String message, Button... buttons) {
        JSONObject n = new JSONObject();
        int id = notifications.size() + 1;
        n.put("id", id);
        n.put("notificationType", type);
        n.put("activeFrom", format(DATE_TIME, activeFrom));
        n.put("activeTo", format(DATE_TIME, activeTo));
        n.put("notificationTitle", text(title));
        n.put("notificationMessage", text(message));
        JSONArray list = new JSONArray();
        for (Button b : buttons) {
            JSONObject button = new JSONObject();
            button.put("type", b.type);
            button.put("label", text(b.label));
            JSONObject action = new JSONObject();
            action.put("type", b.link != null ? "link" : "dismiss");
            action.put("link", b.link);
            button.put("action", action);
            list.add(button);
        }
        if (buttons.length > 0) {
            // a message without buttons has no "buttons" field
            n.put("buttons", list);
        }
        notifications.add(n);
        return id;
    }

    public synchronized List<SupportMessage> supportMessages() {
        return new ArrayList<>(supportMessages);
    }

    public synchronized Customer customer(String phone) {
        return customerByPhone(normalizePhone(phone));
    }

    public synchronized Order order(String orderRefNo) {
        return orders.get(orderRefNo);
    }

    public void setPaymentListener(PaymentListener listener) {
        this.paymentListener = listener;
    }

    public synchronized Payment payment(String mobileToken) {
        return payments.get(mobileToken);
    }

    /**
     * Called by a payment stand-in (or a test) when the payment behind the token is authorized: an
     * order's ticket is issued, a registration saves the alias. False for an unknown token.
     */
    public synchronized boolean paymentCompleted(String mobileToken, String alias) {
        Payment p = payments.get(mobileToken);
        if (p == null) {
            return false;
        }
        if (p.registration) {
            Customer c = customerByPhone(p.phone);
            if (c != null) {
                c.paymentAlias = alias;
            }
            return true;
        }
        Order o = orders.get(p.refNo);
        if (o.state == Order.State.CANCELLED) {
            return false;
        }
        issue(o, null);
        return true;
    }

    /** Ends the review of an uploaded photo: accepted gives state 2, rejected state 0. */
    public synchronized void reviewPhoto(String phone, boolean accepted) {
        Customer c = customerByPhone(normalizePhone(phone));
        c.photoState = accepted ? 2 : 0;
        if (!accepted) {
            c.photo = null;
        }
    }

    /** Marks the e-mail address as confirmed, as the link in the confirmation mail does. */
    public synchronized boolean verifyEmail(String email) {
        for (Customer c : customers) {
            if (email.equalsIgnoreCase(c.email)) {
                c.emailVerified = true;
                return true;
            }
        }
        return false;
    }

    /** Start command: java stub.backend.BackendStub [port [bind-host]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = new BackendStub();
        stub.setLog(System.out::println);
        stub.start(args.length > 1 ? args[1] : "127.0.0.1", port);
        Customer demo = stub.addCustomer(null, "Anna", "Muster", "FEMALE", "1990-03-07", 4051, "Basel");
        demo.street = "Steinenberg";
        demo.number = "14";
        demo.esrRefNo = "120000000000234478943216899";
        demo.muaUuid = "8a6e0804-2bd0-4672-b79d-d97027f9071a";
        demo.qrToken = "f0e1d2c3-b4a5-4697-8877-665544332211";
        stub.addTicket(demo, format(DATE, new Date()), false, 2);
        System.out.println("Backend stand-in: backendApiUrl " + stub.apiUrl() + ", offline manifest "
                + stub.offlineUrl("manifest.json"));
        System.out.println("Demo customer to identify: ESR " + demo.esrRefNo + ", born 1990-03-07, zip 4051; QR "
                + "{\"mua_uuid\":\"" + demo.muaUuid + "\",\"token\":\"" + demo.qrToken + "\"}");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Params p = readParams(ex);
            if (path.startsWith("/api/")) {
                JSONObject body;
                int code = 200;
                try {
                    body = api(path.substring(5), p);
                } catch (Forbidden f) {
                    code = 403;
                    body = envelope("FAILURE", "ERROR", "The device is not paired.");
                } catch (Fail f) {
                    body = envelope("FAILURE", f.severity, f.getMessage());
                }
                if (body == null) {
                    send(ex, 404, "text/plain", bytes("Unknown path " + path));
                } else {
                    send(ex, code, "application/json; charset=UTF-8", bytes(body.toJSONString()));
                }
            } else if (path.startsWith("/offline/")) {
                serveOffline(ex, path.substring(9));
            } else if (path.equals("/voucher")) {
                String code = p.str("code");
                send(ex, 200, "text/html; charset=UTF-8", bytes("<html><body><h1>Voucher</h1><p>Code: "
                        + (code == null ? "-" : code.replaceAll("[^A-Za-z0-9]", "")) + "</p></body></html>"));
            } else if (path.equals("/confirmEmail")) {
                send(ex, 200, "text/plain", bytes(confirmEmail(p.str("token")) ? "E-mail confirmed." : "Unknown link."));
            } else {
                send(ex, 404, "text/plain", bytes("Unknown path " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Params readParams(HttpExchange ex) throws IOException {
        Map<String, Object> map = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), map);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            Object json = JSONValue.parse(body);
            if (json instanceof Map) {
                map.putAll((Map<String, Object>) json);
            }
        } else {
            parseForm(body, map);
        }
        return new Params(map);
    }

    /** Reads URL-encoded form fields (a body or a query) into the map. */
    public static void parseForm(String raw, Map<String, ? super String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void serveOffline(HttpExchange ex, String name) throws IOException {
        byte[] data = offline.files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", bytes("Unknown file " + name));
            return;
        }
        String etag = offline.etag(name);
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", offline.lastModified);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        send(ex, 200, "application/json; charset=UTF-8", data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------
    // Backend calls

    private synchronized JSONObject api(String name, Params p) {
        switch (name) {
            case "verifyDevice": return verifyDevice(p);
            case "pairDevice": return pairDevice(p);
            case "unpairDevice": return unpairDevice(p);
            case "getCustomerData": return getCustomerData(p);
            case "changeCustomerData": return changeCustomerData(p);
            case "changeEmail": return changeEmail(p);
            case "getVoucherUrl": return getVoucherUrl(p);
            case "sendSupportEmail": return sendSupportEmail(p);
            case "notification": return notification(p);
            case "synchronize": return synchronize(p);
            case "getOrderHistory": return getOrderHistory(p);
            case "buySeasonTicket": return buySeasonTicket(p, false);
            case "rebuySeasonTicket": return buySeasonTicket(p, true);
            case "confirmOrder": return confirmOrder(p);
            case "getSeasonTicketData": return getSeasonTicketData(p);
            case "cancelSeasonTicketOrder": return cancelSeasonTicketOrder(p);
            case "registerPaymentMethod": return registerPaymentMethod(p);
            case "calculateRefundSeasonTicket": return calculateRefund(p);
            case "refundSeasonTicket": return refundSeasonTicket(p);
            case "identifyByEsr": return identify(p, "esrRefNo");
            case "identifyByTnw": return identify(p, "tnwId");
            case "identifyBySbb": return identify(p, "sbbCustomerNo");
            case "identifyByEmail": return identify(p, "email");
            case "identifyByQrCode": return identifyByQrCode(p);
            case "verifyPhoto": return verifyPhoto(p);
            case "deleteCustomer": return deleteCustomer(p);
            default: return null;
        }
    }

    private JSONObject verifyDevice(Params p) {
        String phone = normalizePhone(p.need("mobilePhone", "Please enter your mobile phone number."));
        if (!phone.matches("\\+[0-9]{8,15}")) {
            throw new Fail("ERROR", "The mobile phone number is not valid.");
        }
        sendOtp(phone, p);
        return ok("A code has been sent to " + phone + ".");
    }

    /** Sends the phone a new one-time code (4 digits, as the app's PIN screen takes) for pairDevice. */
    private void sendOtp(String phone, Params p) {
        String otp = String.format("%04d", random.nextInt(10_000));
        otps.put(phone, otp);
        String deviceId = p.str("deviceId");
        if (deviceId != null) {
            pendingPhones.put(deviceId, phone);
        }
        log.accept("SMS to " + phone + ": your code is " + otp);
    }

    private JSONObject pairDevice(Params p) {
        String otp = p.need("otp", "Please enter the code from the SMS.");
        String deviceId = p.str("deviceId");
        String phone = deviceId == null ? null : pendingPhones.get(deviceId);
        if (phone == null) {
            // the device id may differ between calls: find the phone by its code
            for (Map.Entry<String, String> e : otps.entrySet()) {
                if (e.getValue().equals(otp)) {
                    phone = e.getKey();
                }
            }
        }
        if (phone == null || !otp.equals(otps.get(phone))) {
            throw new Fail("ERROR", "The code is not valid.");
        }
        otps.remove(phone);
        pendingPhones.values().removeIf(phone::equals);
        String password = newId();
        devices.put(password, phone);
        if (deviceId != null) {
            pairedDeviceIds.put(deviceId, password);
        }
        JSONObject r = ok("The device is paired.");
        r.put("devicePassword", password);
        r.put("exists", customerByPhone(phone) != null);
        return r;
    }

    private JSONObject unpairDevice(Params p) {
        device(p);
        devices.remove(p.str("devicePassword"));
        return ok("The device is no longer paired.");
    }

    private JSONObject getCustomerData(Params p) {
        Customer c = customerByPhone(device(p));
        JSONObject r = ok(null);
        if (c == null) {
            // no "verified" flag: the app takes this as "no customer data yet"
            r.put("address", new JSONObject());
            return r;
        }
        r.put("address", addressJson(c));
        JSONObject cu = personJson(c, ageGroup(c, new Date()));
        cu.put("subventionStatus", offline.companyFor(c.country, c.zip) != null);
        if (c.articleType != null) {
            cu.put("articleType", c.articleType);
            if (c.articleTypeExpiry != null) {
                cu.put("articleTypeExpirationDate", format(DATE, c.articleTypeExpiry));
            }
        }
        r.put("customer", cu);
        JSONObject email = new JSONObject();
        email.put("address", c.email);
        email.put("verified", c.emailVerified);
        r.put("email", email);
        r.put("photoVerified", c.photoState);
        if (c.photoState == 2) {
            r.put("photo", c.photo);
        }
        return r;
    }

    private JSONObject changeCustomerData(Params p) {
        String phone = device(p);
        Customer c = customerByPhone(phone);
        Customer updated = personalData(p, c == null ? new Customer() : c.copyPersonalData());
        if (c == null) {
            c = updated;
            customers.add(c);
        } else {
            c.firstName = updated.firstName;
            c.lastName = updated.lastName;
            c.gender = updated.gender;
            c.birthDate = updated.birthDate;
            c.street = updated.street;
            c.number = updated.number;
            c.zip = updated.zip;
            c.city = updated.city;
            c.country = updated.country;
            c.addressVerified = updated.addressVerified;
        }
        c.phone = phone;
        return ok("Your personal data has been saved.");
    }

    private JSONObject changeEmail(Params p) {
        Customer c = requireCustomer(device(p));
        String email = p.str("email");
        if (email != null && !email.equalsIgnoreCase(c.email)) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail("ERROR", "The e-mail address is not valid.");
            }
            c.email = email;
            c.emailVerified = false;
            c.emailToken = newId();
            log.accept("Mail to " + email + ": confirm your address at " + baseUrl + "confirmEmail?token=" + c.emailToken);
        }
        String enabled = p.str("emailEnabled");
        if (enabled != null) {
            c.emailEnabled = Boolean.parseBoolean(enabled);
        }
        return ok(c.emailVerified ? "Your e-mail settings have been saved."
                : "Please confirm your e-mail address with the link we have sent you.");
    }

    private boolean confirmEmail(String token) {
        synchronized (this) {
            for (Customer c : customers) {
                if (token != null && token.equals(c.emailToken)) {
                    c.emailVerified = true;
                    c.emailToken = null;
                    return true;
                }
            }
            return false;
        }
    }

    private JSONObject getVoucherUrl(Params p) {
        String phone = device(p);
        String code = vouchers.computeIfAbsent(phone, k -> "V" + (sequence++));
        JSONObject r = ok(null);
        r.put("url", baseUrl + "voucher?code=" + code);
        return r;
    }

    private JSONObject sendSupportEmail(Params p) {
        // also sent from the onboarding, before pairing: the password is optional here
        String phone = p.str("devicePassword") == null ? null : device(p);
        String description = p.need("description", "Please describe your request.");
        String email = p.str("emailAddress");
        if (email == null || !email.contains("@")) {
            throw new Fail("ERROR", "Please enter a valid e-mail address.");
        }
        supportMessages.add(new SupportMessage(phone, email, description));
        return ok("Thank you, your message has been sent.");
    }

    private JSONObject notification(Params p) {
        // notifications are for everyone, paired or not
        JSONObject r = ok(null);
        JSONArray list = new JSONArray();
        list.addAll(notifications);
        r.put("notifications", list);
        return r;
    }

    private JSONObject synchronize(Params p) {
        Customer c = customerByPhone(device(p));
        JSONObject r = ok(null);
        JSONArray tickets = new JSONArray();
        if (c != null) {
            for (Order o : c.orders) {
                if (!o.refunded) {
                    tickets.add(ticketJson(o));
                }
            }
        }
        r.put("seasonTickets", tickets);
        r.put("timestamp", format(DATE_TIME, new Date()));
        r.put("watermark", c == null ? 1 : c.watermark);
        return r;
    }

    private JSONObject getOrderHistory(Params p) {
        Customer c = customerByPhone(device(p));
        JSONArray history = new JSONArray();
        List<Order> list = c == null ? new ArrayList<>() : new ArrayList<>(c.orders);
        Collections.reverse(list);
        for (Order o : list) {
            JSONObject t = new JSONObject();
            t.put("seasonTicketId", o.seasonTicketId);
            t.put("genderType", o.holder.gender);
            t.put("beginDate", format(DATE, o.begin));
            t.put("endDate", format(DATE, o.end));
            t.put("ticketClass", o.ticketClass == 1 ? "FIRST" : "SECOND");
            t.put("validity", o.monthly ? "4" : "8");
            t.put("customerType", o.customerType);
            t.put("discount", o.discount ? "Y" : "N");
            JSONObject h = new JSONObject();
            h.put("totalPrice", o.price);
            h.put("orderRefNo", o.orderRefNo);
            h.put("orderDate", format(DATE, o.orderDate));
            h.put("seasonTicketHistory", t);
            history.add(h);
        }
        JSONObject r = ok(null);
        r.put("history", history);
        return r;
    }

    private JSONObject buySeasonTicket(Params p, boolean rebuy) {
        String phone = device(p);
        Customer c = customerByPhone(phone);
        Customer holder = personalData(p, new Customer());
        holder.phone = phone;
        Params st = p.obj("seasonTicket");
        String cls = st.need("ticketClass", "Please choose a class.");
        if (!cls.equals("1") && !cls.equals("2")) {
            throw new Fail("ERROR", "Unknown class " + cls + ".");
        }
        boolean monthly = "4".equals(st.str("validity"));
        Date begin = startOfDay(parseDate(st.need("validFrom", "Please choose the first day.")));
        if (begin.before(startOfDay(new Date()))) {
            throw new Fail("ERROR", "The first day lies in the past.");
        }
        if (rebuy && (c == null || c.orders.isEmpty())) {
            throw new Fail("ERROR", "There is no season ticket to renew.");
        }
        Date end = endOf(begin, monthly);
        if (c != null) {
            for (Order o : c.orders) {
                if (!o.refunded && !o.begin.after(end) && !o.end.before(begin)) {
                    throw new Fail("ERROR", "There is already a season ticket for this period.");
                }
            }
        }
        Order o = newOrder(phone, c, holder, p.str("company"), Integer.parseInt(cls), monthly, begin);
        o.renewal = rebuy;
        openPayment(new Payment(o.mobileToken, o.orderRefNo, (int) Math.round(o.price * 100), o.company, false, phone));
        JSONObject r = ok("The order has been created.");
        r.put("totalPrice", o.price);
        r.put("orderRefNumber", o.orderRefNo);
        r.put("mobileToken", o.mobileToken);
        return r;
    }

    private JSONObject confirmOrder(Params p) {
        Order o = ownOrder(device(p), p.need("orderRefNo", "The order is missing."));
        String alias = p.need("alias", "The payment method is missing.");
        if (o.state == Order.State.CANCELLED) {
            throw new Fail("ERROR", "The order has been cancelled.");
        }
        // the ticket is issued when the payment server reports the payment (paymentCompleted)
        if (o.state != Order.State.PAID) {
            throw new Fail("ERROR", "The order has not been paid.");
        }
        customerByPhone(o.phone).paymentAlias = alias;
        return ok("The order has been paid.");
    }

    private JSONObject getSeasonTicketData(Params p) {
        Order o = ownOrder(device(p), p.need("orderRefNo", "The order is missing."));
        JSONObject r = ok(o.state == Order.State.PAID ? null : "The order is not paid yet.");
        r.put("orderRefNo", o.orderRefNo);
        if (o.state == Order.State.PAID) {
            r.put("seasonTicket", ticketJson(o));
        }
        return r;
    }

    private JSONObject cancelSeasonTicketOrder(Params p) {
        String phone = device(p);
        Order o = orders.get(p.str("orderRefNo"));
        if (o == null || !phone.equals(o.phone)) {
            throw new Fail("WARNING", "The order is unknown.");
        }
        if (o.state == Order.State.PAID) {
            throw new Fail("WARNING", "The order has already been paid.");
        }
        o.state = Order.State.CANCELLED;
        return ok("The order has been cancelled.");
    }

    private JSONObject registerPaymentMethod(Params p) {
        String phone = device(p);
        String token = newId();
        openPayment(new Payment(token, "R" + (sequence++), 0, p.str("company"), true, phone));
        JSONObject r = ok(null);
        r.put("mobileToken", token);
        return r;
    }

    private JSONObject calculateRefund(Params p) {
        Order o = ownTicket(device(p), p.str("seasonTicketId"));
        JSONObject r = ok(null);
        r.put("amount", refundAmount(o));
        return r;
    }

    private JSONObject refundSeasonTicket(Params p) {
        String phone = device(p);
        Order o = ownTicket(phone, p.str("seasonTicketId"));
        double amount = refundAmount(o);
        String asked = p.str("amount");
        if (asked != null && Math.abs(Double.parseDouble(asked) - amount) > 0.005) {
            throw new Fail("WARNING", "The refund amount has changed to " + amount + ".");
        }
        o.refunded = true;
        o.refundAmount = amount;
        requireCustomer(phone).watermark++;
        return ok("Your season ticket has been refunded.");
    }

    private JSONObject identify(Params p, String key) {
        String phone = device(p);
        String code = p.need(key, "Please enter your customer number.");
        Date birthDate = parseDate(p.need("dateOfBirth", "Please enter your date of birth."));
        String zip = p.str("zip");
        for (Customer c : customers) {
            String own = "esrRefNo".equals(key) ? c.esrRefNo : "tnwId".equals(key) ? c.tnwId
                    : "sbbCustomerNo".equals(key) ? c.sbbCustomerNo : c.email;
            if (own != null && own.replace(" ", "").equalsIgnoreCase(code.replace(" ", ""))
                    && c.birthDate != null && sameDay(c.birthDate, birthDate) && String.valueOf(c.zip).equals(zip)) {
                link(phone, c);
                return ok("You have been identified.");
            }
        }
        throw new Fail("WARNING", "No customer matches these details.");
    }

    private JSONObject identifyByQrCode(Params p) {
        String token = p.str("token");
        String uuid = p.str("muaUuid");
        for (Customer c : customers) {
            if (token != null && uuid != null && token.equalsIgnoreCase(c.qrToken) && uuid.equalsIgnoreCase(c.muaUuid)) {
                // the call carries no device password: a paired device is known by its device id
                String paired = devices.get(pairedDeviceIds.get(p.str("deviceId")));
                if (paired != null) {
                    // a paired device is linked to the customer, as the other identify calls do
                    link(paired, c);
                    return ok("You have been identified.");
                }
                if (c.phone != null) {
                    // the device logs in to this customer next: its PIN goes to the customer's phone
                    sendOtp(c.phone, p);
                    JSONObject r = ok(null);
                    r.put("phoneNumber", c.phone);
                    return r;
                }
            }
        }
        throw new Fail("WARNING", "The QR code is not known.");
    }

    private JSONObject verifyPhoto(Params p) {
        Customer c = requireCustomer(device(p));
        c.photo = p.need("photo", "The photo is missing.");
        c.idPhoto = p.str("idPhoto");
        c.idPhotoBack = p.str("idPhotoBack");
        c.photoState = 1;
        return ok("Your photo will be checked.");
    }

    private JSONObject deleteCustomer(Params p) {
        String phone = device(p);
        Customer c = customerByPhone(phone);
        customers.remove(c);
        for (Order o : orders.values()) {
            if (phone.equals(o.phone) && o.state == Order.State.PENDING) {
                o.state = Order.State.CANCELLED;
            }
        }
        devices.values().removeIf(phone::equals);
        otps.remove(phone);
        JSONObject r = ok("Your customer data has been deleted.");
        r.put("success", true);
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Rules

    /** The phone of the paired device that sent the request. */
    private String device(Params p) {
        String password = p.str("devicePassword");
        String phone = password == null ? null : devices.get(password);
        if (phone == null) {
            throw new Forbidden();
        }
        return phone;
    }

    private Customer customerByPhone(String phone) {
        for (Customer c : customers) {
            if (phone != null && phone.equals(c.phone)) {
                return c;
            }
        }
        return null;
    }

    private Customer requireCustomer(String phone) {
        Customer c = customerByPhone(phone);
        if (c == null) {
            throw new Fail("WARNING", "There is no customer data for this device yet.");
        }
        return c;
    }

    private Order ownOrder(String phone, String orderRefNo) {
        Order o = orders.get(orderRefNo);
        if (o == null || !phone.equals(o.phone)) {
            throw new Fail("ERROR", "The order is unknown.");
        }
        return o;
    }

    private Order ownTicket(String phone, String seasonTicketId) {
        Customer c = requireCustomer(phone);
        for (Order o : c.orders) {
            if (o.seasonTicketId.equals(seasonTicketId)) {
                if (o.refunded || refundAmount(o) <= 0) {
                    throw new Fail("WARNING", "This season ticket can't be refunded.");
                }
                return o;
            }
        }
        throw new Fail("ERROR", "The season ticket is unknown.");
    }

    /** Reads and checks the "customer" and "address" objects of a request into c. */
    private Customer personalData(Params p, Customer c) {
        Params cu = p.obj("customer");
        Params ad = p.obj("address");
        c.firstName = cu.need("firstName", "Please enter your first name.");
        c.lastName = cu.need("lastName", "Please enter your last name.");
        c.gender = "MALE".equals(cu.str("gender")) ? "MALE" : "FEMALE";
        c.birthDate = parseDate(cu.need("dateOfBirth", "Please enter your date of birth."));
        c.city = ad.need("city", "Please enter your city.");
        c.country = ad.str("country") == null ? "CH" : ad.str("country");
        c.street = ad.str("street") == null ? "" : ad.str("street");
        c.number = ad.str("number") == null ? "" : ad.str("number");
        try {
            c.zip = Integer.parseInt(ad.need("zip", "Please enter your postal code."));
        } catch (NumberFormatException e) {
            throw new Fail("ERROR", "The postal code is not valid.");
        }
        // an address counts as verified when the postal code is one this backend knows
        c.addressVerified = "CH".equals(c.country) && offline.isKnownZip(c.zip);
        return c;
    }

    /** Prices the ticket from the served product data, the way the app does, and keeps the order. */
    private Order newOrder(String phone, Customer existing, Customer holder, String company, int ticketClass,
                           boolean monthly, Date begin) {
        String slot = ticketClass == 1 ? "FIRST" : "SECOND";
        String validity = monthly ? "MONTH" : "ANNUAL";
        Customer base = existing != null && existing.addressVerified ? existing : holder;
        boolean reduced = offline.companyFor(base.country, base.zip) != null;
        String type = ageGroup(holder, begin);
        if (!"ADULT".equals(type) && ("FIRST".equals(slot) || "SENIOR".equals(type) && !reduced)) {
            type = "ADULT";
        }
        String doc = existing == null ? null : existing.articleType;
        if (doc != null && (existing.articleTypeExpiry == null || !startOfDay(existing.articleTypeExpiry).before(begin))) {
            if (!"IV".equals(doc)) {
                type = doc;
            } else if ("SECOND".equals(slot)) {
                type = doc;
                reduced = true;
            }
        }
        OfflineData.Product product = offline.find(type, reduced, slot, validity, begin);
        if (product == null) {
            product = offline.find("ADULT", false, slot, validity, begin);
        }
        if (product == null) {
            throw new Fail("ERROR", "There is no price for this season ticket.");
        }
        Order o = new Order(String.valueOf(sequence++), newId(), phone, holder, company, ticketClass, monthly, begin,
                endOf(begin, monthly), product.customerType, product.discount, product.articleCode, product.price);
        orders.put(o.orderRefNo, o);
        return o;
    }

    /** Turns a pending order into a ticket of its customer (made from the order's data on a first order). */
    private void issue(Order o, Customer owner) {
        if (o.state == Order.State.PAID) {
            return;
        }
        Customer c = owner != null ? owner : customerByPhone(o.phone);
        if (c == null) {
            c = o.holder.copyPersonalData();
            customers.add(c);
        }
        o.state = Order.State.PAID;
        o.seasonTicketId = "ST" + (sequence++);
        // the app takes the QR code's content in Base64
        o.qrCode = java.util.Base64.getEncoder().encodeToString(bytes("TB1|" + o.seasonTicketId + "|"
                + o.holder.lastName + "|" + o.holder.firstName + "|" + format(DATE, o.begin) + "|"
                + format(DATE, o.end) + "|" + o.ticketClass + "|" + o.articleCode));
        c.orders.add(o);
        c.watermark++;
    }

    /** Moves the device's own customer data (if any) onto the identified customer. */
    private void link(String phone, Customer c) {
        Customer current = customerByPhone(phone);
        if (current != null && current != c) {
            c.orders.addAll(current.orders);
            customers.remove(current);
        }
        c.phone = phone;
        c.watermark++;
    }

    private void openPayment(Payment payment) {
        payments.put(payment.mobileToken, payment);
        PaymentListener l = paymentListener;
        if (l != null) {
            l.paymentOpened(payment);
        }
    }

    /** The unused share of the price, from today (or the first day) to the last day, in 5 centimes. */
    private static double refundAmount(Order o) {
        Date from = startOfDay(new Date());
        if (from.before(o.begin)) {
            from = o.begin;
        }
        if (from.after(o.end)) {
            return 0;
        }
        double share = (double) days(from, o.end) / days(o.begin, o.end);
        return Math.floor(o.price * share * 20 + 1e-9) / 20;
    }

    /** Whole days from the start of one day to the last second of another (rounded, for DST). */
    private static long days(Date from, Date end) {
        return Math.round((end.getTime() - from.getTime()) / 86_400_000.0);
    }

    private static String ageGroup(Customer c, Date at) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(c.birthDate);
        Calendar now = Calendar.getInstance();
        now.setTime(at);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (birth.get(Calendar.MONTH) > now.get(Calendar.MONTH) || birth.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && birth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age < 25 ? "JUNIOR" : age >= ("MALE".equals(c.gender) ? 65 : 64) ? "SENIOR" : "ADULT";
    }

    // ---------------------------------------------------------------------------------------------
    // JSON and dates

    private static JSONObject envelope(String status, String severity, String message) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("severity", severity);
        o.put("message", message);
        return o;
    }

    private static JSONObject ok(String message) {
        return envelope("SUCCESS", "INFO", message);
    }

    private static JSONObject text(String s) {
        JSONObject o = new JSONObject();
        o.put("de", s);
        o.put("fr", s);
        o.put("en", s);
        return o;
    }

    private static JSONObject addressJson(Customer c) {
        JSONObject a = new JSONObject();
        a.put("street", c.street);
        a.put("number", c.number);
        a.put("zip", c.zip);
        a.put("city", c.city);
        a.put("country", c.country);
        a.put("verified", c.addressVerified);
        return a;
    }

    private static JSONObject personJson(Customer c, String customerType) {
        JSONObject o = new JSONObject();
        o.put("firstName", c.firstName);
        o.put("lastName", c.lastName);
        o.put("genderType", c.gender);
        o.put("dateOfBirth", format(DATE, c.birthDate));
        o.put("customerType", customerType);
        return o;
    }

    private static JSONObject ticketJson(Order o) {
        JSONObject t = personJson(o.holder, o.customerType);
        t.put("address", addressJson(o.holder));
        t.put("seasonTicketId", o.seasonTicketId);
        t.put("qrCode", o.qrCode);
        t.put("price", o.price);
        t.put("beginDate", format(DATE_TIME, o.begin));
        t.put("endDate", format(DATE_TIME, o.end));
        t.put("ticketClass", o.ticketClass);
        t.put("validity", o.monthly ? 4 : 8);
        t.put("articleCode", o.articleCode);
        t.put("temporary", false);
        t.put("refundable", !o.refunded && refundAmount(o) > 0);
        t.put("mobileToken", o.mobileToken);
        return t;
    }

    private String newId() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    /** "079 123 45 67", "0041791234567" and "+41 79 123 45 67" all give "+41791234567". */
    static String normalizePhone(String phone) {
        String p = phone.replaceAll("[\\s\\-/().]", "");
        if (p.startsWith("00")) {
            return "+" + p.substring(2);
        }
        return p.startsWith("0") ? "+41" + p.substring(1) : p;
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Accepts yyyy-MM-dd, dd.MM.yyyy and yyyy-MM-dd'T'HH:mm:ss. */
    static Date parseDate(String s) {
        for (String pattern : new String[]{DATE_TIME, DATE, "dd.MM.yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw new Fail("ERROR", "The date " + s + " is not valid.");
    }

    static Date startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last second of the ticket: one month or year on, the day before the same day of month. */
    static Date endOf(Date begin, boolean monthly) {
        Calendar c = Calendar.getInstance();
        c.setTime(begin);
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.add(monthly ? Calendar.MONTH : Calendar.YEAR, 1);
        if (c.get(Calendar.DAY_OF_MONTH) == day) {
            c.add(Calendar.DATE, -1);
        }
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }

    private static boolean sameDay(Date a, Date b) {
        return startOfDay(a).equals(startOfDay(b));
    }
}
