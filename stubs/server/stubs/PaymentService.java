/*
 * Stand-in for the payment services the billing library's TCLinkEngine calls: the university's
 * token services on webservices.university.example (authWS/security/generateDataToken,
 * financeWS/cc/token/..., financeWS/cc/complete/...) and the card gateway
 * vault.trustcommerce.com/trusteeapi/payment.php. It checks what it is sent (card number by the
 * Luhn rule, MMYY expiry not past, CVV, known tokens, billing ids and transactions) and keeps stored
 * cards and transactions in memory. It answers unpaid: every charge (sale, preauth) is declined
 * unless a test sets {@link #paid}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public final class PaymentService {

    /** Decides whether a charge (its request parameters) is paid; by default none is. */
    public static volatile Predicate<Map<String, String>> paid = charge -> false;

    private static final AtomicInteger SEQ = new AtomicInteger(1000);
    private static final Set<String> DATA_TOKENS = ConcurrentHashMap.newKeySet();
    /** Operation token: dtok, op, target and, once the gateway ran, result. */
    private static final Map<String, Map<String, String>> TOKENS = new ConcurrentHashMap<>();
    /** billingid: cc, exp, cvv, name. */
    private static final Map<String, Map<String, String>> CARDS = new ConcurrentHashMap<>();
    /** transid: action, amount (left to credit), billingid. */
    private static final Map<String, Map<String, String>> TRANSACTIONS = new ConcurrentHashMap<>();

    private PaymentService() {
    }

    public static void register() throws Exception {
        StubServer.register("/authWS/security/generateDataToken", PaymentService::dataToken);
        StubServer.register("/financeWS/cc/token/", PaymentService::token);
        StubServer.register("/financeWS/cc/complete/", PaymentService::complete);
        StubServer.register("/trusteeapi/payment.php", PaymentService::payment);
    }

    private static void dataToken(HttpExchange ex) throws IOException {
        String app = ex.getRequestHeaders().getFirst("X-senderAppId");
        if (!"POST".equals(ex.getRequestMethod()) || app == null || app.isEmpty()) {
            StubServer.reply(ex, 403, "text/html", "<html>not authorized</html>");
            return;
        }
        String token = "D" + SEQ.incrementAndGet() + Long.toHexString(System.nanoTime());
        DATA_TOKENS.add(token);
        StubServer.reply(ex, 200, "application/xml", "<DataToken><Token>" + token + "</Token></DataToken>");
    }

    /** /financeWS/cc/token/{app}/{dataToken}/{op}[/{billingid, card or transid}] */
    private static void token(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/financeWS/cc/token/".length()).split("/");
        if (p.length < 3 || !DATA_TOKENS.contains(p[1])
                || !List.of("store", "unstore", "sale", "preauth", "credit").contains(p[2])) {
            StubServer.reply(ex, 403, "text/html", "<html>bad token request</html>");
            return;
        }
        Map<String, String> rec = new ConcurrentHashMap<>();
        rec.put("dtok", p[1]);
        rec.put("op", p[2]);
        rec.put("target", p.length > 3 ? p[3] : "");
        String token = "T" + SEQ.incrementAndGet() + Long.toHexString(System.nanoTime());
        TOKENS.put(token, rec);
        StubServer.reply(ex, 200, "text/plain", token);
    }

    /** /financeWS/cc/complete/{app}/{dataToken}/{token}: the gateway's result as key=value pairs. */
    private static void complete(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/financeWS/cc/complete/".length()).split("/");
        Map<String, String> rec = p.length == 3 ? TOKENS.get(p[2]) : null;
        String line;
        if (rec == null || !rec.get("dtok").equals(p[1])) {
            line = "status=error errortype=badtoken";
        } else if (!rec.containsKey("result")) {
            line = "status=error errortype=notprocessed";
        } else {
            line = rec.get("result");
            TOKENS.remove(p[2]);
        }
        StubServer.reply(ex, 200, "text/plain", line);
    }

    private static void payment(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        Map<String, String> rec = TOKENS.get(String.valueOf(q.get("token")));
        String action = String.valueOf(q.get("action"));
        if (rec == null || rec.containsKey("result")) {
            StubServer.reply(ex, 200, "text/xml", "<response><error>badtoken</error></response>");
            return;
        }
        Map<String, String> r;
        synchronized (PaymentService.class) {
            switch (action) {
                case "store": r = store(q); break;
                case "unstore": r = unstore(q); break;
                case "sale":
                case "preauth": r = charge(action, q); break;
                case "credit": r = credit(q); break;
                default:
                    StubServer.reply(ex, 200, "text/xml", "<response><error>badaction</error></response>");
                    return;
            }
        }
        StringBuilder line = new StringBuilder();
        StringBuilder xml = new StringBuilder("<response>");
        for (Map.Entry<String, String> e : r.entrySet()) {
            line.append(line.length() > 0 ? " " : "").append(e.getKey()).append('=').append(e.getValue());
            if (e.getKey().equals("error")) {
                continue; // an <error> child means a bad request, not bad card data
            }
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        rec.put("result", line.toString());
        StubServer.reply(ex, 200, "text/xml", xml.append("</response>").toString());
    }

    private static Map<String, String> store(Map<String, String> q) {
        String billingId = q.get("billingid");
        Map<String, String> card = billingId != null ? CARDS.get(billingId) : null;
        if (billingId != null && card == null) {
            return badData("billingid");
        }
        List<String> offenders = new ArrayList<>();
        if ((card == null || q.containsKey("cc")) && !luhn(q.get("cc"))) {
            offenders.add("cc");
        }
        if ((card == null || q.containsKey("exp")) && !validExp(q.get("exp"))) {
            offenders.add("exp");
        }
        if ((card == null || q.containsKey("cvv")) && !String.valueOf(q.get("cvv")).matches("[0-9]{3,4}")) {
            offenders.add("cvv");
        }
        if (!offenders.isEmpty()) {
            return badData(String.join(",", offenders));
        }
        if (card == null) {
            card = new ConcurrentHashMap<>();
            billingId = "B" + SEQ.incrementAndGet();
            CARDS.put(billingId, card);
        }
        for (String key : new String[] {"cc", "exp", "cvv", "name"}) {
            if (q.get(key) != null) {
                card.put(key, q.get(key));
            }
        }
        Map<String, String> r = result("accepted");
        r.put("billingid", billingId);
        return r;
    }

    private static Map<String, String> unstore(Map<String, String> q) {
        if (q.get("billingid") == null || CARDS.remove(q.get("billingid")) == null) {
            return badData("billingid");
        }
        Map<String, String> r = result("accepted");
        r.put("billingid", q.get("billingid"));
        return r;
    }

    private static Map<String, String> charge(String action, Map<String, String> q) {
        String billingId = q.get("billingid");
        if (billingId != null && !CARDS.containsKey(billingId)) {
            return badData("billingid");
        }
        if (billingId == null && !luhn(q.get("cc"))) {
            return badData("cc");
        }
        if (billingId == null && !validExp(q.get("exp"))) {
            return badData("exp");
        }
        if (!String.valueOf(q.get("amount")).matches("[0-9]+(\\.[0-9]{1,2})?")
                || Double.parseDouble(q.get("amount")) <= 0) {
            return badData("amount");
        }
        if (!paid.test(q)) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("status", "declined");
            r.put("declinetype", "decline");
            return r;
        }
        Map<String, String> r = result("approved");
        r.put("authcode", String.valueOf(100000 + SEQ.incrementAndGet()));
        Map<String, String> t = new ConcurrentHashMap<>();
        t.put("action", action);
        t.put("amount", q.get("amount"));
        t.put("billingid", String.valueOf(billingId));
        TRANSACTIONS.put(r.get("transid"), t);
        return r;
    }

    /** A credit (refund) against an approved charge, of its amount or of the amount sent. */
    private static Map<String, String> credit(Map<String, String> q) {
        Map<String, String> t = TRANSACTIONS.get(String.valueOf(q.get("transid")));
        if (t == null || t.get("action").equals("credit")) {
            return badData("transid");
        }
        double left = Double.parseDouble(t.get("amount"));
        double amount;
        try {
            amount = q.get("amount") == null ? left : Double.parseDouble(q.get("amount"));
        } catch (NumberFormatException e) {
            return badData("amount");
        }
        if (amount <= 0 || amount > left + 1e-9) {
            return badData("amount");
        }
        t.put("amount", String.format("%.2f", left - amount));
        Map<String, String> r = result("accepted");
        Map<String, String> c = new ConcurrentHashMap<>();
        c.put("action", "credit");
        c.put("amount", String.format("%.2f", amount));
        c.put("billingid", t.get("billingid"));
        TRANSACTIONS.put(r.get("transid"), c);
        return r;
    }

    private static Map<String, String> result(String status) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("transid", "025-" + SEQ.incrementAndGet());
        return r;
    }

    private static Map<String, String> badData(String offenders) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("status", "baddata");
        r.put("error", "badformat");
        r.put("offenders", offenders);
        return r;
    }

    static boolean luhn(String cc) {
        if (cc == null || !cc.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cc.length(); i++) {
            int d = cc.charAt(cc.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** MMYY, a real month, not before the current one. */
    static boolean validExp(String exp) {
        if (exp == null || !exp.matches("(0[1-9]|1[0-2])[0-9]{2}")) {
            return false;
        }
        YearMonth ym = YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), Integer.parseInt(exp.substring(0, 2)));
        return !ym.isBefore(YearMonth.now());
    }
}
