/*
 * Part of the merchant-server stand-in: the cashier's endpoints (bar-code and QR-code payment, the
 * payment state, closing an order, Huabei plans, the paying shop and the shops that can take
 * payments, the shop set for the cashier or e-vouchers). Every payment is kept in data "payments":
 * {orderId, clientOrderId, shopId, shopName,
 * amount, receiptAmount, undiscountableAmount, payType ("2" Alipay, "5" WeChat, "7" UnionPay),
 * orderType, remark, hbfqNum, status (the order lists' codes: "1" received, "12" failed, "14" closed; "0" while paying), time (millis of the
 * last change), refundAmount, orderSource ("1" the cashier), operatorId (the logged-in account),
 * deviceId (the serial of the session's device)}. The shops' pay types and Huabei plans come from
 * the seed key payConfig.
 * A bar-code payment with a well-formed payment code (16-24 digits, an Alipay 25-30, WeChat 10-15
 * or UnionPay 62 prefix, a pay type the shop takes) is paid at once, unless it is above 1000 yuan:
 * then it waits for the customer's password. A QR-code order waits for the customer. The
 * customer's step is the open path stub/customerPay.do?orderId=...[&payType=5][&cancel=1] (the
 * content of the order's QR code) or customerPay(...) from Java.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.StubServer.str;

public final class Pay {

    /** A payment's status, in the codes of the order lists. */
    private static final String PAYING = "0", PAID = "1", FAILED = "12", CLOSED = "14";

    /** Above this amount (yuan) a bar-code payment waits for the customer's password. */
    private static final BigDecimal PASSWORD_ABOVE = new BigDecimal("1000");

    static void register(StubServer s) {
        s.handlers.put("newapp/pay/barPay.do", (req, session) -> barPay(s, req.json(), session));
        s.handlers.put("newapp/pay/qrPay.do", (req, session) -> {
            JsonObject p = newPayment(s, req.json(), "", session);
            JsonObject qr = new JsonObject();
            qr.addProperty("qrcodeId", str(p, "orderId"));
            qr.addProperty("payQrcodeUrl", s.url() + "stub/customerPay.do?orderId=" + str(p, "orderId"));
            return qr;
        });
        s.handlers.put("newapp/pay/queryPayStatus.do", (req, session) -> {
            JsonObject a = answer(find(s, req.json(), "0"));
            // a failed or closed order says so in the message the failure screen shows
            return "3".equals(str(a, "payStatus")) || "6".equals(str(a, "payStatus")) ? new StubServer.Answer(str(a, "payStatusDesc"), a) : a;
        });
        s.handlers.put("pos/order/closeOrder.do", (req, session) -> {
            JsonObject p = find(s, req.json(), "2503");
            if (PAID.equals(str(p, "status"))) {
                throw new StubServer.Fail("2502", "顾客已付款，无法关闭", answer(p));
            }
            if (PAYING.equals(str(p, "status"))) {
                set(p, CLOSED);
            }
            return answer(p);
        });
        s.handlers.put("app/user/queryHuaBeiInfo.do", (req, session) -> {
            String shopId = query(req).get("shopId");
            if (!s.shop(String.valueOf(shopId)).has("shopId")) {
                throw new StubServer.Fail("0", "门店不存在");
            }
            return huabei(config(s, shopId));
        });
        s.handlers.put("app/config/saveAndUpdateCommonConfig.do", (req, session) -> {
            JsonObject body = req.json();
            String shopId = str(body, "shopId");
            if (!s.shop(shopId).has("shopId")) {
                throw new StubServer.Fail("0", "门店不存在");
            }
            if ("app_pay".equals(str(body, "type")) && config(s, shopId).getAsJsonArray("payTypes").size() == 0) {
                throw new StubServer.Fail("0", "该门店未开通收款");
            }
            if (!s.data.has("commonConfig")) {
                s.data.add("commonConfig", new JsonObject());
            }
            s.data.getAsJsonObject("commonConfig").addProperty(str(body, "type"), shopId);
            return null;
        });
        s.handlers.put("newapp/shop/getShopSelectForPay.do", (req, session) -> payShops(s));
        s.handlers.put("app/config/getPayShopInfo.do", (req, session) -> payShopInfo(s, str(req.json(), "type")));
        s.handlers.put("stub/customerPay.do", (req, session) -> {
            Map<String, String> q = query(req);
            return customerPay(s, q.get("orderId"), q.getOrDefault("payType", ""), !"1".equals(q.get("cancel")));
        });
        s.open.add("stub/customerPay.do");
    }

    /**
     * The customer pays (or cancels) the waiting order with this order id or client order id;
     * payType is the wallet of a QR-code payment ("" keeps the bar code's, or Alipay).
     */
    public static JsonObject customerPay(StubServer s, String id, String payType, boolean pays) {
        synchronized (s) {
            JsonObject ids = new JsonObject();
            ids.addProperty("orderId", id);
            JsonObject p = find(s, ids, "0");
            if (!PAYING.equals(str(p, "status"))) {
                throw new StubServer.Fail("0", "订单已结束");
            }
            if (pays && str(p, "payType").isEmpty()) {
                p.addProperty("payType", payType.isEmpty() ? "2" : payType);
            }
            set(p, pays ? PAID : FAILED);
            return answer(p);
        }
    }

    private static Object barPay(StubServer s, JsonObject body, StubServer.Session session) {
        String code = str(body, "authCode");
        String wallet = !code.matches("\\d{16,24}") ? null
                : code.matches("(2[5-9]|30)\\d*") ? "2" : code.matches("1[0-5]\\d*") ? "5" : code.startsWith("62") ? "7" : null;
        if (wallet == null) {
            throw new StubServer.Fail("2017", "付款码无效，请顾客刷新付款码后重试");
        }
        if (!config(s, str(body, "shopId")).getAsJsonArray("payTypes").contains(new JsonPrimitive(Integer.valueOf(wallet)))) {
            throw new StubServer.Fail("2017", "门店未开通该支付方式");
        }
        if (!str(body, "hbfqNum").isEmpty() && !"2".equals(wallet)) {
            throw new StubServer.Fail("2019", "花呗分期仅支持支付宝付款");
        }
        JsonObject p = newPayment(s, body, wallet, session);
        if (new BigDecimal(str(p, "amount")).compareTo(PASSWORD_ABOVE) > 0) {
            return new StubServer.Answer("等待用户输入支付密码", answer(p));
        }
        set(p, PAID);
        return answer(p);
    }

    private static JsonObject newPayment(StubServer s, JsonObject body, String payType, StubServer.Session session) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(body, "totalAmount")).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String shopId = str(body, "shopId");
        if (amount.signum() <= 0 || !s.shop(shopId).has("shopId")) {
            throw new StubServer.Fail("0", amount.signum() <= 0 ? "金额不正确" : "门店不存在");
        }
        JsonObject p = new JsonObject();
        p.addProperty("orderId", "P" + System.currentTimeMillis() + Orders.payments(s).size());
        p.addProperty("clientOrderId", str(body, "clientOrderId"));
        p.addProperty("shopId", shopId);
        p.addProperty("shopName", str(s.shop(shopId), "shopName"));
        p.addProperty("amount", amount.toPlainString());
        p.addProperty("receiptAmount", amount.toPlainString());
        p.addProperty("undiscountableAmount", str(body, "undiscountableAmount"));
        p.addProperty("payType", payType);
        p.addProperty("orderType", str(body, "orderType"));
        p.addProperty("remark", str(body, "remark"));
        p.addProperty("hbfqNum", str(body, "hbfqNum"));
        p.addProperty("refundAmount", "0.00");
        p.addProperty("orderSource", "1");
        p.addProperty("operatorId", session.account == null ? "" : str(session.account, "userId"));
        p.addProperty("deviceId", session.device == null ? "" : str(session.device, "sn"));
        set(p, PAYING);
        Orders.payments(s).add(p);
        return p;
    }

    private static void set(JsonObject payment, String status) {
        payment.addProperty("status", status);
        payment.addProperty("time", System.currentTimeMillis());
    }

    /** The payment with the body's orderId or clientOrderId, else a failure with this code. */
    private static JsonObject find(StubServer s, JsonObject ids, String failCode) {
        for (JsonElement e : Orders.payments(s)) {
            JsonObject p = e.getAsJsonObject();
            for (String key : new String[]{"orderId", "clientOrderId"}) {
                String id = str(ids, key);
                if (!id.isEmpty() && (id.equals(str(p, "orderId")) || id.equals(str(p, "clientOrderId")))) {
                    return p;
                }
            }
        }
        throw new StubServer.Fail(failCode, "订单不存在");
    }

    /** A payment as the app reads it (Response_Pay). */
    private static JsonObject answer(JsonObject p) {
        String[] states = {PAYING, "1", "等待付款", PAID, "2", "支付成功", FAILED, "3", "支付失败", CLOSED, "6", "已关闭"};
        JsonObject a = new JsonObject();
        for (String key : new String[]{"orderId", "payType", "orderType", "receiptAmount", "remark"}) {
            a.addProperty(key, str(p, key));
        }
        a.addProperty("totalAmount", str(p, "amount"));
        a.addProperty("discountAmount", "0.00");
        for (int i = 0; i < states.length; i += 3) {
            if (states[i].equals(str(p, "status"))) {
                a.addProperty("payStatus", states[i + 1]);
                a.addProperty("payStatusDesc", states[i + 2]);
            }
        }
        return a;
    }

    /** The shop's pay configuration {payTypes, huabei}: empty lists for a shop without one. */
    private static JsonObject config(StubServer s, String shopId) {
        JsonElement c = s.data.getAsJsonObject("payConfig").get(String.valueOf(shopId));
        JsonObject config = c == null ? new JsonObject() : c.getAsJsonObject().deepCopy();
        for (String key : new String[]{"payTypes", "huabei"}) {
            if (!config.has(key)) {
                config.add(key, new JsonArray());
            }
        }
        return config;
    }

    /**
     * The shop set for a use (Response_PayShopInfo): the one saved for the type, else the account's
     * own; shopNum counts the shops to choose from (those that take payments for "app_pay").
     */
    private static JsonObject payShopInfo(StubServer s, String type) {
        JsonElement saved = s.data.has("commonConfig") ? s.data.getAsJsonObject("commonConfig").get(type) : null;
        String shopId = saved != null ? saved.getAsString() : str(s.data.getAsJsonObject("account"), "shopId");
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("shopId", shopId);
        info.addProperty("shopName", str(s.shop(shopId), "shopName"));
        info.add("payTypes", config(s, shopId).get("payTypes"));
        info.addProperty("shopNum", "app_pay".equals(type)
                ? payShops(s).get("totalCount").getAsInt() : s.data.getAsJsonArray("shops").size());
        return info;
    }

    private static JsonObject huabei(JsonObject config) {
        JsonObject service = new JsonObject();
        service.add("HUABEI_AMORTIZE", config.get("huabei"));
        return service;
    }

    /** The shops that take payments, grouped by city (ShopListItem's resultObject). */
    private static JsonObject payShops(StubServer s) {
        Map<String, JsonArray> byCity = new LinkedHashMap<>();
        int count = 0;
        for (JsonElement e : s.data.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            JsonObject config = config(s, str(shop, "shopId"));
            if (config.getAsJsonArray("payTypes").size() == 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("shopId", str(shop, "shopId"));
            item.addProperty("shopName", str(shop, "shopName"));
            item.add("payTypes", config.get("payTypes"));
            item.add("huabeiService", huabei(config));
            byCity.computeIfAbsent(str(shop, "city"), k -> new JsonArray()).add(item);
            count++;
        }
        JsonArray pageData = new JsonArray();
        for (Map.Entry<String, JsonArray> city : byCity.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("cityName", city.getKey());
            group.add("shops", city.getValue());
            pageData.add(group);
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextPage", 0);
        result.addProperty("totalCount", count);
        result.add("pageData", pageData);
        return result;
    }

    private static Map<String, String> query(StubServer.Recorded req) {
        Map<String, String> q = new LinkedHashMap<>();
        if (req.query != null) {
            for (String pair : req.query.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }
}
