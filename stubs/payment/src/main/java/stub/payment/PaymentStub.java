// Stand-in for the payment server (which can't be had here), for the tests. A small HTTPS server
// (JDK com.sun.net.httpserver, a certificate of its own made at start) that keeps the transactions
// the backend opens under mobile tokens, the card aliases, 3-D Secure checks and wallet
// registrations in memory. It answers the calls of the app's payment screens: the JSON transaction
// lookup and tokenization, the XML alias gateway, 3-D directory, authorization, split settlement
// and registration calls, and serves the cardholder's 3-D Secure authentication page. Cards are
// checked for brand, Luhn sum, expiry and CVV; cards whose number starts with 400000 are enrolled
// in 3-D Secure and pay only after their holder has confirmed the payment on that page.
package stub.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import stub.backend.BackendStub;

public final class PaymentStub {

    /** The key each merchant signs card numbers with for the alias gateway (HmacMD5). */
    public static final String SIGNING_KEY = "payment-alias-signing-key";

    /** A transaction opened under a mobile token: a payment, or a registration when amount is null. */
    public static final class Transaction {
        public final String mobileToken;
        public final String merchantId;
        public final String refno;
        public final Integer amount;
        public final String currency;
        public List<String> paymentMethods = Arrays.asList("VIS", "ECA", "AMX", "DIN", "PAP", "KLN");
        public boolean threeDSecure = true;
        /** Set once authorized: the server's transaction id and the alias paid with. */
        public String transactionId;
        public String alias;
        public boolean settled;
        /** The outside method (MELRIVEL, PayPal, Klarna) the payment went on with; whether PayPal's customer approves it. */
        public String walletMethod;
        public boolean payPalApproved;

        Transaction(String mobileToken, String merchantId, String refno, Integer amount, String currency) {
            this.mobileToken = mobileToken;
            this.merchantId = merchantId;
            this.refno = refno;
            this.amount = amount;
            this.currency = currency;
        }
    }

    /** A card the alias gateway has registered. */
    public static final class Card {
        public final String brand;
        public final String number;
        public final String expm;
        public final String expy;

        Card(String brand, String number, String expm, String expy) {
            this.brand = brand;
            this.number = number;
            this.expm = expm;
            this.expy = expy;
        }

        public String masked() {
            return number.substring(0, 6) + "xxxxxx".substring(0, number.length() - 10) + number.substring(number.length() - 4);
        }
    }

    /** Told when a transaction is authorized, with its mobile token and the alias paid with. */
    public interface Listener {
        void authorized(String mobileToken, String alias);
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, Card> aliases = new LinkedHashMap<>();
    /** 3-D directory checks: transaction id to the alias checked. */
    private final Map<String, String> directoryChecks = new LinkedHashMap<>();
    /** 3-D Secure authentications of enrolled cards: transaction id to the page's return addresses and the holder's answer. */
    private final Map<String, Map<String, String>> authentications = new LinkedHashMap<>();
    /** Transactions the wallet app goes on with: transaction id to its alias once the app has confirmed it. */
    private final Map<String, String> walletTransactions = new LinkedHashMap<>();
    /** The wallet transactions' transactions, and their ids under the tokens handed to the wallet app. */
    private final Map<String, Transaction> walletOwners = new LinkedHashMap<>();
    private final Map<String, String> walletCodes = new LinkedHashMap<>();
    private volatile Listener listener;
    private HttpsServer server;
    private ExecutorService executor;
    private SSLContext sslContext;
    private long sequence = 700000;

