/*
 * Stand-in endpoints for the voice-announcement settings (SettingsActivity, SelectCodeActivity,
 * SelectDeviceActivity): the settings each account gives are kept and answered back; the shops'
 * devices and QR codes come from the seed (devices, qrCodes).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class Settings {

    private static final String[] CHANNELS = {"QRCODE_VOICE", "PC_COLLECTION_VOICE", "POS_COLLECTION_VOICE",
            "SMART_BOX_COLLECTION_VOICE", "MKL_COLLECTION_VOICE", "BOX_COLLECTION_VOICE", "OPEN_COLLECTION_VOICE"};
    /** The machineToolType numbers of each device kind the settings name. */
    private static final Map<String, int[]> KINDS = new HashMap<>();

    static {
        KINDS.put("POS", new int[]{1, 2, 8, 9});
        KINDS.put("SMART_BOX", new int[]{4, 6, 7, 10, 11, 16});
        KINDS.put("FAST_BOX", new int[]{20, 32});
        KINDS.put("MKL", new int[]{18});
    }

    private final StubServer s;
    /** The voice settings of each account (by userId), as queryAppVoiceSet answers them. */
    private final Map<String, JsonObject> byAccount = new HashMap<>();

    private Settings(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Settings st = new Settings(s);
        s.handlers.put("newapp/setting/queryAppVoiceSet.do", (req, session) -> st.of(session));
        s.handlers.put("newapp/setting/userSwitchSetting.do", (req, session) -> {
            JsonObject channel = st.channel(session, StubServer.str(req.json(), "switchType"));
            String set = StubServer.str(req.json(), "switchSet");
            if (!set.equals("OPEN") && !set.equals("CLOSED")) {
                throw new StubServer.Fail("0", "开关状态错误");
            }
            channel.addProperty("switchSet", set);
            return channel;
        });
        s.handlers.put("newapp/setting/cancelOrderSetting.do", (req, session) -> {
            String status = StubServer.str(req.json(), "status");
            st.of(session).getAsJsonObject("personalizationSetting")
                    .addProperty("escapeWarnSwitch", "1".equals(status) ? "OPEN" : "CLOSED");
            return null;
        });
        s.handlers.put("newapp/setting/appVoiceShopListSet.do", (req, session) -> {
            JsonArray shops = new JsonArray();
            for (JsonElement e : array(req.json(), "shopList")) {
                JsonObject shop = s.shop(StubServer.str(e.getAsJsonObject(), "shopId"));
                if (shop.size() == 0) {
                    throw new StubServer.Fail("0", "门店不存在");
                }
                JsonObject item = new JsonObject();
                item.addProperty("shopId", StubServer.str(shop, "shopId"));
                item.addProperty("shopName", StubServer.str(shop, "shopName"));
                shops.add(item);
            }
            JsonObject settings = st.of(session);
            settings.add("shopList", shops);
            return settings;
        });
        s.handlers.put("newapp/setting/switchLimitationSetting.do", (req, session) -> {
            JsonObject channel = st.channel(session, StubServer.str(req.json(), "switchType"));
            JsonArray limits = new JsonArray();
            for (JsonElement code : array(req.json(), "codeList")) {
                JsonObject limit = new JsonObject();
                limit.addProperty("qrCode", code.getAsString());
                limits.add(limit);
            }
            channel.addProperty("limitation", limits.size() > 0 ? 1 : 0);
            channel.add("limitationList", limits);
            return null;
        });
        s.handlers.put("newapp/code/queryQrCodesByShopIdList.do", (req, session) -> st.perShop(req.json(), "qrCodes", "qrCodeList", null));
        s.handlers.put("newapp/machineTool/deviceQuery.do", (req, session) -> st.perShop(req.json(), "devices", "deviceList",
                KINDS.get(StubServer.str(req.json(), "deviceType"))));
    }

    private JsonObject of(StubServer.Session session) {
        String key = session.account == null ? "" : StubServer.str(session.account, "userId");
        JsonObject settings = byAccount.get(key);
        if (settings == null) {
            settings = new JsonObject();
            JsonObject personal = new JsonObject();
            personal.addProperty("escapeWarnSwitch", "CLOSED");
            settings.add("personalizationSetting", personal);
            settings.add("shopList", new JsonArray());
            JsonArray channels = new JsonArray();
            for (String type : CHANNELS) {
                JsonObject channel = new JsonObject();
                channel.addProperty("switchType", type);
                channel.addProperty("switchSet", "CLOSED");
                channel.addProperty("limitation", 0);
                channel.add("limitationList", new JsonArray());
                channels.add(channel);
            }
            settings.add("userSwitchSettings", channels);
            byAccount.put(key, settings);
        }
        return settings;
    }

    private JsonObject channel(StubServer.Session session, String type) {
        for (JsonElement e : of(session).getAsJsonArray("userSwitchSettings")) {
            if (type.equals(StubServer.str(e.getAsJsonObject(), "switchType"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail("0", "未知的播报类型: " + type);
    }

    /**
     * One entry per asked shop: its name and the seed items (of seedKey) of that shop, renamed as
     * the app reads them; devices are filtered to the kind's types when one is given.
     */
    private JsonArray perShop(JsonObject request, String seedKey, String listKey, int[] types) {
        JsonArray answer = new JsonArray();
        for (JsonElement id : array(request, "shopIdList")) {
            String shopId = id.getAsString();
            JsonObject entry = new JsonObject();
            entry.addProperty("shopId", shopId);
            entry.addProperty("shopName", StubServer.str(s.shop(shopId), "shopName"));
            JsonArray items = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray(seedKey)) {
                JsonObject item = e.getAsJsonObject();
                if (!shopId.equals(StubServer.str(item, "shopId"))) {
                    continue;
                }
                if (listKey.equals("deviceList")) {
                    int type = item.has("machineToolType") ? item.get("machineToolType").getAsInt() : 0;
                    if (types != null && !contains(types, type)) {
                        continue;
                    }
                    JsonObject device = new JsonObject();
                    device.addProperty("machineToolType", type);
                    device.addProperty("machineToolSn", StubServer.str(item, "sn"));
                    items.add(device);
                } else {
                    items.add(item);
                }
            }
            entry.add(listKey, items);
            answer.add(entry);
        }
        return answer;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
