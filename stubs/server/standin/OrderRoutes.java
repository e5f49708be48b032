// Stands in for the maker's order handler (port 8948): order upload and payment results, open
// (split) orders with finalize, voids, receipt e-mails, token status. Card results are computed from
// the card and amount, wristband payments from the wristband balances, which they change.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static standin.StandInServer.Server.ORDER_HANDLER;
import static standin.StandInServer.arr;
import static standin.StandInServer.blank;
import static standin.StandInServer.contains;
import static standin.StandInServer.dec;
import static standin.StandInServer.find;
import static standin.StandInServer.lng;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

class OrderRoutes {
    static final String APPROVED = "0";
    static final String DECLINED = "1";
    static final String ERROR = "2";
    /** An amount ending in .13 is declined by the card network, whatever the card. */
    static final int DECLINED_CENTS = 13;
    /** Open orders not touched or finalized within this time are voided, as the app's PendingFinalize expects. */
    static final long OPEN_ORDER_EXPIRY_MS = 30 * 60 * 1000L;

    private final StandInServer s;

    OrderRoutes(StandInServer s) {
        this.s = s;
        s.route(ORDER_HANDLER, "POST", "/api/v2/orders", this::upload);
        s.route(ORDER_HANDLER, "PUT", "/api/v2/orders/([^/]+)/open", this::open);
        s.route(ORDER_HANDLER, "PUT", "/api/v2/orders/([^/]+)/payments/([^/]+)/void", this::voidPayment);
        s.route(ORDER_HANDLER, "PUT", "/api/v2/orders/([^/]+)/touch", this::touch);
        s.route(ORDER_HANDLER, "GET", "/api/v2/orders/([^/]+)/payments", this::payments);
        s.route(ORDER_HANDLER, "PUT", "/api/v2/orders/([^/]+)/finalize", this::finalizeOrder);
        s.route(ORDER_HANDLER, "PUT", "/api/v1/orders/void", this::voidOrder);
        s.route(ORDER_HANDLER, "POST", "/api/v1/orders/void", this::voidOrder);
        s.route(ORDER_HANDLER, "POST", "/api/v1/orders/([^/]+)/sendEmail", this::sendEmail);
        s.route(ORDER_HANDLER, "GET", "/api/v1/orders/([^/]+)/semiFungibleTokenTransactionStatus", this::tokenStatus);
    }

    // ---------------------------------------------------------------- settling a sale

    /** The outcome of charging an order: one result per payment, and the balance changes to make if approved. */
    static final class Sale {
        final JsonArray results = new JsonArray();
        final JsonArray effects = new JsonArray();
        final Map<String, BigDecimal> used = new HashMap<>();
        JsonObject failure;

        boolean approved() {
            return failure == null;
        }

        /** The payment result the app reads: the refused one, else the last card payment, else the last one. */
        JsonObject main() {
            if (failure != null) {
                return failure;
            }
            JsonObject last = null;
            JsonObject lastCard = null;
            for (JsonElement e : results) {
                last = e.getAsJsonObject();
                lastCard = last.has("_card") ? last : lastCard;
            }
            return lastCard != null ? lastCard : last;
        }
    }

