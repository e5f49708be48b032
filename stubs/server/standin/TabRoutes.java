// Stands in for the maker's cloud-tab service, split over the POS server (list, download, lock and
// unlock) and the order handler (create, rename, update, delete, pay, stored payments). A tab opened
// read-write by one tablet is locked for the others until it is unlocked, paid or deleted.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

import static standin.StandInServer.Server.ORDER_HANDLER;
import static standin.StandInServer.Server.POS;
import static standin.StandInServer.arr;
import static standin.StandInServer.blank;
import static standin.StandInServer.bool;
import static standin.StandInServer.dec;
import static standin.StandInServer.find;
import static standin.StandInServer.lng;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

class TabRoutes {
    private static final String PAID = "6";
    private static final String DELETED = "7";
    private static final String[] UPDATABLE = {"serviceFee", "serviceFeeRate", "serviceFeeTax", "serviceFeeTaxRate", "tip",
            "taxesTotal", "grandTotal", "customFeeTotal", "totalItemsCount", "diningPreference", "orderNote",
            "roundUpDonationTotal", "customFees"};

    private final StandInServer s;

    TabRoutes(StandInServer s) {
        this.s = s;
        s.route(POS, "GET", "/api/v2/tabs/menus/(\\d+)/locationGroups/(\\d+)", this::list);
        s.route(POS, "GET", "/api/v3/tabs/(\\d+)", this::download);
        s.route(POS, "GET", "/api/v2/tabs", this::downloadMany);
        s.route(POS, "PUT", "/api/v2/tabs/(\\d+)", r -> unlock(r.p(1)));
        s.route(POS, "PUT", "/api/v2/tabs", r -> unlock(r.q("tabIds")));
        s.route(ORDER_HANDLER, "POST", "/api/v1/tabs", this::create);
        s.route(ORDER_HANDLER, "PUT", "/api/v1/tabs/(\\d+)/rename", this::rename);
        s.route(ORDER_HANDLER, "PUT", "/api/v1/tabs/(\\d+)", this::update);
        s.route(ORDER_HANDLER, "DELETE", "/api/v1/tabs/(\\d+)", r -> delete(r, r.p(1)));
        s.route(ORDER_HANDLER, "DELETE", "/api/v1/tabs", r -> delete(r, r.q("tabIds")));
        s.route(ORDER_HANDLER, "POST", "/api/v1/tabs/(\\d+)/payments", this::pay);
        s.route(ORDER_HANDLER, "DELETE", "/api/v1/tabs/(\\d+)/payments/(\\d+)", this::deletePayment);
    }

    private static boolean open(JsonObject tab) {
        return !PAID.equals(str(tab, "tabStatus")) && !DELETED.equals(str(tab, "tabStatus"));
    }

    private static void changed(JsonObject tab) {
        tab.addProperty("_changed", System.currentTimeMillis());
    }

    /** The refusal when another tablet holds the tab, else null. */
    private StandInServer.Reply lockedByOther(JsonObject tab, long tabletId) {
        long holder = lng(tab, "_lockedBy");
        if (holder == 0 || holder == tabletId) {
            return null;
        }
        JsonObject tablet = find(s.list("tablets"), "id", holder);
        return s.fail("ERROR", "Tab " + str(tab, "name") + " is currently locked by tablet "
                + (tablet != null ? str(tablet, "assetId") : String.valueOf(holder)));
    }

