/*
 * Parses the map an Alipay auth call returns. It keeps resultStatus and the raw result, then
 * splits result on "&" into name=value pairs and keeps result_code, auth_code and user_id. Fields
 * stay null when the map, the result or a pair is absent.
 */
package app.util2;

import java.util.Map;

/**
 * The result of an Alipay auth call: the map the SDK returns ("resultStatus", "result", "memo"),
 * whose "result" is a query string such as {@code success="true"&result_code="200"&auth_code="…"&user_id="…"}.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;
    private String alipayUserId;

    /**
     * @param removeBrackets strip the double quotes around the values of "result"
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Each pair is split at its first "=", so values may contain "="; pairs without one are
        // skipped, and unknown names are ignored.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(name)) {
                resultCode = value;
            } else if ("auth_code".equals(name)) {
                authCode = value;
            } else if ("user_id".equals(name)) {
                alipayUserId = value;
            }
        }
    }

    /**
     * Drops one leading and one trailing quote separately: "\"200\"" becomes "200", and a lone
     * quote becomes empty.
     */
    private static String removeBrackets(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }
}
