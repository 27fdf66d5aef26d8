/*
 * The stand-in's order endpoints: cashier day totals and flows, the other order lists, the filter's
 * options, the shop lists of the shop chooser and the shop settings it saves. Every list is
 * computed from the payments the stand-in took (state key "payments": {orderId, shopId, shopName,
 * amount, payType, status ("1" paid, "2" refunded...), time (millis), refundAmount, and optionally
 * orderType (default "1", cashier), deviceId, operatorId, orderSource}), newest first, paged as
 * asked (nextPage 0 on the last page). The business type selects paid ("1") or refunded ("2")
 * payments; the order type "4" (异常订单) lists the failed and abnormal ones (status 12, 13).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.StubServer.str;

final class Orders {

    /** The filter's options: business types, pay types (the app's pay-type codes), order states, sources. */
    private static final String CONDITION = "{\"bizType\":[{\"id\":\"1\",\"name\":\"收款\"},{\"id\":\"2\",\"name\":\"退款\"}],"
            + "\"payType\":[{\"id\":\"5\",\"name\":\"微信\"},{\"id\":\"2\",\"name\":\"支付宝\"},{\"id\":\"1\",\"name\":\"现金\"},"
            + "{\"id\":\"3\",\"name\":\"会员\"},{\"id\":\"4\",\"name\":\"银联\"},{\"id\":\"7\",\"name\":\"云闪付\"}],"
            + "\"orderState\":[{\"id\":\"1\",\"name\":\"已收款\",\"type\":\"0\"},{\"id\":\"2\",\"name\":\"已退款\",\"type\":\"0\"},"
            + "{\"id\":\"12\",\"name\":\"收款失败\",\"type\":\"1\"},{\"id\":\"13\",\"name\":\"收款异常\",\"type\":\"1\"}],"
            + "\"orderSource\":[{\"id\":\"1\",\"name\":\"收银台\"},{\"id\":\"2\",\"name\":\"收款码\"}]}";

    private Orders() {
    }

    static void register(StubServer s) {
        s.handlers.put("newapp/order/getOrderTotalList.do", (req, session) -> dayTotals(s, req.json()));
        s.handlers.put("newapp/order/getLiuShuiList.do", (req, session) -> page(flow(s, req.json(), false), req.json()));
        s.handlers.put("newapp/order/getOrderLiuShuiList.do", (req, session) -> filteredFlow(s, req.json()));
        s.handlers.put("newapp/order/queryTradeOrderList4App.do", (req, session) -> orderList(s, req.json()));
        s.handlers.put("newapp/order/getOrderCondition.do", (req, session) -> JsonParser.parseString(CONDITION));
        s.handlers.put("newapp/order/getOrderTranscationParam.do", (req, session) -> transactionParam(s, query(req.query, "shopId")));
        s.handlers.put("newapp/order/getBossAccount.do", (req, session) -> bossAccount(s));
        s.handlers.put("newapp/order/shopList.do", (req, session) -> shopsByCity(s));
        s.handlers.put("newapp/shop/getShopSelectForMarket.do", (req, session) -> shopsByCity(s));
    }

    static JsonArray payments(StubServer s) {
        if (!s.data.has("payments")) {
            s.data.add("payments", new JsonArray());
        }
        return s.data.getAsJsonArray("payments");
    }

    /** The payments of the order type that pass the request's filters, newest first. */
    private static List<JsonObject> select(StubServer s, JsonObject request, String orderType) {
        List<JsonObject> list = new ArrayList<>();
        String start = str(request, "startTime");
        String end = str(request, "endTime");
        for (JsonElement e : payments(s)) {
            JsonObject p = e.getAsJsonObject();
            long time = p.get("time").getAsLong();
            boolean match = ("4".equals(orderType) ? str(p, "status").matches("1[23]")
                    : orderType.equals(str(p, "orderType").isEmpty() ? "1" : str(p, "orderType")))
                    && (start.isEmpty() || time >= Long.parseLong(start)) && (end.isEmpty() || time <= Long.parseLong(end))
                    && same(request, "orderStatus", p, "status") && same(request, "bizType", p, "status");
            for (String key : new String[]{"shopId", "payType", "deviceId", "operatorId", "orderSource"}) {
                match &= same(request, key, p, key);
            }
            if (match) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    private static boolean same(JsonObject request, String key, JsonObject payment, String field) {
        return str(request, key).isEmpty() || str(request, key).equals(str(payment, field));
    }

    /** The cashier flow: a pay row per paid or refunded payment, a refund row per refund, newest first. */
    private static List<JsonObject> flow(StubServer s, JsonObject request, boolean filtered) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject query = filtered ? request : new JsonObject();
        if (!filtered) {
            query.addProperty("startTime", str(request, "startTime"));
            query.addProperty("endTime", str(request, "endTime"));
        }
        for (JsonObject p : select(s, query, "1")) {
            if (!"1".equals(str(p, "status")) && money(p, "refundAmount").signum() == 0) {
                continue;
            }
            if (money(p, "refundAmount").signum() > 0) {
                rows.add(row(p, "1"));
            }
            rows.add(row(p, "0"));
        }
        return rows;
    }

    private static JsonObject row(JsonObject p, String tradeType) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"orderId", "shopId", "shopName", "payType"}) {
            row.addProperty(key, str(p, key));
        }
        row.addProperty("orderStatus", str(p, "status"));
        row.addProperty("orderType", "0".equals(tradeType) ? "PAY" : "REFUND");
        row.addProperty("tradeType", tradeType);
        row.addProperty("payAmount", money(p, "amount").toPlainString());
        row.addProperty("refundAmount", money(p, "refundAmount").toPlainString());
        row.addProperty("tradeDate", format(p.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
        return row;
    }

    /** One page of the items as {nextPage, totalCount, pageData}. */
    private static JsonObject page(List<JsonObject> items, JsonObject request) {
        int current = Math.max(1, number(request, "currentPage", 1));
        int size = Math.max(1, number(request, "pageSize", 10));
        JsonArray pageData = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) {
            pageData.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("nextPage", current * size < items.size() ? current + 1 : 0);
        page.addProperty("totalCount", items.size());
        page.add("pageData", pageData);
        return page;
    }

    /** The cashier flow summed per day: receipts and refunds, count and amount. */
    private static JsonObject dayTotals(StubServer s, JsonObject request) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject row : flow(s, new JsonObject(), false)) {
            String date = row.get("tradeDate").getAsString().substring(0, 10);
            JsonObject day = days.get(date);
            if (day == null) {
                day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("receiptCnt", "0");
                day.addProperty("receiptAmt", "0.00");
                day.addProperty("refundCnt", "0");
                day.addProperty("refundAmt", "0.00");
                days.put(date, day);
            }
            boolean pay = "0".equals(str(row, "tradeType"));
            add(day, pay ? "receiptCnt" : "refundCnt", BigDecimal.ONE, 0);
            add(day, pay ? "receiptAmt" : "refundAmt", money(row, pay ? "payAmount" : "refundAmount"), 2);
        }
        return page(new ArrayList<>(days.values()), request);
    }

    private static void add(JsonObject o, String key, BigDecimal value, int scale) {
        o.addProperty(key, new BigDecimal(str(o, key)).add(value).setScale(scale).toPlainString());
    }

    /** The filtered cashier flow, one page of it, and the totals over the whole filter. */
    private static JsonObject filteredFlow(StubServer s, JsonObject request) {
        List<JsonObject> rows = flow(s, request, true);
        BigDecimal income = BigDecimal.ZERO.setScale(2);
        BigDecimal refund = BigDecimal.ZERO.setScale(2);
        int incomeCnt = 0;
        for (JsonObject row : rows) {
            if ("0".equals(str(row, "tradeType"))) {
                incomeCnt++;
                income = income.add(money(row, "payAmount"));
            } else {
                refund = refund.add(money(row, "refundAmount"));
            }
        }
        JsonObject total = new JsonObject();
        total.addProperty("incomeCnt", String.valueOf(incomeCnt));
        total.addProperty("incomeAmount", income.toPlainString());
        total.addProperty("refundCnt", String.valueOf(rows.size() - incomeCnt));
        total.addProperty("refundAmount", refund.toPlainString());
        total.addProperty("realReceiveAmount", income.subtract(refund).toPlainString());
        JsonObject result = new JsonObject();
        result.add("dataList", page(rows, request));
        result.add("totalGatherModel", total);
        return result;
    }

    /** The orders of the asked order type, one page of them grouped by day with each day's count and sum. */
    private static JsonObject orderList(StubServer s, JsonObject request) {
        List<JsonObject> orders = new ArrayList<>();
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : select(s, request, str(request, "orderType").isEmpty() ? "1" : str(request, "orderType"))) {
            JsonObject order = new JsonObject();
            for (String key : new String[]{"orderId", "shopId", "shopName", "orderType"}) {
                order.addProperty(key, str(p, key));
            }
            order.addProperty("orderStatus", str(p, "status"));
            if (!str(p, "payType").isEmpty()) { // a refused QR-code order has no wallet
                order.addProperty("payType", str(p, "payType"));
            }
            order.addProperty("payAmount", money(p, "amount").toPlainString());
            order.addProperty("tradeDate", format(p.get("time").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
            String date = format(p.get("time").getAsLong(), "yyyy-MM-dd");
            sums.put(date, sums.getOrDefault(date, BigDecimal.ZERO.setScale(2)).add(money(p, "amount")));
            counts.put(date, counts.getOrDefault(date, 0) + 1);
            orders.add(order);
        }
        JsonObject page = page(orders, request);
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonElement e : page.getAsJsonArray("pageData")) {
            String date = e.getAsJsonObject().get("tradeDate").getAsString().substring(0, 10);
            if (!days.containsKey(date)) {
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("count", counts.get(date));
                day.addProperty("payAmt", sums.get(date).toPlainString());
                day.add("orders", new JsonArray());
                days.put(date, day);
            }
            days.get(date).getAsJsonArray("orders").add(e);
        }
        JsonArray pageData = new JsonArray();
        days.values().forEach(pageData::add);
        page.add("pageData", pageData);
        return page;
    }

    /** The filter's operators (the merchant's accounts), device serials and bound QR codes, of one shop or all. */
    private static JsonObject transactionParam(StubServer s, String shopId) {
        JsonArray accounts = new JsonArray();
        accounts.add(s.data.getAsJsonObject("account"));
        accounts.addAll(s.data.getAsJsonArray("accounts"));
        JsonArray operators = new JsonArray();
        for (JsonElement account : accounts) {
            JsonObject operator = new JsonObject();
            operator.addProperty("operatorId", str(account.getAsJsonObject(), "userId"));
            operator.addProperty("operatorName", str(account.getAsJsonObject(), "userName"));
            operators.add(operator);
        }
        JsonArray serials = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("devices")) {
            if (!str(e.getAsJsonObject(), "sn").isEmpty() && (shopId.isEmpty() || shopId.equals(str(e.getAsJsonObject(), "shopId")))) {
                serials.add(str(e.getAsJsonObject(), "sn"));
            }
        }
        JsonArray codes = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("qrCodes")) {
            if (shopId.isEmpty() || shopId.equals(str(e.getAsJsonObject(), "shopId"))) {
                JsonObject code = new JsonObject();
                code.addProperty("qrcodeId", str(e.getAsJsonObject(), "qrcodeId"));
                code.addProperty("qrcodeName", str(e.getAsJsonObject(), "qrcodeName"));
                codes.add(code);
            }
        }
        JsonObject result = new JsonObject();
        result.add("operatorIdList", operators);
        result.add("posSn", serials);
        result.add("qrcodeBindModels", codes);
        return result;
    }

    private static JsonObject bossAccount(StubServer s) {
        JsonObject account = s.data.getAsJsonObject("account");
        JsonObject result = new JsonObject();
        result.addProperty("accountId", str(account, "userId"));
        result.addProperty("createTime", str(account, "createTime").isEmpty() ? "0" : str(account, "createTime"));
        return result;
    }

    /** The account's shops grouped by city, in the order the cities first appear. */
    private static JsonObject shopsByCity(StubServer s) {
        Map<String, JsonArray> cities = new LinkedHashMap<>();
        for (JsonElement e : s.data.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("shopId", str(shop, "shopId"));
            item.addProperty("shopName", str(shop, "shopName"));
            cities.computeIfAbsent(str(shop, "city"), c -> new JsonArray()).add(item);
        }
        JsonArray pageData = new JsonArray();
        for (Map.Entry<String, JsonArray> city : cities.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("cityName", city.getKey());
            group.add("shops", city.getValue());
            pageData.add(group);
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextPage", 0);
        result.addProperty("totalCount", s.data.getAsJsonArray("shops").size());
        result.add("pageData", pageData);
        return result;
    }

    /** Keeps the shop chosen for a use ("app_pay", "app_market") under "commonConfig". */
    static BigDecimal money(JsonObject o, String key) {
        return str(o, key).isEmpty() ? BigDecimal.ZERO.setScale(2) : new BigDecimal(str(o, key)).setScale(2, RoundingMode.HALF_UP);
    }

    private static int number(JsonObject o, String key, int otherwise) {
        return str(o, key).matches("\\d+") ? Integer.parseInt(str(o, key)) : otherwise;
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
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
