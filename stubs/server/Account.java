/*
 * Account endpoints of the server stand-in: password login of the further accounts (the seed's
 * "accounts" and those registered here; an account with "verificationFlag" asks for the SMS step),
 * the SMS step, the Alipay (union) login and binding, registration and the forgotten-password reset.
 * SMS codes are six random digits, kept in smsCodes (phone -> code, one use) and printed on the console.
 * An Alipay user id that no account is bound to is refused with code UNBOUND.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static server.StubServer.str;

final class Account {

    static final String UNBOUND = "1003";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        if (!s.data.has("accounts")) {
            s.data.add("accounts", new JsonArray());
        }
        Set<String> verified = ConcurrentHashMap.newKeySet();
        StubServer.Handler seedLogin = s.handlers.get("app/user/login.do");
        s.open.addAll(Arrays.asList("app/magic/sendVerifyCode.no", "app/magic/login.no", "app/unionLogin/sign.do",
                "app/unionLogin/sendVerifyCode.do", "app/unionLogin/bindAccount.do", "app/register/sendVerify.do",
                "app/selfSupplier/register.do", "newapp/setting/sendVerifyCodeResetPWD.do",
                "newapp/setting/verifyCode.do", "app/setting/resetPwd.do"));

        s.handlers.put("app/user/login.do", (req, old) -> {
            JsonObject body = req.json();
            String aliUserId = str(body, "aliUserId");
            if (!aliUserId.isEmpty()) {
                JsonObject account = find(s, "aliUserId", aliUserId);
                if (account == null) {
                    throw new StubServer.Fail(UNBOUND, "该支付宝账号未绑定商户账号");
                }
                return login(s, account, old);
            }
            JsonObject account = byName(s, str(body, "account"));
            if (account == null || account == s.data.getAsJsonObject("account")) {
                return seedLogin.handle(req, old);
            }
            if (!str(body, "password").equals(str(account, "password"))) {
                throw new StubServer.Fail("0", "用户名或密码错误");
            }
            if (account.has("verificationFlag") && account.get("verificationFlag").getAsBoolean()) {
                JsonObject ask = new JsonObject();
                ask.addProperty("verificationFlag", true);
                return ask;
            }
            return login(s, account, old);
        });
        s.handlers.put("app/magic/sendVerifyCode.no", (req, old) -> {
            JsonObject account = byName(s, query(req, "mm"));
            if (account == null) {
                throw new StubServer.Fail("0", "账号不存在");
            }
            sendCode(s, str(account, "mobile"));
            return null;
        });
        s.handlers.put("app/magic/login.no", (req, old) -> {
            JsonObject body = req.json();
            JsonObject account = byName(s, str(body, "mm"));
            String phone = str(body, "account");
            if (account == null || !phone.equals(str(account, "mobile"))) {
                throw new StubServer.Fail("0", "手机号与账号不符");
            }
            checkCode(s, phone, str(body, "verifyCode"));
            return login(s, account, old);
        });
        s.handlers.put("app/unionLogin/sign.do", (req, old) ->
                "apiname=com.alipay.account.auth&app_id=2021000000000000&method=alipay.open.auth.sdk.code.get"
                        + "&target_id=" + StubServer.newId());
        s.handlers.put("app/unionLogin/sendVerifyCode.do", (req, old) -> {
            JsonObject account = registered(s, str(req.json(), "phoneNum"));
            sendCode(s, str(account, "mobile"));
            JsonObject result = new JsonObject();
            result.addProperty("accountId", str(account, "userId"));
            return result;
        });
        s.handlers.put("app/unionLogin/bindAccount.do", (req, old) -> {
            JsonObject body = req.json();
            JsonObject account = registered(s, str(body, "mobile"));
            checkCode(s, str(body, "mobile"), str(body, "verifyCode"));
            account.addProperty("aliUserId", str(body, "aliUserId"));
            return login(s, account, old);
        });
        s.handlers.put("app/register/sendVerify.do", (req, old) -> {
            String phone = str(req.json(), "mobile");
            if (find(s, "mobile", phone) != null) {
                throw new StubServer.Fail("0", "该手机号已注册");
            }
            sendCode(s, phone);
            return null;
        });
        s.handlers.put("app/selfSupplier/register.do", (req, old) -> {
            JsonObject body = req.json();
            String phone = str(body, "account");
            if (find(s, "mobile", phone) != null) {
                throw new StubServer.Fail("0", "该手机号已注册");
            }
            checkCode(s, phone, str(body, "verifyCode"));
            JsonObject account = new JsonObject();
            account.addProperty("userId", "u" + StubServer.newId().substring(0, 8));
            account.addProperty("loginName", phone);
            account.addProperty("password", str(body, "password"));
            account.addProperty("mobile", phone);
            account.addProperty("userName", phone);
            account.addProperty("roleName", "店长");
            account.addProperty("invitationCode", str(body, "invitationCode"));
            s.data.getAsJsonArray("accounts").add(account);
            return login(s, account, old);
        });
        s.handlers.put("newapp/setting/sendVerifyCodeResetPWD.do", (req, old) -> {
            sendCode(s, str(registered(s, str(req.json(), "phoneNum")), "mobile"));
            return null;
        });
        s.handlers.put("newapp/setting/verifyCode.do", (req, old) -> {
            JsonObject body = req.json();
            checkCode(s, str(body, "phoneNum"), str(body, "verifyCode"));
            verified.add(str(body, "phoneNum"));
            return null;
        });
        s.handlers.put("app/setting/resetPwd.do", (req, old) -> {
            JsonObject body = req.json();
            JsonObject account = registered(s, str(body, "phoneNum"));
            if (!verified.remove(str(account, "mobile"))) {
                throw new StubServer.Fail("0", "请先验证手机号");
            }
            account.addProperty("password", str(body, "password"));
            return null;
        });
    }

    /** A new session of the account, on the device of the caller's session if it has one. */
    private static JsonObject login(StubServer s, JsonObject account, StubServer.Session old) {
        StubServer.Session session = s.newSession(account, old == null ? null : old.device);
        return s.user(session, str(account, "shopId"));
    }

    private static JsonObject byName(StubServer s, String name) {
        JsonObject account = find(s, "loginName", name);
        return account != null ? account : find(s, "mobile", name);
    }

    private static JsonObject registered(StubServer s, String phone) {
        JsonObject account = find(s, "mobile", phone);
        if (account == null) {
            throw new StubServer.Fail("0", "该手机号未注册");
        }
        return account;
    }

    /** The seed account or one of the further accounts whose key has the value, or null. */
    private static JsonObject find(StubServer s, String key, String value) {
        if (value.isEmpty()) {
            return null;
        }
        if (value.equals(str(s.data.getAsJsonObject("account"), key))) {
            return s.data.getAsJsonObject("account");
        }
        for (JsonElement e : s.data.getAsJsonArray("accounts")) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Only stores the six-digit code and prints it on the console, so no text message reaches the
     * phone, whereas the real service delivers the code to the phone by SMS.
     */
    private static void sendCode(StubServer s, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private static void checkCode(StubServer s, String phone, String code) {
        if (code.isEmpty() || !s.smsCodes.remove(phone, code)) {
            throw new StubServer.Fail("0", "验证码错误");
        }
    }

    private static String query(StubServer.Recorded req, String name) {
        if (req.query != null) {
            for (String pair : req.query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    try {
                        return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return "";
    }
}
