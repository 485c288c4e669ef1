/*
 * Stand-in for the university sign-in service (auth.example, webservices.example; paths under
 * /ws/security/), not part of the app. It serves the SiteMinder paths SecurityAuthenticationSM
 * calls (loginSM/ with X-username and X-password headers, validateTokenSM/{user}/{token},
 * logoutSM/{token}) and the EAS paths SecurityAuthentication calls (login/ with a form body
 * username, password; validateToken/{user}/{token}; logout/{token}). Users and passwords come
 * from stubs/signin-users.txt (lines netid:password:uin). A login issues a new random token;
 * validation checks it is live and belongs to the user (netid or uin); logout ends it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInService {

    private static final String PREFIX = "/ws/security/";
    /** netid -> {password, uin} */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    /** live token -> netid */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInService() {
    }

    /** Loads the users and serves the sign-in paths (starts StubServer if needed). */
    public static synchronized void register() throws Exception {
        if (USERS.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get("stubs", "signin-users.txt"))) {
                String[] f = line.trim().split(":");
                if (f.length == 3 && !line.startsWith("#")) {
                    USERS.put(f[0], new String[] {f[1], f[2]});
                }
            }
        }
        StubServer.register(PREFIX, SignInService::handle);
    }

    /** The netid of a live token this stand-in issued, else null. */
    public static String userForToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "application/json", "{\"success\":false}");
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        switch (parts[0]) {
            case "loginSM":
                login(exchange, exchange.getRequestHeaders().getFirst("X-username"),
                        exchange.getRequestHeaders().getFirst("X-password"));
                break;
            case "login":
                Map<String, String> form = StubServer.form(exchange);
                login(exchange, form.get("username"), form.get("password"));
                break;
            case "validateTokenSM":
            case "validateToken":
                String netid = parts.length == 3 ? TOKENS.get(parts[2]) : null;
                boolean valid = netid != null && (parts[1].equals(netid) || parts[1].equals(USERS.get(netid)[1]));
                StubServer.reply(exchange, 200, "application/json", valid
                        ? "{\"success\":true,\"uin\":\"" + USERS.get(netid)[1] + "\"}" : "{\"success\":false}");
                break;
            case "logoutSM":
            case "logout":
                boolean ended = parts.length == 2 && TOKENS.remove(parts[1]) != null;
                StubServer.reply(exchange, 200, "application/json", "{\"success\":" + ended + "}");
                break;
            default:
                StubServer.reply(exchange, 404, "application/json", "{\"success\":false}");
        }
    }

    private static void login(HttpExchange exchange, String netid, String password) throws IOException {
        String[] user = netid == null ? null : USERS.get(netid);
        if (user == null || !user[0].equals(password)) {
            StubServer.reply(exchange, 401, "application/json", "{\"success\":false,"
                    + "\"error\":{\"code\":\"NOT_AUTHENTICATED\",\"message\":\"NOT_AUTHENTICATED\"}}");
            return;
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        TOKENS.put(token.toString(), netid);
        StubServer.reply(exchange, 200, "application/json",
                "{\"success\":true,\"uin\":\"" + user[1] + "\",\"token\":\"" + token + "\"}");
    }
}