    private static JsonObject summary(JsonObject tab) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "menuId", "locationGroupId", "orderId", "name", "totalItemsCount", "icon"}) {
            out.add(key, tab.get(key));
        }
        out.add("status", tab.get("tabStatus"));
        out.addProperty("grandTotal", dec(tab, "grandTotal").doubleValue());
        out.addProperty("locked", lng(tab, "_lockedBy") != 0);
        return out;
    }

    // ---------------------------------------------------------------- POS side

    private StandInServer.Reply list(StandInServer.Req r) {
        long since = r.ql("lastUpdated");
        JsonArray tabList = new JsonArray();
        for (JsonObject tab : s.tabs.values()) {
            if (lng(tab, "menuId") == r.pl(1) && lng(tab, "locationGroupId") == r.pl(2) && lng(tab, "_changed") >= since) {
                tabList.add(summary(tab));
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("lastUpdated", String.valueOf(System.currentTimeMillis()));
        content.add("tabList", tabList);
        return s.ok(content);
    }

    /** readOnly=false locks the tab for the asking tablet. */
    private StandInServer.Reply download(StandInServer.Req r) {
        JsonObject tab = s.tabs.get(r.pl(1));
        if (tab == null) {
            return s.fail("NOT_FOUND", "Tab " + r.p(1) + " not found");
        }
        if (!"true".equals(r.q("readOnly"))) {
            StandInServer.Reply refusal = lockFor(tab, r.ql("tabletId"));
            if (refusal != null) {
                return refusal;
            }
        }
        return s.ok(tab);
    }

    private StandInServer.Reply lockFor(JsonObject tab, long tabletId) {
        if (!open(tab)) {
            return s.fail("ERROR", "Tab " + str(tab, "name") + " is closed");
        }
        StandInServer.Reply refusal = lockedByOther(tab, tabletId);
        if (refusal == null) {
            tab.addProperty("_lockedBy", tabletId);
            changed(tab);
        }
        return refusal;
    }

    /** The tabs to merge: all locked for the asking tablet, or none when one is held elsewhere. */
    private StandInServer.Reply downloadMany(StandInServer.Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.q("tabIds").split(",")) {
            JsonObject tab = s.tabs.get(Long.parseLong(id.trim()));
            if (tab == null) {
                return s.fail("NOT_FOUND", "Tab " + id + " not found");
            }
            StandInServer.Reply refusal = open(tab) ? lockedByOther(tab, r.ql("tabletId")) : s.fail("ERROR", "Tab " + str(tab, "name") + " is closed");
            if (refusal != null) {
                return refusal;
            }
            out.add(tab);
        }
        for (JsonElement tab : out) {
            lockFor(tab.getAsJsonObject(), r.ql("tabletId"));
        }
        return s.ok(out);
    }

    /** Unlocks whoever holds the tabs (the app asks the manager code before unlocking another tablet's lock). */
    private StandInServer.Reply unlock(String tabIds) {
        for (String id : tabIds.split(",")) {
            JsonObject tab = s.tabs.get(Long.parseLong(id.trim()));
            if (tab == null) {
                return s.fail("NOT_FOUND", "Tab " + id + " not found");
            }
            tab.addProperty("_lockedBy", 0);
            changed(tab);
        }
        return s.ok(null);
    }

    // ---------------------------------------------------------------- order-handler side (O11-O17)

    private StandInServer.Reply create(StandInServer.Req r) throws Exception {
        JsonObject body = r.obj();
        JsonObject menu = find(s.list("menus"), "id", lng(body, "menuId"));
        if (menu == null || !bool(menu, "cloudTabEnabled")) {
            return s.reject("Menu " + lng(body, "menuId") + " has no cloud tabs");
        } else if (blank(str(body, "name"))) {
            return s.reject("A tab name is required");
        }
        JsonObject tab = body.deepCopy();
        tab.remove("payments");
        tab.addProperty("id", s.newId());
        tab.addProperty("orderId", s.newId());
        tab.addProperty("orderTabletGeneratedId", str(body, "tabletGeneratedId"));
        tab.add("items", withIds(arr(body, "items")));
        JsonArray stored = new JsonArray();
        for (JsonElement e : arr(body, "payments")) {
            JsonObject payment = storedPayment(e.getAsJsonObject());
            if (payment == null) {
                return s.fail("ERROR", "Card declined");
            }
            stored.add(payment);
        }
        tab.add("payments", stored);
        tab.addProperty("updatedAt", System.currentTimeMillis());
        tab.addProperty("_lockedBy", 0);
        changed(tab);
        s.tabs.put(lng(tab, "id"), tab);
        JsonObject content = new JsonObject();
        content.addProperty("tabId", lng(tab, "id"));
        content.addProperty("orderId", lng(tab, "orderId"));
        return s.ok(content);
    }

    /** A card kept on the tab (swiped when it was opened); null when the card is on the declined list. */
    private JsonObject storedPayment(JsonObject payment) {
        JsonObject swipe = obj(payment, "emvSwipeData");
        JsonObject info = obj(payment, "creditCardInfo");
        String pan = str(swipe, "maskedPAN");
        String firstSix = info != null ? str(info, "firstSix") : pan != null && pan.length() > 10 ? pan.substring(0, 6) : null;
        String lastFour = info != null ? str(info, "lastFour") : pan != null && pan.length() > 10 ? pan.substring(pan.length() - 4) : null;
        if (firstSix != null && lastFour != null && OrderRoutes.declinedCard(s, firstSix, lastFour)) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", s.newId());
        out.addProperty("orderPaymentTabletGeneratedId", str(payment, "orderPaymentTabletGeneratedId"));
        out.addProperty("status", "0");
        out.addProperty("creditCardType", swipe != null ? str(swipe, "type") : str(info, "type"));
        out.addProperty("firstSixDigits", firstSix);
        out.addProperty("lastFourDigits", lastFour);
        out.addProperty("nameOnCard", str(swipe, "cardholderName"));
        if (OrderRoutes.swipeExpiry(swipe, 2) != null && OrderRoutes.swipeExpiry(swipe, 0) != null) {
            out.addProperty("expirationDate", OrderRoutes.swipeExpiry(swipe, 2) + "/" + OrderRoutes.swipeExpiry(swipe, 0));
        }
        out.add("amount", payment.get("amount"));
        return out;
    }

    /** Items get server ids (their sub-items too); the extended price defaults to the total price. */
    private JsonArray withIds(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (lng(item, "id") == 0) {
                item.addProperty("id", s.newId());
            }
            if (!item.has("extendedFinalPrice")) {
                item.add("extendedFinalPrice", item.get("totalPrice"));
            }
            for (JsonElement sub : arr(item, "subItems")) {
                if (lng(sub.getAsJsonObject(), "id") == 0) {
                    sub.getAsJsonObject().addProperty("id", s.newId());
                }
            }
            out.add(item);
        }
        return out;
    }

    /** The tab, or the refusal: unknown, closed, or held by another tablet. */
    private Object writable(String id, long tabletId) {
        JsonObject tab = s.tabs.get(Long.parseLong(id));
        if (tab == null) {
            return s.fail("NOT_FOUND", "Tab " + id + " not found");
        } else if (!open(tab)) {
            return s.fail("ERROR", "Tab " + str(tab, "name") + " is closed");
        }
        StandInServer.Reply refusal = lockedByOther(tab, tabletId);
        return refusal != null ? refusal : tab;
    }

    private StandInServer.Reply rename(StandInServer.Req r) {
        Object found = writable(r.p(1), lng(r.obj(), "tabletId"));
        if (found instanceof StandInServer.Reply) {
            return (StandInServer.Reply) found;
        } else if (blank(str(r.obj(), "name"))) {
            return s.reject("A tab name is required");
        }
        JsonObject tab = (JsonObject) found;
        tab.addProperty("name", str(r.obj(), "name"));
        tab.addProperty("updatedAt", System.currentTimeMillis());
        changed(tab);
        return s.ok(null);
    }

    /** Items added, changed and removed, new totals and status; unlock=true releases the lock. Answers the new updatedAt. */
    private StandInServer.Reply update(StandInServer.Req r) {
        JsonObject body = r.obj();
        Object found = writable(r.p(1), lng(body, "tabletId"));
        if (found instanceof StandInServer.Reply) {
            return (StandInServer.Reply) found;
        }
        JsonObject tab = (JsonObject) found;
        for (String key : UPDATABLE) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                tab.add(key, body.get(key));
            }
        }
        if (body.has("subTotal")) {
            tab.add("subtotal", body.get("subTotal"));
        }
        if (str(body, "status") != null) {
            tab.addProperty("tabStatus", str(body, "status"));
        }
        JsonArray items = tab.getAsJsonArray("items");
        for (JsonElement e : arr(body, "itemsToDelete")) {
            long id = e.isJsonObject() ? lng(e.getAsJsonObject(), "id") : e.getAsLong();
            items.remove(find(items, "id", id));
        }
        for (JsonElement e : withIds(arr(body, "itemsToUpdate"))) {
            JsonObject old = find(items, "id", lng(e.getAsJsonObject(), "id"));
            if (old != null) {
                items.remove(old);
            }
            items.add(e);
        }
        items.addAll(withIds(arr(body, "itemsToCreate")));
        long now = System.currentTimeMillis();
        tab.addProperty("updatedAt", now);
        if ("true".equals(r.q("unlock")) || !open(tab)) {
            tab.addProperty("_lockedBy", 0);
        }
        changed(tab);
        return s.ok(new JsonPrimitive(now));
    }

    private StandInServer.Reply delete(StandInServer.Req r, String tabIds) {
        long tabletId = r.ql("tabletId");
        for (String id : tabIds.split(",")) {
            Object found = writable(id.trim(), tabletId);
            if (found instanceof StandInServer.Reply) {
                return (StandInServer.Reply) found;
            }
        }
        for (String id : tabIds.split(",")) {
            JsonObject tab = s.tabs.get(Long.parseLong(id.trim()));
            tab.addProperty("tabStatus", DELETED);
            tab.addProperty("_lockedBy", 0);
            tab.addProperty("updatedAt", System.currentTimeMillis());
            changed(tab);
        }
        return s.ok(null);
    }

    /** Pays the tab as an order: approved closes the tab (PAID) and records the order; declined leaves it open. */
    private StandInServer.Reply pay(StandInServer.Req r) throws Exception {
        JsonObject body = r.obj();
        Object found = writable(r.p(1), lng(body, "tabletId"));
        if (found instanceof StandInServer.Reply) {
            return (StandInServer.Reply) found;
        }
        JsonObject tab = (JsonObject) found;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", blank(str(tab, "orderTabletGeneratedId")) ? "tab-" + lng(tab, "id") : str(tab, "orderTabletGeneratedId"));
        for (String key : new String[]{"menuId", "locationId", "locationGroupId", "orderNote", "serviceFee", "serviceFeeTax",
                "serviceFeeRate", "serviceFeeTaxRate", "taxesTotal", "subtotal", "diningPreference", "items"}) {
            order.add(key, tab.get(key));
        }
        for (String key : new String[]{"userId", "tabletId", "tip", "customFeeTotal", "customFees", "surchargeTotal",
                "roundUpDonationTotal", "grandTotal", "grandTotalBeforeVariableCharges", "payments", "timestamp"}) {
            order.add(key, body.get(key));
        }
        order.addProperty("username", str(find(s.list("users"), "id", lng(body, "userId")), "username"));
        order.addProperty("isTab", true);
        order.addProperty("sendType", "0");
        JsonObject orderTab = new JsonObject();
        orderTab.add("name", tab.get("name"));
        orderTab.add("openTimestamp", tab.get("openTimestamp"));
        orderTab.addProperty("closeTimestamp", lng(body, "timestamp"));
        orderTab.addProperty("local", false);
        order.add("tab", orderTab);
        String invalid = OrderRoutes.validate(s, order);
        if (invalid != null) {
            return s.reject(invalid);
        }
        OrderRoutes.Sale sale = OrderRoutes.settle(s, order, lng(tab, "orderId"), new HashMap<>());
        long now = System.currentTimeMillis();
        if (sale.approved()) {
            OrderRoutes.apply(s, sale.effects, 1);
            OrderRoutes.record(s, order, lng(tab, "orderId"), "PROCESSED", sale);
            tab.addProperty("tabStatus", PAID);
            tab.addProperty("_lockedBy", 0);
            tab.add("tip", body.get("tip"));
            tab.add("grandTotal", body.get("grandTotal"));
        }
        tab.addProperty("updatedAt", now);
        changed(tab);
        JsonObject content = sale.main().deepCopy();
        content.addProperty("updatedAt", now);
        return s.ok(content);
    }

    private StandInServer.Reply deletePayment(StandInServer.Req r) {
        Object found = writable(r.p(1), r.ql("tabletId"));
        if (found instanceof StandInServer.Reply) {
            return (StandInServer.Reply) found;
        }
        JsonObject tab = (JsonObject) found;
        JsonObject payment = find(arr(tab, "payments"), "id", r.pl(2));
        if (payment == null) {
            return s.fail("NOT_FOUND", "Payment " + r.p(2) + " not found on tab " + r.p(1));
        }
        payment.addProperty("status", "8");
        long now = System.currentTimeMillis();
        tab.addProperty("updatedAt", now);
        changed(tab);
        return s.ok(new JsonPrimitive(now));
    }
}