    public PaymentStub start(int port) throws Exception {
        sslContext = SelfSignedCertificate.serverContext("127.0.0.1");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sockets that trust this server's certificate, for the app's https connections. */
    public SSLSocketFactory socketFactory() {
        return sslContext.getSocketFactory();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Serves the payments the backend stand-in opens, and tells it of each authorization. The
     * merchant is the one the app names for the company.
     */
    public PaymentStub connect(BackendStub backend) {
        backend.setPaymentListener(p -> open(p.mobileToken, "BVB".equals(p.company) ? "MERCHANT_ID_BVB" : "MERCHANT_ID_DEFAULT",
                p.refNo, p.registration ? null : p.amountCents, p.currency));
        setListener(backend::paymentCompleted);
        return this;
    }

    /** Opens a transaction; a null amount registers a payment method without paying. */
    public synchronized Transaction open(String mobileToken, String merchantId, String refno, Integer amount, String currency) {
        Transaction t = new Transaction(mobileToken, merchantId, refno, amount, currency);
        transactions.put(mobileToken, t);
        return t;
    }

    public synchronized Transaction transaction(String mobileToken) {
        return transactions.get(mobileToken);
    }

    public synchronized Card card(String alias) {
        return aliases.get(alias);
    }

    /** Registers a card as the alias gateway does, e.g. for a method saved in an earlier session. */
    public synchronized String addCard(String number, int month, int year) {
        return register(number, String.format("%02d", month), String.format("%02d", year % 100));
    }

    /** The wallet app has confirmed a registration or payment it was handed: it gets an alias. */
    public synchronized String confirmWallet(String transactionId) {
        if (!walletTransactions.containsKey(transactionId)) {
            throw new IllegalArgumentException("Unknown wallet transaction " + transactionId);
        }
        String alias = (sequence++) + "MLV";
        walletTransactions.put(transactionId, alias);
        Transaction t = walletOwners.get(transactionId);
        if (t != null && "MLV".equals(t.walletMethod)) {
            authorized(t, transactionId, alias);
        }
        return alias;
    }

    /** confirmWallet for the token the wallet app was handed. */
    public synchronized String confirmWalletCode(String code) {
        return confirmWallet(walletCodes.get(code));
    }

    /**
     * Klarna tells of an authorization that its customer approved in the session of this client
     * token (the token handed to the app): the payment is authorized.
     */
    public synchronized void klarnaAuthorized(String clientToken, String authorizationToken) {
        String transactionId = walletCodes.get(clientToken);
        Transaction t = walletOwners.get(transactionId);
        if (t != null && "KLN".equals(t.walletMethod) && t.transactionId == null && authorizationToken != null) {
            approved(t, transactionId);
        }
    }

    /** A PayPal or Klarna payment that its customer has approved: it gets an alias and is authorized. */
    private void approved(Transaction t, String transactionId) {
        walletTransactions.put(transactionId, (sequence++) + t.walletMethod);
        authorized(t, transactionId, walletTransactions.get(transactionId));
    }

    private void authorized(Transaction t, String transactionId, String alias) {
        t.transactionId = transactionId;
        t.alias = alias;
        Listener l = listener;
        if (l != null) {
            l.authorized(t.mobileToken, alias);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String answer;
            synchronized (this) {
                if (path.equals("3DSecure/authenticate")) {
                    authentication(ex, "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : body);
                    return;
                }
                switch (path) {
                    case "v1/transactions/mobile/": answer = lookup(ex.getRequestHeaders().getFirst("Authorization")); break;
                    case "v1/tokenizations/": answer = tokenize(body); break;
                    case "XML_AliasGateway.jsp": answer = aliasGateway(body); break;
                    case "XML_3DdirectoryAcs.jsp": answer = directory(body); break;
                    case "XML_authorize.jsp": answer = authorize(body); break;
                    case "XML_authorizeSplit.jsp": answer = settle(body); break;
                    case "startRegistration": answer = startRegistration(body); break;
                    case "monitorRegistration": answer = monitorRegistration(body); break;
                    default: throw new Fail(404, "Unknown path " + path);
                }
            }
            send(ex, 200, answer, path.startsWith("v1/") ? "application/json" : "text/xml");
        } catch (Fail f) {
            if (path.startsWith("v1/") || f.code < 1000) {
                JSONObject error = new JSONObject();
                error.put("code", f.code == 404 ? "NOT_FOUND" : "INVALID_REQUEST");
                error.put("message", f.getMessage());
                JSONObject r = new JSONObject();
                r.put("error", error);
                send(ex, f.code < 1000 ? f.code : 400, r.toJSONString(), "application/json");
            } else {
                send(ex, 200, "<response><error><errorCode>" + f.code + "</errorCode><errorMessage>"
                        + escape(f.getMessage()) + "</errorMessage></error></response>", "text/xml");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // ---- the calls ----

    private String lookup(String authorization) {
        Transaction t = authorization == null ? null : transactions.get(authorization.replaceFirst("^Bearer ", ""));
        if (t == null) {
            throw new Fail(404, "The transaction is unknown.");
        }
        if (t.transactionId != null) {
            throw new Fail(400, "The transaction has already been completed.");
        }
        JSONObject r = new JSONObject();
        r.put("merchantId", t.merchantId);
        r.put("refno", t.refno);
        r.put("currency", t.currency);
        if (t.amount != null) {
            r.put("amount", t.amount);
        }
        r.put("threeDSecure", t.threeDSecure);
        JSONArray methods = new JSONArray();
        methods.addAll(t.paymentMethods);
        r.put("paymentMethods", methods);
        return r.toJSONString();
    }

    private String tokenize(String body) {
        JSONObject card = (JSONObject) JSONValue.parse(body);
        String number = (String) card.get("cardNumber");
        checkCvv(brand(number), (String) card.get("cvv"));
        String alias = register(number, (String) card.get("expiryMonth"), (String) card.get("expiryYear"));
        JSONObject r = new JSONObject();
        r.put("transactionId", String.valueOf(sequence++));
        r.put("alias", alias);
        r.put("maskedCard", aliases.get(alias).masked());
        r.put("paymentMethod", aliases.get(alias).brand);
        return r.toJSONString();
    }

    private String aliasGateway(String xml) {
        String merchantId = attribute(xml, "body", "merchantId");
        String number = value(xml, "cardno");
        if (number == null || !sign(merchantId + number).equals(value(xml, "sign"))) {
            throw new Fail(1004, "The request is not signed by the merchant.");
        }
        String alias = register(number, value(xml, "expm"), value(xml, "expy"));
        return "<aliasCCService version=\"1\"><body merchantId=\"" + merchantId + "\" status=\"accepted\"><alias><response>"
                + "<aliasCC>" + alias + "</aliasCC><maskedCC>" + aliases.get(alias).masked() + "</maskedCC>"
                + "</response></alias></body></aliasCCService>";
    }

    private String directory(String xml) {
        String alias = value(xml, "aliasCC");
        if (aliases.get(alias) == null) {
            throw new Fail(1003, "The card alias is unknown.");
        }
        String transactionId = String.valueOf(sequence++);
        directoryChecks.put(transactionId, alias);
        // an enrolled card is answered with an empty element, which the app reads as enrolled
        return "<directory3dService version=\"1\"><body merchantId=\"" + attribute(xml, "body", "merchantId")
                + "\" status=\"accepted\"><transaction><response><uppTransactionId>" + transactionId
                + "</uppTransactionId><enrolled>" + (enrolled(aliases.get(alias)) ? "" : "no")
                + "</enrolled></response></transaction></body></directory3dService>";
    }

    /**
     * The cardholder's authentication page of an enrolled card (GET, with the directory check's
     * transaction id and the app's return addresses), and the holder's answer to it (POST of its
     * form: answer=confirm or refuse), which leads back to the app's success or error address.
     */
    private void authentication(HttpExchange ex, String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        BackendStub.parseForm(form, fields);
        String transactionId = fields.get("uppTransactionId");
        Card card = aliases.get(directoryChecks.get(transactionId));
        if (card == null || !enrolled(card)) {
            throw new Fail(404, "No authentication is open for the transaction.");
        }
        if ("GET".equals(ex.getRequestMethod())) {
            authentications.put(transactionId, fields);
            send(ex, 200, "<html><body><h1>3-D Secure</h1><p>Confirm the payment with your card " + card.masked() + ".</p>"
                    + "<form method=\"post\" action=\"/3DSecure/authenticate\"><input type=\"hidden\" name=\"uppTransactionId\" value=\""
                    + transactionId + "\"><button name=\"answer\" value=\"confirm\">Confirm</button>"
                    + "<button name=\"answer\" value=\"refuse\">Refuse</button></form></body></html>", "text/html");
            return;
        }
        Map<String, String> page = authentications.get(transactionId);
        if (page == null || page.containsKey("answer")) {
            throw new Fail(400, "The authentication is not open.");
        }
        page.put("answer", fields.get("answer"));
        ex.getResponseHeaders().set("Location", page.get("confirm".equals(fields.get("answer")) ? "successUrl" : "errorUrl")
                + "?uppTransactionId=" + transactionId);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private String authorize(String xml) {
        if (xml.contains("<walletTransaction")) {
            return walletPayment(xml);
        }
        String merchantId = attribute(xml, "body", "merchantId");
        String refno = attribute(xml, "transaction", "refno");
        Transaction t = byReference(merchantId, refno);
        if (t.transactionId != null) {
            throw new Fail(1403, "The transaction has already been authorized.");
        }
        if (t.amount == null || !String.valueOf(t.amount).equals(value(xml, "amount")) || !t.currency.equals(value(xml, "currency"))) {
            throw new Fail(1001, "The amount or currency does not match the transaction.");
        }
        String pmethod = value(xml, "pmethod");
        if (!t.paymentMethods.contains(pmethod)) {
            throw new Fail(1001, "The payment method " + pmethod + " is not offered.");
        }
        String transactionId = String.valueOf(sequence++);
        if ("INIT".equals(value(xml, "sub_pmethod"))) {
            // a wallet or PayPal payment, which goes on outside the card screens with the token
            walletTransactions.put(transactionId, null);
            // PayPal's tokens are short enough to serve as the id of its device data collection
            String token = "PAP".equals(pmethod) ? "EC-" + UUID.randomUUID().toString().replace("-", "").substring(0, 17).toUpperCase()
                    : UUID.randomUUID().toString();
            walletOwners.put(transactionId, t);
            walletCodes.put(token, transactionId);
            t.walletMethod = pmethod;
            if ("PAP".equals(pmethod) && t.payPalApproved) {
                // PayPal's customer has approved the payment
                approved(t, transactionId);
            }
            return "<authorizationService version=\"5\"><body merchantId=\"" + merchantId + "\" status=\"accepted\"><transaction refno=\""
                    + refno + "\"><response><uppTransactionId>" + transactionId + "</uppTransactionId><token>"
                    + token + "</token>" + ("KLN".equals(pmethod) ? "<paymentMethodCategories>pay_later</paymentMethodCategories>" : "")
                    + "</response></transaction></body></authorizationService>";
        }
        String alias = value(xml, "aliasCC");
        Card card = aliases.get(alias);
        if (card == null || !card.brand.equals(pmethod)) {
            throw new Fail(1003, "The card alias is unknown.");
        }
        if (!card.expm.equals(value(xml, "expm")) || !card.expy.equals(value(xml, "expy"))) {
            throw new Fail(1002, "The expiry date does not match the card.");
        }
        checkExpiry(card.expm, card.expy);
        if (value(xml, "cvv") != null) {
            // a card its holder has just entered, rather than one saved for recurring payments
            checkCvv(card.brand, value(xml, "cvv"));
            if (t.threeDSecure && !alias.equals(directoryChecks.get(value(xml, "uppTransactionId")))) {
                throw new Fail(1009, "The card has not passed the 3-D Secure check.");
            }
            Map<String, String> page = authentications.get(value(xml, "uppTransactionId"));
            if (t.threeDSecure && enrolled(card) && (page == null || !"confirm".equals(page.get("answer")))) {
                throw new Fail(1009, "The cardholder has not confirmed the payment.");
            }
        }
        t.settled = "CAA".equals(value(xml, "reqtype"));
        authorized(t, transactionId, alias);
        return "<authorizationService version=\"5\"><body merchantId=\"" + merchantId + "\" status=\"accepted\"><transaction refno=\""
                + refno + "\" trxStatus=\"response\"><response><responseCode>01</responseCode><responseMessage>Authorized</responseMessage>"
                + "<uppTransactionId>" + transactionId + "</uppTransactionId><authorizationCode>" + (transactionId.hashCode() & 0xfffff)
                + "</authorizationCode><maskedCC>" + card.masked() + "</maskedCC></response></transaction></body></authorizationService>";
    }

    /** A Google Pay or Samsung Pay payment: the wallet has paid the amount with the card behind its token. */
    private String walletPayment(String xml) {
        String merchantId = attribute(xml, "body", "merchantId");
        Transaction t = byReference(merchantId, value(xml, "refno"));
        Matcher google = Pattern.compile("<googlePayData><!\\[CDATA\\[(.*?)]]></googlePayData>", Pattern.DOTALL).matcher(xml);
        String pmethod = google.find() ? "PAY" : value(xml, "samsungPayData") != null ? "SAM" : null;
        String token = "PAY".equals(pmethod) ? google.group(1) : value(xml, "samsungPayData");
        if (t.transactionId != null || t.amount == null) {
            throw new Fail(1403, "The transaction is not open for a payment.");
        }
        if (pmethod == null || token.isEmpty() || !t.paymentMethods.contains(pmethod)) {
            throw new Fail(1001, "The wallet payment is not offered or has no data.");
        }
        if ("PAY".equals(pmethod) && (!String.valueOf(t.amount).equals(value(xml, "amount")) || !t.currency.equals(value(xml, "currency")))) {
            throw new Fail(1001, "The amount or currency does not match the transaction.");
        }
        String transactionId = String.valueOf(sequence++);
        authorized(t, transactionId, (sequence++) + pmethod);
        return "<authorizationService version=\"5\"><body merchantId=\"" + merchantId + "\" status=\"accepted\"><walletTransaction><response>"
                + "<uppTransactionId>" + transactionId + "</uppTransactionId></response></walletTransaction></body></authorizationService>";
    }

    private String settle(String xml) {
        Transaction t = byReference(attribute(xml, "body", "merchantId"), attribute(xml, "transaction", "refno"));
        String transactionId = value(xml, "uppTransactionId");
        if (t.amount == null || Integer.parseInt(value(xml, "amount")) > t.amount) {
            throw new Fail(1001, "The amount exceeds the authorized one.");
        }
        if (t.transactionId == null && transactionId != null && walletTransactions.containsKey(transactionId)
                && "KLN".equals(t.walletMethod) && value(xml, "klarnaAuthorizationToken") != null) {
            // Klarna has authorized the payment and handed its token
            approved(t, transactionId);
        }
        if (t.transactionId == null && walletTransactions.get(transactionId) != null) {
            // a wallet payment that its app has confirmed
            authorized(t, transactionId, walletTransactions.get(transactionId));
        }
        if (t.transactionId == null || !t.transactionId.equals(transactionId)) {
            throw new Fail(1403, "The transaction has not been authorized.");
        }
        t.settled = true;
        return "<authorizationSplit version=\"1\"><body merchantId=\"" + t.merchantId + "\" status=\"accepted\"><transaction refno=\""
                + t.refno + "\"><response><responseCode>01</responseCode><uppTransactionId>" + transactionId
                + "</uppTransactionId></response></transaction></body></authorizationSplit>";
    }

    private String startRegistration(String xml) {
        if (value(xml, "merchantId") == null || value(xml, "refno") == null) {
            throw new Fail(1001, "The merchant and reference are required.");
        }
        String transactionId = String.valueOf(sequence++);
        walletTransactions.put(transactionId, null);
        String token = UUID.randomUUID().toString();
        walletOwners.put(transactionId, byReference(value(xml, "merchantId"), value(xml, "refno")));
        walletOwners.get(transactionId).walletMethod = "MLV";
        walletCodes.put(token, transactionId);
        return "<StartRegistrationResponse><transactionId>" + transactionId + "</transactionId><token>" + token
                + "</token></StartRegistrationResponse>";
    }

    private String monitorRegistration(String xml) {
        String transactionId = value(xml, "transactionId");
        if (!walletTransactions.containsKey(transactionId)) {
            throw new Fail(1003, "The registration is unknown.");
        }
        String alias = walletTransactions.get(transactionId);
        return "<MonitorRegistrationResponse><status>" + (alias == null ? "INITIALIZED" : "CONFIRMED") + "</status>"
                + (alias == null ? "" : "<alias>" + alias + "</alias>") + "</MonitorRegistrationResponse>";
    }

    // ---- the rules ----

    private Transaction byReference(String merchantId, String refno) {
        for (Transaction t : transactions.values()) {
            if (t.merchantId.equals(merchantId) && t.refno.equals(refno)) {
                return t;
            }
        }
        throw new Fail(1003, "The transaction " + refno + " is unknown.");
    }

    /** Checks a card and gives its alias; the same card keeps its alias. */
    private String register(String number, String expm, String expy) {
        String brand = brand(number);
        if (brand == null) {
            throw new Fail(1004, "The card type is not accepted.");
        }
        if (number.length() != (brand.equals("AMX") ? 15 : brand.equals("DIN") ? 14 : 16) || !luhn(number)) {
            throw new Fail(1004, "The card number is not valid.");
        }
        checkExpiry(expm, expy);
        for (Map.Entry<String, Card> e : aliases.entrySet()) {
            if (e.getValue().number.equals(number) && e.getValue().expm.equals(expm) && e.getValue().expy.equals(expy)) {
                return e.getKey();
            }
        }
        String alias = (sequence++) + number.substring(number.length() - 4);
        aliases.put(alias, new Card(brand, number, expm, expy));
        return alias;
    }

    /** Whether the card is enrolled in 3-D Secure: its number starts with 400000. */
    static boolean enrolled(Card card) {
        return card.number.startsWith("400000");
    }

    public static String brand(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return null;
        if (number.startsWith("4")) return "VIS";
        if (number.matches("(5[1-5]|2[2-7]).*")) return "ECA";
        if (number.matches("3[47].*")) return "AMX";
        if (number.matches("(30[0-5]|3[689]).*")) return "DIN";
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static void checkExpiry(String expm, String expy) {
        if (expm == null || expy == null || !expm.matches("0[1-9]|1[0-2]") || !expy.matches("\\d\\d")) {
            throw new Fail(1002, "The expiry date is not valid.");
        }
        if (YearMonth.of(2000 + Integer.parseInt(expy), Integer.parseInt(expm)).isBefore(YearMonth.now())) {
            throw new Fail(1002, "The card has expired.");
        }
    }

    private static void checkCvv(String brand, String cvv) {
        if (cvv == null || !cvv.matches("AMX".equals(brand) ? "\\d{4}" : "\\d{3}")) {
            throw new Fail(1005, "The CVV is not valid.");
        }
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- XML: the requests are flat enough to be read by element name ----

    private static String value(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    private static String attribute(String xml, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\""));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
        }
        return m.appendTail(out).toString().replace("&amp;", "&");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
