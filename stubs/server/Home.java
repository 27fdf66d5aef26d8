/*
 * Part of the merchant-server stand-in: the main screen's endpoints (today's totals, message and
 * sign counts, shops waiting for merchant auth, the sales manager, the employee). Today's totals
 * are computed from the payments the stand-in took (data "payments": amount, status "1" (paid), time
 * in millis, refundAmount; empty until the cashier takes a payment). The rest comes from the
 * account, its shops and the seed keys employee, bdInfo, unAuthShopIds, signTodos and msgCenter.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import static server.StubServer.str;

final class Home {

    static void register(StubServer s) {
        s.handlers.put("newapp/home/queryTodayTradeReportDataNew.do", (req, session) -> today(s));
        s.handlers.put("newapp/AppMsg/getSignMsgNum.do", (req, session) -> s.data.getAsJsonArray("signTodos").size());
        s.handlers.put("newapp/AppMerchant/queryUnAuthShop.do", (req, session) -> {
            JsonArray shops = new JsonArray();
            for (JsonElement id : s.data.getAsJsonArray("unAuthShopIds")) {
                JsonObject shop = s.shop(id.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("shopId", str(shop, "shopId"));
                item.addProperty("shopName", str(shop, "shopName"));
                shops.add(item);
            }
            return shops;
        });
        s.handlers.put("newapp/shop/queryBdInfo.do", (req, session) -> s.data.get("bdInfo"));
        s.handlers.put("newapp/employee/info.do", (req, session) -> employee(s, session));
        s.handlers.put("app/AppMsg/getCountForNewsCenter.do", (req, session) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("msgCenter")) {
                JsonObject kind = e.getAsJsonObject().deepCopy();
                kind.addProperty("count", kind.remove("unread").getAsInt());
                list.add(kind);
            }
            JsonObject counts = new JsonObject();
            counts.add("appMsgVoList", list);
            return counts;
        });
    }

    /** Today's received amount (paid payments), refunds and income (received less refunds), in yuan. */
    private static JsonObject today(StubServer s) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal refund = BigDecimal.ZERO;
        int count = 0;
        for (JsonElement e : Orders.payments(s)) {
            JsonObject p = e.getAsJsonObject();
            BigDecimal refunded = Orders.money(p, "refundAmount");
            boolean taken = "1".equals(str(p, "status")) || refunded.signum() > 0;
            if (!taken || !day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.get("time").getAsLong())))) {
                continue;
            }
            count++;
            paid = paid.add(Orders.money(p, "amount"));
            refund = refund.add(refunded);
        }
        JsonObject report = new JsonObject();
        report.addProperty("payAmt", paid.setScale(2).toPlainString());
        report.addProperty("refundMoney", refund.setScale(2).toPlainString());
        report.addProperty("income", paid.subtract(refund).setScale(2).toPlainString());
        report.addProperty("orderAmt", paid.setScale(2).toPlainString());
        report.addProperty("orderCnt", String.valueOf(count));
        return report;
    }

    /** The logged-in employee: the account, the seed's employee details and the shop it works in. */
    private static JsonObject employee(StubServer s, StubServer.Session session) {
        if (session.account == null) {
            throw new StubServer.Fail("302", "请重新登录");
        }
        JsonObject info = s.data.getAsJsonObject("employee").deepCopy();
        info.addProperty("accountId", str(session.account, "userId"));
        info.addProperty("name", str(session.account, "userName"));
        info.addProperty("mobile", str(session.account, "mobile"));
        info.addProperty("roleName", str(session.account, "roleName"));
        JsonObject shop = s.shop(session.device != null && session.device.has("shopId")
                ? str(session.device, "shopId") : str(session.account, "shopId"));
        info.addProperty("shopId", str(shop, "shopId"));
        info.addProperty("shopName", str(shop, "shopName"));
        return info;
    }
}