    /** Charges every payment of the order (reusing the results of payments charged before) and the item tokens. */
    static Sale settle(StandInServer s, JsonObject order, long serverOrderId, Map<String, JsonObject> charged) throws Exception {
        Sale sale = new Sale();
        for (JsonElement e : arr(order, "payments")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject result = charged.get(str(p, "orderPaymentTabletGeneratedId"));
            if (result == null) {
                result = charge(s, sale, order, p, serverOrderId);
            }
            sale.results.add(result);
            if (sale.failure == null && !APPROVED.equals(str(result, "paymentResult"))) {
                sale.failure = result;
            }
        }
        for (JsonElement e : arr(order, "items")) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement d : arr(item, "discounts")) {
                JsonObject discount = d.getAsJsonObject();
                if ("4".equals(str(discount, "type")) && lng(discount, "appliedWristbandId") > 0) {
                    String refusal = spendTokens(s, sale, order, item, discount);
                    if (refusal != null && sale.failure == null) {
                        sale.failure = result(s, serverOrderId, null, DECLINED, refusal);
                    }
                }
            }
        }
        if (sale.results.isEmpty() && sale.failure == null) {
            sale.results.add(result(s, serverOrderId, null, APPROVED, "Approved"));
        }
        return sale;
    }

    static JsonObject result(StandInServer s, long serverOrderId, JsonObject payment, String result, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("orderId", serverOrderId);
        long paymentId = s.newId();
        r.addProperty("reference", "SI" + paymentId);
        r.addProperty("paymentId", paymentId);
        r.addProperty("tabletPaymentId", str(payment, "orderPaymentTabletGeneratedId"));
        r.addProperty("paymentResult", result);
        r.addProperty("resultMessage", message);
        return r;
    }

    private static JsonObject charge(StandInServer s, Sale sale, JsonObject order, JsonObject p, long serverOrderId) throws Exception {
        String type = str(p, "type");
        BigDecimal amount = dec(p, "amount");
        switch (type == null ? "" : type) {
            case "2":   // CREDIT_MANUAL
            case "999": // STORED_CREDIT_SWIPE
                JsonObject info = obj(p, "creditCardInfo");
                return card(s, p, serverOrderId, str(info, "firstSix"), str(info, "lastFour"),
                        plain(s, str(info, "expirationMonth")), plain(s, str(info, "expirationYear")));
            case "3":   // CREDIT_SWIPE
                JsonObject swipe = obj(p, "emvSwipeData");
                String pan = str(swipe, "maskedPAN");
                return card(s, p, serverOrderId, first6(pan), last4(pan), swipeExpiry(swipe, 2), swipeExpiry(swipe, 0));
            case "4":   // CREDIT_DIP
            case "9":   // CREDIT_TAP
                JsonObject emv = obj(p, "emvData");
                String emvPan = str(emv, "maskedPAN");
                return card(s, p, serverOrderId, first6(emvPan), last4(emvPan), str(emv, "expirationMonth"), str(emv, "expirationYear"));
            case "5": { // OPEN_LOOP
                JsonObject tag = CashlessRoutes.tagById(s, lng(obj(p, "openLoopInformation"), "wristbandId"));
                JsonObject openLoop = obj(tag, "openLoop");
                if (tag == null || openLoop == null || !"1".equals(str(openLoop, "status"))) {
                    return result(s, serverOrderId, p, DECLINED, "No active card on this wristband");
                }
                return result(s, serverOrderId, p, APPROVED, "Approved");
            }
            case "6": { // SPONSOR_LOADED_FUNDS
                JsonObject sInfo = obj(p, "sponsorLoadedFundsInformation");
                JsonObject tag = tagOf(s, lng(sInfo, "cashlessTagId"), str(sInfo, "uid"));
                JsonObject funds = null;
                for (JsonElement e : arr(tag, "sponsorLoadedFunds")) {
                    JsonObject f = e.getAsJsonObject();
                    if (lng(f, "id") == lng(sInfo, "sponsorLoadedFundsId") || lng(f, "sponsorId") == lng(sInfo, "sponsorId")) {
                        funds = f;
                    }
                }
                if (funds == null) {
                    return result(s, serverOrderId, p, DECLINED, "No sponsor funds on this wristband");
                }
                return spend(s, sale, order, p, serverOrderId, tag, "slf", funds, amount, "Insufficient sponsor funds");
            }
            case "7": { // PATRON_LOADED_FUNDS
                JsonObject pInfo = obj(p, "patronLoadedFundsInformation");
                JsonObject tag = tagOf(s, lng(pInfo, "cashlessTagId"), str(pInfo, "uid"));
                if (tag == null || obj(tag, "patronLoadedFunds") == null) {
                    return result(s, serverOrderId, p, DECLINED, "Wristband has no funds");
                }
                return spend(s, sale, order, p, serverOrderId, tag, "plf", obj(tag, "patronLoadedFunds"), amount, "Insufficient funds");
            }
            default:    // cash, coupon, no payment needed, bundle discount, token: nothing to authorize
                return result(s, serverOrderId, p, APPROVED, "Approved");
        }
    }

    private static JsonObject tagOf(StandInServer s, long tagId, String uid) {
        JsonObject tag = CashlessRoutes.tagById(s, tagId);
        return tag != null ? tag : find(s.list("cashlessTags"), "uid", uid);
    }

    /** A wristband balance payment: refused if the wristband is blocked or the balance (less earlier payments of this sale) is short. */
    private static JsonObject spend(StandInServer s, Sale sale, JsonObject order, JsonObject p, long serverOrderId,
                                    JsonObject tag, String kind, JsonObject funds, BigDecimal amount, String shortMessage) {
        if (!CashlessRoutes.usable(tag)) {
            return result(s, serverOrderId, p, DECLINED, "Wristband is not active");
        }
        String key = kind + lng(funds, "id");
        BigDecimal used = sale.used.getOrDefault(key, BigDecimal.ZERO).add(amount);
        if (dec(funds, "balance").compareTo(used) < 0) {
            return result(s, serverOrderId, p, DECLINED, shortMessage);
        }
        sale.used.put(key, used);
        sale.effects.add(effect(order, kind, tag, funds, amount.negate(), null));
        return result(s, serverOrderId, p, APPROVED, "Approved");
    }

    private static String spendTokens(StandInServer s, Sale sale, JsonObject order, JsonObject item, JsonObject discount) {
        JsonObject tag = CashlessRoutes.tagById(s, lng(discount, "appliedWristbandId"));
        JsonObject tokens = null;
        for (JsonElement e : arr(tag, "itemTokens")) {
            if (lng(e.getAsJsonObject(), "promotionId") == lng(discount, "appliedPromotionId")) {
                tokens = e.getAsJsonObject();
            }
        }
        BigDecimal quantity = BigDecimal.valueOf(Math.max(1, lng(item, "quantity")));
        String key = "token" + lng(tokens, "id");
        BigDecimal used = sale.used.getOrDefault(key, BigDecimal.ZERO).add(quantity);
        if (tokens == null || !CashlessRoutes.usable(tag) || dec(tokens, "quantity").compareTo(used) < 0) {
            return "Not enough item tokens on the wristband";
        }
        sale.used.put(key, used);
        sale.effects.add(effect(order, "token", tag, tokens, quantity.negate(), item));
        return null;
    }

    private static JsonObject effect(JsonObject order, String kind, JsonObject tag, JsonObject entry, BigDecimal delta, JsonObject item) {
        JsonObject fx = new JsonObject();
        fx.addProperty("kind", kind);
        fx.addProperty("tagId", lng(tag, "id"));
        fx.addProperty("entryId", lng(entry, "id"));
        fx.addProperty("delta", delta);
        fx.addProperty("tabletGeneratedId", str(order, "orderId"));
        fx.addProperty("menuId", lng(order, "menuId"));
        fx.addProperty("username", str(order, "username"));
        fx.addProperty("occurrenceTimestamp", lng(order, "timestamp"));
        fx.addProperty("orderItemName", item == null ? null : str(item, "customDescription"));
        return fx;
    }

    /** Applies (sign 1, a spend) or reverses (sign -1, a void) the balance changes of a sale. */
    static void apply(StandInServer s, JsonArray effects, int sign) {
        for (JsonElement e : effects) {
            JsonObject fx = e.getAsJsonObject();
            JsonObject tag = CashlessRoutes.tagById(s, lng(fx, "tagId"));
            BigDecimal delta = dec(fx, "delta").multiply(BigDecimal.valueOf(sign));
            JsonObject menu = find(s.list("menus"), "id", lng(fx, "menuId"));
            fx.addProperty("menuName", str(menu, "name"));
            String kind = str(fx, "kind");
            if (kind.equals("plf")) {
                CashlessRoutes.changeFunds(s, tag, delta, sign > 0 ? "1" : "2", fx);
            } else if (kind.equals("slf")) {
                CashlessRoutes.changeSponsorFunds(s, tag, lng(fx, "entryId"), delta, sign > 0 ? "1" : "2", fx);
            } else {
                CashlessRoutes.changeTokens(s, tag, lng(fx, "entryId"), delta.intValue(), sign > 0 ? "2" : "3", fx);
            }
        }
    }

    /** A card payment: declined when the card is on the declined list, expired, or the amount ends in .13. */
    private static JsonObject card(StandInServer s, JsonObject p, long serverOrderId, String firstSix, String lastFour,
                                   String month, String year) {
        JsonObject r;
        if (blank(firstSix) || blank(lastFour)) {
            r = result(s, serverOrderId, p, ERROR, "No card data");
        } else if (declinedCard(s, firstSix, lastFour)) {
            r = result(s, serverOrderId, p, DECLINED, "Card declined");
        } else if (expired(month, year)) {
            r = result(s, serverOrderId, p, DECLINED, "Expired card");
        } else if (dec(p, "amount").remainder(BigDecimal.ONE).movePointRight(2).intValue() == DECLINED_CENTS) {
            r = result(s, serverOrderId, p, DECLINED, "Do not honor");
        } else {
            r = result(s, serverOrderId, p, APPROVED, "Approved");
            if ("4".equals(str(p, "type"))) {
                // ARPC for the chip: tag 8A (authorisation response code) = "00"
                r.addProperty("emvData", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x8A, 0x02, '0', '0'}));
            }
        }
        r.addProperty("_card", firstSix + "..." + lastFour);
        return r;
    }

    static boolean declinedCard(StandInServer s, String firstSix, String lastFour) {
        for (JsonElement e : s.list("declinedCards")) {
            if (firstSix.equals(str(e.getAsJsonObject(), "firstSix")) && lastFour.equals(str(e.getAsJsonObject(), "lastFour"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean expired(String month, String year) {
        try {
            return YearMonth.of(2000 + Integer.parseInt(year.trim()) % 100, Integer.parseInt(month.trim())).isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return false; // no readable expiry: the reader or the app has checked it
        }
    }

    /** Manual entries carry the expiry Keyczar-encrypted. */
    private static String plain(StandInServer s, String value) {
        try {
            return value == null ? null : s.decrypt(value);
        } catch (Exception e) {
            return value;
        }
    }

    /** Month (at 2) or year (at 0) of a swiped card: its own fields, else the track's YYMM expiry date. */
    static String swipeExpiry(JsonObject swipe, int at) {
        String field = str(swipe, at == 2 ? "expiryMonth" : "expiryYear");
        String yymm = str(swipe, "expiryDate");
        return field != null ? field : yymm != null && yymm.length() >= 4 ? yymm.substring(at, at + 2) : null;
    }

    private static String first6(String pan) {
        return pan == null || pan.length() < 10 ? null : pan.substring(0, 6);
    }

    private static String last4(String pan) {
        return pan == null || pan.length() < 10 ? null : pan.substring(pan.length() - 4);
    }

    // ---------------------------------------------------------------- orders (O2)

    /** The same checks the app's OrderValidator makes, against the server's menus, locations and clerks. */
    static String validate(StandInServer s, JsonObject order) {
        JsonObject menu = find(s.list("menus"), "id", lng(order, "menuId"));
        JsonObject location = find(s.list("locations"), "id", lng(order, "locationId"));
        if (blank(str(order, "orderId"))) {
            return "Order ID cannot be empty";
        } else if (menu == null) {
            return "Unknown menu " + lng(order, "menuId");
        } else if (location == null || !contains(arr(location, "menus"), lng(menu, "id"))) {
            return "Menu " + lng(menu, "id") + " is not served at location " + lng(order, "locationId");
        } else if (find(s.list("users"), "id", lng(order, "userId")) == null
                && find(s.list("deletedUsers"), "id", lng(order, "userId")) == null) {
            return "Unknown user " + lng(order, "userId");
        } else if (arr(order, "items").isEmpty()) {
            return "Order must contain at least one item";
        } else if (!order.has("grandTotal") || dec(order, "grandTotal").signum() < 0) {
            return "Grand total cannot be null or negative";
        } else if (dec(order, "grandTotalBeforeVariableCharges").signum() > 0 && arr(order, "payments").isEmpty()) {
            return "Payment information is required for orders with amount greater than zero";
        }
        for (JsonElement e : arr(order, "items")) {
            if (find(arr(menu, "products"), "id", lng(e.getAsJsonObject(), "productId")) == null) {
                return "Product " + lng(e.getAsJsonObject(), "productId") + " is not on menu " + lng(menu, "id");
            }
        }
        return null;
    }

    /** Keeps an order: {orderId, serverOrderId, status, sendType, receivedAt, order, results, _effects}. */
    static JsonObject record(StandInServer s, JsonObject order, long serverOrderId, String status, Sale sale) {
        JsonObject rec = new JsonObject();
        rec.addProperty("orderId", str(order, "orderId"));
        rec.addProperty("serverOrderId", serverOrderId);
        rec.addProperty("status", status);
        rec.addProperty("sendType", str(order, "sendType"));
        rec.addProperty("receivedAt", System.currentTimeMillis());
        rec.add("order", order);
        rec.add("results", sale == null ? new JsonArray() : sale.results);
        rec.add("_effects", sale == null ? new JsonArray() : sale.effects);
        s.orders.put(str(order, "orderId"), rec);
        return rec;
    }

    /** Real time: the payment result. Batched (raw stored JSON): only the code, no content (the queue reads a GenericResponse). Store only: kept, not charged. */
    private StandInServer.Reply upload(StandInServer.Req r) throws Exception {
        JsonObject order = r.obj();
        String invalid = validate(s, order);
        if (invalid != null) {
            return s.reject(invalid);
        }
        JsonObject known = s.orders.get(str(order, "orderId"));
        boolean batched = "1".equals(str(order, "sendType"));
        if (known != null && !"DECLINED".equals(str(known, "status"))) {
            return s.ok(batched ? null : mainResult(known)); // a resend of an order already taken
        }
        long serverOrderId = s.newId();
        if ("2".equals(str(order, "sendType"))) {
            record(s, order, serverOrderId, "STORED", null);
            return s.ok(result(s, serverOrderId, null, APPROVED, "Stored"));
        }
        Sale sale = settle(s, order, serverOrderId, new HashMap<>());
        record(s, order, serverOrderId, sale.approved() ? "PROCESSED" : "DECLINED", sale);
        if (sale.approved()) {
            apply(s, sale.effects, 1);
        }
        return s.ok(batched ? null : sale.main());
    }

    private static JsonObject mainResult(JsonObject rec) {
        JsonArray results = arr(rec, "results");
        return results.isEmpty() ? new JsonObject() : results.get(results.size() - 1).getAsJsonObject();
    }

    // ---------------------------------------------------------------- open (split) orders (O3-O7)

    /** The open order, after voiding it if it expired; null when unknown. */
    private JsonObject openOrder(String orderId) {
        JsonObject oo = s.openOrders.get(orderId);
        if (oo != null && "OPEN".equals(str(oo, "status")) && System.currentTimeMillis() - lng(oo, "touchedAt") > OPEN_ORDER_EXPIRY_MS) {
            voidOpenOrder(s, oo);
        }
        return oo;
    }

    static void voidOpenOrder(StandInServer s, JsonObject oo) {
        if (oo != null && "OPEN".equals(str(oo, "status"))) {
            apply(s, oo.getAsJsonArray("_effects"), -1);
            oo.addProperty("status", "VOIDED");
        }
    }

    private StandInServer.Reply notOpen(String orderId) {
        return s.fail("NOT_FOUND", "Open order " + orderId + " not found or voided");
    }

    /** Charges one payment of a split sale (the order stays open until finalize). */
    private StandInServer.Reply open(StandInServer.Req r) throws Exception {
        String orderId = r.p(1);
        String chargeId = r.q("charge");
        JsonObject order = r.obj();
        String invalid = validate(s, order);
        if (invalid != null) {
            return s.reject(invalid);
        }
        JsonObject oo = openOrder(orderId);
        if (oo == null) {
            if (s.orders.containsKey(orderId)) {
                return s.fail("ERROR", "Order " + orderId + " is already closed");
            }
            oo = new JsonObject();
            oo.addProperty("orderId", orderId);
            oo.addProperty("serverOrderId", s.newId());
            oo.addProperty("status", "OPEN");
            oo.add("charges", new JsonObject());
            oo.add("voidedCharges", new JsonArray());
            oo.add("_effects", new JsonArray());
            s.openOrders.put(orderId, oo);
        } else if (!"OPEN".equals(str(oo, "status"))) {
            return notOpen(orderId);
        }
        oo.add("order", order);
        oo.addProperty("touchedAt", System.currentTimeMillis());
        JsonObject charges = oo.getAsJsonObject("charges");
        if (charges.has(chargeId)) {
            return s.ok(charges.get(chargeId));
        }
        JsonObject payment = find(arr(order, "payments"), "orderPaymentTabletGeneratedId", chargeId);
        if (payment == null) {
            return s.reject("Order " + orderId + " has no payment " + chargeId);
        }
        JsonObject single = order.deepCopy();
        JsonArray onlyThis = new JsonArray();
        onlyThis.add(payment);
        single.add("payments", onlyThis);
        single.add("items", new JsonArray());
        Sale sale = settle(s, single, lng(oo, "serverOrderId"), new HashMap<>());
        JsonObject result = sale.main();
        if (sale.approved()) {
            apply(s, sale.effects, 1);
            for (JsonElement fx : sale.effects) {
                fx.getAsJsonObject().addProperty("charge", chargeId);
                oo.getAsJsonArray("_effects").add(fx);
            }
            charges.add(chargeId, result);
        }
        return s.ok(result);
    }

    private StandInServer.Reply voidPayment(StandInServer.Req r) {
        JsonObject oo = openOrder(r.p(1));
        String chargeId = r.p(2);
        if (oo == null || !"OPEN".equals(str(oo, "status")) || !oo.getAsJsonObject("charges").has(chargeId)) {
            return notOpen(r.p(1));
        }
        JsonArray keep = new JsonArray();
        JsonArray reverse = new JsonArray();
        for (JsonElement fx : oo.getAsJsonArray("_effects")) {
            if (chargeId.equals(str(fx.getAsJsonObject(), "charge"))) {
                reverse.add(fx);
            } else {
                keep.add(fx);
            }
        }
        apply(s, reverse, -1);
        oo.add("_effects", keep);
        oo.getAsJsonObject("charges").remove(chargeId);
        oo.getAsJsonArray("voidedCharges").add(chargeId);
        JsonObject result = result(s, lng(oo, "serverOrderId"), null, APPROVED, "Payment voided");
        result.addProperty("tabletPaymentId", chargeId);
        return s.ok(result);
    }

    private StandInServer.Reply touch(StandInServer.Req r) {
        JsonObject oo = openOrder(r.p(1));
        if (oo == null || !"OPEN".equals(str(oo, "status"))) {
            return notOpen(r.p(1));
        }
        oo.addProperty("touchedAt", System.currentTimeMillis());
        return s.ok(result(s, lng(oo, "serverOrderId"), null, APPROVED, "Open order kept"));
    }

    private StandInServer.Reply payments(StandInServer.Req r) {
        JsonObject oo = openOrder(r.p(1));
        if (oo == null || !"OPEN".equals(str(oo, "status"))) {
            return notOpen(r.p(1));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : oo.getAsJsonObject("charges").entrySet()) {
            out.add(e.getValue());
        }
        return s.ok(out);
    }

    /** Closes the split sale: payments charged on open keep their result, the others (cash...) are charged now. */
    private StandInServer.Reply finalizeOrder(StandInServer.Req r) throws Exception {
        String orderId = r.p(1);
        JsonObject oo = openOrder(orderId);
        if (oo == null || !"OPEN".equals(str(oo, "status"))) {
            return notOpen(orderId);
        }
        JsonObject order = r.obj();
        JsonArray out = new JsonArray();
        if (s.finalizeRefused) {
            for (JsonElement p : arr(order, "payments")) {
                out.add(result(s, lng(oo, "serverOrderId"), p.getAsJsonObject(), ERROR, "Finalize refused by the server"));
            }
            return s.ok(out);
        }
        Map<String, JsonObject> charged = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : oo.getAsJsonObject("charges").entrySet()) {
            charged.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement voided : oo.getAsJsonArray("voidedCharges")) {
            JsonObject refused = result(s, lng(oo, "serverOrderId"), null, DECLINED, "Payment was voided");
            refused.add("tabletPaymentId", voided);
            charged.put(voided.getAsString(), refused);
        }
        Sale sale = settle(s, order, lng(oo, "serverOrderId"), charged);
        if (sale.approved()) {
            apply(s, sale.effects, 1);
            sale.effects.addAll(oo.getAsJsonArray("_effects"));
            oo.addProperty("status", "FINALIZED");
            record(s, order, lng(oo, "serverOrderId"), "PROCESSED", sale);
        }
        return s.ok(sale.results);
    }

    // ---------------------------------------------------------------- void, e-mail, token status (O8-O10)

    /** Voids a received order and gives back what it took from wristbands; an order never received is voided as is. */
    private StandInServer.Reply voidOrder(StandInServer.Req r) {
        JsonObject body = r.obj();
        String orderId = str(body, "orderId");
        if (blank(orderId)) {
            return s.reject("orderId is required");
        }
        JsonObject rec = s.orders.get(orderId);
        if (rec != null && !"VOIDED".equals(str(rec, "status"))) {
            if (!"DECLINED".equals(str(rec, "status"))) {
                apply(s, rec.getAsJsonArray("_effects"), -1);
            }
            rec.addProperty("status", "VOIDED");
        }
        JsonObject v = new JsonObject();
        v.addProperty("orderId", orderId);
        v.addProperty("method", r.method);
        v.add("batch", body.get("batch"));
        v.add("reason", body.get("reason"));
        v.addProperty("wasReceived", rec != null);
        v.add("order", body.get("order"));
        s.voids.add(v);
        return s.ok(result(s, rec == null ? 0 : lng(rec, "serverOrderId"), null, APPROVED, "Order voided"));
    }

    private StandInServer.Reply sendEmail(StandInServer.Req r) {
        String email = str(r.obj(), "email");
        if (blank(email) || !email.contains("@")) {
            return s.reject("A valid e-mail address is required");
        }
        if (!s.orders.containsKey(r.p(1))) {
            return s.fail("NOT_FOUND", "Order " + r.p(1) + " not found");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("orderId", r.p(1));
        mail.addProperty("email", email);
        s.emails.add(mail);
        return s.ok(new JsonPrimitive("Receipt sent to " + email));
    }

    /** The path names the server's order id (ProcessPaymentResponseContent.orderId), not the tablet's. */
    private StandInServer.Reply tokenStatus(StandInServer.Req r) {
        JsonObject rec = null;
        for (JsonObject o : s.orders.values()) {
            if (String.valueOf(lng(o, "serverOrderId")).equals(r.p(1))) {
                rec = o;
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("status", rec != null && "PROCESSED".equals(str(rec, "status")) ? "1" : "0");
        return s.ok(content);
    }
}
