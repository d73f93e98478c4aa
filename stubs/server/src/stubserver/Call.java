package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One request to the server stand-in: its path, its parameters (the query string, then the JSON or form
 * body on top) and its token header.
 */
final class Call {

    final StubServer server;
    final String method;
    final String path;
    final JsonObject params;
    final String token;
    /** The request's body as sent, and its content type (for multipart uploads). */
    byte[] raw = new byte[0];
    String type = "";

    Call(StubServer server, String method, String path, JsonObject params, String token) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.params = params;
        this.token = token == null ? "" : token.trim();
    }

    /** The parameter as trimmed text; "" when absent or null. */
    String str(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** The parameter as a number; {@code def} when absent or not a number. */
    int num(String key, int def) {
        String s = str(key);
        try {
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user the token names; code 501 when the token is missing or unknown or names another member. */
    JsonObject user() {
        JsonObject user = userOrNull();
        if (user == null) throw new Fail(501, "用户信息过期，请重新登录");
        String memberCode = str("member_code");
        if (!memberCode.isEmpty() && !memberCode.equals(user.get("member_code").getAsString())) {
            throw new Fail(501, "用户信息过期，请重新登录");
        }
        return user;
    }

    JsonObject userOrNull() {
        if (token.isEmpty()) return null;
        JsonElement code = server.state.getAsJsonObject("tokens").get(token);
        return code == null ? null : server.findUser("member_code", code.getAsString());
    }

    /** An error reply {code, msg}: thrown by a route, answered by the server. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** What a route answers: a body with its content type and HTTP status. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
