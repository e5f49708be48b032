// Stands in for the maker's cashless server (port 8949) and the wristband list of the POS server:
// operator login, wristband search, registration, patron, funds loads and refunds, sponsor funds
// and item tokens, open-loop cards, logs. Balances and logs live on the wristbands of the state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Locale;

import static standin.StandInServer.Server.CASHLESS;
import static standin.StandInServer.Server.POS;
import static standin.StandInServer.arr;
import static standin.StandInServer.blank;
import static standin.StandInServer.bool;
import static standin.StandInServer.dec;
import static standin.StandInServer.find;
import static standin.StandInServer.lng;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

class CashlessRoutes {
    private static final String[] PATRON_FIELDS = {"email", "firstName", "lastName", "phone", "emergencyContactName", "emergencyContactPhone"};

    private final StandInServer s;

    CashlessRoutes(StandInServer s) {
        this.s = s;
        s.route(POS, "GET", "/api/v4/locationGroups/(\\d+)/wristband", this::wristbandList);
        s.route(CASHLESS, "POST", "/api/v2/users", this::login);
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/(\\d+)/uid/([^/]+)", this::byUid);
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/(\\d+)/wristbandLookup/([^/]+)", this::lookup);
        s.route(CASHLESS, "POST", "/api/v1/locationGroups/(\\d+)/wristbands", this::register);
        s.route(CASHLESS, "PUT", "/api/v1/locationGroups/(\\d+)/wristbands/(\\d+)", this::update);
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/(\\d+)/wristbands/(\\d+)", r -> tagReply(tagIn(r.pl(1), r.pl(2))));
        s.route(CASHLESS, "GET", "/api/v1/locationGroups/(\\d+)/wristbands/(\\d+)/logs", this::tagLogs);
        s.route(CASHLESS, "PUT", "/api/v1/locationGroups/(\\d+)/wristbands/(\\d+)/openLoop/(\\d+)", this::openLoopStatus);
        s.route(CASHLESS, "POST", "/api/v1/locationGroups/(\\d+)/wristbandAndSponsorLoadedFunds", this::loadSponsorFunds);
        s.route(CASHLESS, "POST", "/api/v1/locationGroups/(\\d+)/wristbandAndSponsorItemTokens", this::loadItemTokens);
    }

    // ---------------------------------------------------------------- wristband state

    static JsonObject tagById(StandInServer s, long id) {
        return id > 0 ? find(s.list("cashlessTags"), "id", id) : null;
    }

    private JsonObject tagIn(long locationGroupId, long id) {
        JsonObject tag = tagById(s, id);
        return tag != null && lng(tag, "locationGroupId") == locationGroupId ? tag : null;
    }

    private JsonObject tagByUid(long locationGroupId, String uid) {
        for (JsonElement e : s.list("cashlessTags")) {
            JsonObject tag = e.getAsJsonObject();
            if (lng(tag, "locationGroupId") == locationGroupId && uid.equalsIgnoreCase(str(tag, "uid"))) {
                return tag;
            }
        }
        return null;
    }

    /** Declined, de-registered and disabled wristbands cannot pay. */
    static boolean usable(JsonObject tag) {
        return tag != null && !"2".equals(str(tag, "status")) && !"3".equals(str(tag, "status")) && !"4".equals(str(tag, "status"));
    }

    private static void touch(JsonObject tag) {
        long now = System.currentTimeMillis();
        tag.addProperty("updatedAt", now);
        tag.addProperty("_changed", now);
    }

    private static JsonObject log(StandInServer s, JsonObject tag, String list, String action, JsonObject ctx) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", s.newId());
        entry.addProperty("processedTimestamp", System.currentTimeMillis());
        entry.addProperty("action", action);
        for (String key : new String[]{"menuName", "tabletGeneratedId", "username", "reference", "reason", "orderItemName"}) {
            entry.addProperty(key, str(ctx, key));
        }
        entry.addProperty("occurrenceTimestamp", lng(ctx, "occurrenceTimestamp"));
        if (!tag.has(list)) {
            tag.add(list, new JsonArray());
        }
        tag.getAsJsonArray(list).add(entry);
        return entry;
    }

    /** Patron funds: action 1 spend, 2 void, 3 loaded by the app, 4 refunded by the app. */
    static void changeFunds(StandInServer s, JsonObject tag, BigDecimal delta, String action, JsonObject ctx) {
        JsonObject funds = obj(tag, "patronLoadedFunds");
        funds.addProperty("balance", dec(funds, "balance").add(delta));
        if (action.equals("3")) {
            funds.addProperty("amountLoaded", dec(funds, "amountLoaded").add(delta));
        } else if (action.equals("1") || action.equals("2")) {
            funds.addProperty("amountSpent", dec(funds, "amountSpent").subtract(delta));
        }
        log(s, tag, "_plfLogs", action, ctx).addProperty("amount", delta.abs());
        touch(tag);
    }

    /** Sponsor funds: action 1 spend, 2 void, 5 loaded by the cashless app. */
    static void changeSponsorFunds(StandInServer s, JsonObject tag, long entryId, BigDecimal delta, String action, JsonObject ctx) {
        JsonObject funds = find(arr(tag, "sponsorLoadedFunds"), "id", entryId);
        funds.addProperty("balance", dec(funds, "balance").add(delta));
        funds.addProperty("updatedAt", System.currentTimeMillis());
        JsonObject promotion = find(arr(group(s, tag), "sponsorLoadedFundsPromotions"), "id", lng(funds, "sponsorId"));
        JsonObject entry = log(s, tag, "_slfLogs", action, ctx);
        entry.addProperty("amount", delta.abs());
        entry.addProperty("promotionName", str(promotion, "name"));
        touch(tag);
    }

    /** Item tokens: action 2 spend, 3 void, 5 loaded by the cashless app. */
    static void changeTokens(StandInServer s, JsonObject tag, long entryId, int delta, String action, JsonObject ctx) {
        JsonObject tokens = find(arr(tag, "itemTokens"), "id", entryId);
        tokens.addProperty("quantity", lng(tokens, "quantity") + delta);
        tokens.addProperty("updatedAt", System.currentTimeMillis());
        JsonObject promotion = find(arr(group(s, tag), "sponsorItemTokenPromotions"), "id", lng(tokens, "promotionId"));
        JsonObject entry = log(s, tag, "_itLogs", action, ctx);
        entry.addProperty("quantity", Math.abs(delta));
        entry.addProperty("promotionId", lng(tokens, "promotionId"));
        entry.addProperty("promotionName", str(promotion, "name"));
        touch(tag);
    }

    private static JsonObject group(StandInServer s, JsonObject tag) {
        return find(s.list("locationGroups"), "id", lng(tag, "locationGroupId"));
    }

    // ---------------------------------------------------------------- the two wire shapes

    private JsonObject common(JsonObject tag) throws Exception {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "uid", "locationGroupId", "status", "humanReadableNumber", "patron"}) {
            out.add(key, tag.get(key));
        }
        out.addProperty("pin", blank(str(tag, "pin")) ? null : s.encrypt(str(tag, "pin")));
        return out;
    }

    /** The POS list shape (models.cashless.CashlessTag). */
    private JsonObject posTag(JsonObject tag) throws Exception {
        JsonObject out = common(tag);
        long id = lng(tag, "id");
        JsonObject openLoop = obj(tag, "openLoop");
        if (openLoop != null) {
            JsonObject ol = copy(openLoop, "id", "status", "patronPaymentProfileId", "creditCardType", "firstSix");
            ol.addProperty("cashlessTagId", id);
            out.add("openLoop", ol);
        }
        JsonObject closed = new JsonObject();
        JsonObject funds = obj(tag, "patronLoadedFunds");
        if (funds != null) {
            JsonObject plf = copy(funds, "id", "balance");
            plf.addProperty("cashlessTagId", id);
            closed.add("patronLoadedFunds", plf);
        }
        String email = str(obj(tag, "patron"), "email");
        JsonArray sponsor = new JsonArray();
        for (JsonElement e : arr(tag, "sponsorLoadedFunds")) {
            JsonObject f = copy(e.getAsJsonObject(), "id", "sponsorId", "originalAmount", "balance");
            f.addProperty("cashlessTagId", id);
            f.addProperty("email", email);
            sponsor.add(f);
        }
        closed.add("sponsorLoadedFunds", sponsor);
        JsonArray tokens = new JsonArray();
        for (JsonElement e : arr(tag, "itemTokens")) {
            JsonObject t = copy(e.getAsJsonObject(), "id", "promotionId", "quantity");
            t.addProperty("cashlessTagId", id);
            t.addProperty("email", email);
            tokens.add(t);
        }
        closed.add("itemTokens", tokens);
        out.add("closedLoop", closed);
        return out;
    }

    /** The cashless-app shape (models.cashlessapp.CashlessTag). */
    private JsonObject appTag(JsonObject tag) throws Exception {
        JsonObject out = common(tag);
        long id = lng(tag, "id");
        out.add("updatedAt", tag.get("updatedAt"));
        JsonObject openLoop = obj(tag, "openLoop");
        if (openLoop != null) {
            JsonObject ol = copy(openLoop, "id", "status", "creditCardType", "lastUpdated");
            ol.addProperty("cashlessTagId", id);
            out.add("openLoop", ol);
        }
        JsonObject closed = new JsonObject();
        JsonObject funds = obj(tag, "patronLoadedFunds");
        if (funds != null) {
            JsonObject plf = copy(funds, "id", "balance", "amountLoaded", "amountSpent", "autoDraftEnabled");
            plf.addProperty("cashlessTagId", id);
            closed.add("patronLoadedFunds", plf);
        }
        JsonArray sponsor = new JsonArray();
        for (JsonElement e : arr(tag, "sponsorLoadedFunds")) {
            JsonObject f = copy(e.getAsJsonObject(), "id", "sponsorId", "updatedAt");
            f.addProperty("cashlessTagId", id);
            f.add("currentBalance", e.getAsJsonObject().get("balance"));
            sponsor.add(f);
        }
        closed.add("sponsorLoadedFunds", sponsor);
        JsonArray tokens = new JsonArray();
        for (JsonElement e : arr(tag, "itemTokens")) {
            JsonObject t = copy(e.getAsJsonObject(), "id", "promotionId", "updatedAt");
            t.addProperty("cashlessTagId", id);
            t.add("currentQuantity", e.getAsJsonObject().get("quantity"));
            tokens.add(t);
        }
        closed.add("itemTokens", tokens);
        out.add("closedLoop", closed);
        return out;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, from.get(key));
        }
        return out;
    }

    private StandInServer.Reply tagReply(JsonObject tag) throws Exception {
        return tag == null ? s.fail("NOT_FOUND", "Wristband not found") : s.ok(appTag(tag));
    }

    // ---------------------------------------------------------------- POS wristband list

    private StandInServer.Reply wristbandList(StandInServer.Req r) throws Exception {
        long since = r.ql("lastUpdate");
        JsonArray changed = new JsonArray();
        for (JsonElement e : s.list("cashlessTags")) {
            JsonObject tag = e.getAsJsonObject();
            if (lng(tag, "locationGroupId") == r.pl(1) && lng(tag, "_changed") >= since) {
                changed.add(posTag(tag));
            }
        }
        JsonObject content = new JsonObject();
        content.add("cashlessTagList", PosRoutes.page(changed, (int) r.ql("page"), (int) r.ql("offset")));
        content.addProperty("lastUpdate", String.valueOf(System.currentTimeMillis()));
        return s.ok(content);
    }

    // ---------------------------------------------------------------- operator login (C2)

    /** X-Auth-Username / X-Auth-Password (headers and body) are Keyczar ciphertexts, as in the company login. */
    private StandInServer.Reply login(StandInServer.Req r) {
        String username;
        String password;
        try {
            username = s.decrypt(param(r, "X-Auth-Username"));
            password = s.decrypt(param(r, "X-Auth-Password"));
        } catch (Exception e) {
            return s.fail("ERROR", "Invalid credentials");
        }
        JsonObject user = find(s.list("cashlessUsers"), "_username", username);
        if (user == null || !password.equals(str(user, "_password"))) {
            return s.fail("ERROR", "Invalid username or password");
        }
        JsonArray groups = new JsonArray();
        for (JsonElement g : s.list("locationGroups")) {
            if (lng(g.getAsJsonObject(), "_companyId") == lng(user, "_companyId") && bool(g.getAsJsonObject(), "active")) {
                groups.add(copy(g.getAsJsonObject(), "id", "name", "type", "reverseUIDEnabled",
                        "sponsorLoadedFundsPromotions", "sponsorItemTokenPromotions"));
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("userId", lng(user, "id"));
        String tabletId = param(r, "X-Auth-Tablet");
        content.addProperty("tabletId", blank(tabletId) ? 0 : Long.parseLong(tabletId));
        content.add("locationGroups", groups);
        return s.ok(content);
    }

    private static String param(StandInServer.Req r, String name) {
        String v = r.headers.getFirst(name);
        if (v == null) {
            v = str(r.obj(), name);
        }
        return v != null ? v : r.q(name);
    }

    /** Log context of an operator action: the operator's name and the request id. */
    private JsonObject operatorContext(StandInServer.Req r, String requestId, String reference, String reason) {
        JsonObject ctx = new JsonObject();
        ctx.addProperty("username", str(find(s.list("cashlessUsers"), "id", r.ql("userId")), "_username"));
        ctx.addProperty("tabletGeneratedId", requestId);
        ctx.addProperty("reference", reference);
        ctx.addProperty("reason", reason);
        ctx.addProperty("occurrenceTimestamp", System.currentTimeMillis());
        return ctx;
    }

    // ---------------------------------------------------------------- search (C3, C4)

    private StandInServer.Reply byUid(StandInServer.Req r) throws Exception {
        JsonObject tag = tagByUid(r.pl(1), r.p(2));
        return tag == null ? s.fail("NOT_FOUND", "UID " + r.p(2) + " not found") : s.ok(appTag(tag));
    }

    /** Wristbands whose UID, number, patron name or e-mail, or card last four contain the text. */
    private StandInServer.Reply lookup(StandInServer.Req r) {
        String text = r.p(2).toLowerCase(Locale.US);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("cashlessTags")) {
            JsonObject tag = e.getAsJsonObject();
            JsonObject patron = obj(tag, "patron");
            JsonObject openLoop = obj(tag, "openLoop");
            JsonObject summary = new JsonObject();
            summary.addProperty("uid", str(tag, "uid"));
            summary.addProperty("humanReadableNumber", str(tag, "humanReadableNumber"));
            summary.addProperty("email", str(patron, "email"));
            summary.addProperty("patronFirstName", str(patron, "firstName"));
            summary.addProperty("patronLastName", str(patron, "lastName"));
            summary.addProperty("ccFirstName", str(openLoop, "_ccFirstName"));
            summary.addProperty("ccLastName", str(openLoop, "_ccLastName"));
            summary.addProperty("ccLastFour", str(openLoop, "lastFour"));
            boolean hit = false;
            for (java.util.Map.Entry<String, JsonElement> field : summary.entrySet()) {
                hit |= !field.getValue().isJsonNull() && field.getValue().getAsString().toLowerCase(Locale.US).contains(text);
            }
            if (lng(tag, "locationGroupId") == r.pl(1) && hit) {
                out.add(summary);
            }
        }
        return s.ok(out);
    }

    // ---------------------------------------------------------------- registration (C5, C6, C11)

    private StandInServer.Reply register(StandInServer.Req r) throws Exception {
        JsonObject reg = r.obj();
        String uid = str(obj(reg, "wristband"), "uid");
        if (blank(uid)) {
            return s.reject("A wristband UID is required");
        }
        if (tagByUid(r.pl(1), uid) != null) {
            return s.fail("ERROR", "Wristband " + uid + " is already registered");
        }
        if (find(s.list("locationGroups"), "id", r.pl(1)) == null) {
            return s.fail("NOT_FOUND", "Location group " + r.p(1) + " not found");
        }
        JsonObject tag = newTag(r.pl(1), uid);
        String error = applyRegistration(r, tag, reg);
        if (error != null) {
            return s.fail("ERROR", error);
        }
        s.list("cashlessTags").add(tag);
        return s.ok(appTag(tag));
    }

    private JsonObject newTag(long locationGroupId, String uid) {
        long id = s.newId();
        JsonObject tag = new JsonObject();
        tag.addProperty("id", id);
        tag.addProperty("uid", uid.toUpperCase(Locale.US));
        tag.addProperty("locationGroupId", locationGroupId);
        tag.addProperty("status", "1");
        tag.addProperty("humanReadableNumber", String.valueOf(200000 + id % 100000));
        tag.add("sponsorLoadedFunds", new JsonArray());
        tag.add("itemTokens", new JsonArray());
        touch(tag);
        return tag;
    }

    private StandInServer.Reply update(StandInServer.Req r) throws Exception {
        JsonObject tag = tagIn(r.pl(1), r.pl(2));
        if (tag == null) {
            return s.fail("NOT_FOUND", "Wristband " + r.p(2) + " not found");
        }
        String error = applyRegistration(r, tag, r.obj());
        return error != null ? s.fail("ERROR", error) : s.ok(appTag(tag));
    }

    /** Applies a Registration (wristband PIN/status, patron, funds load or refund, open-loop card); an error changes nothing. */
    private String applyRegistration(StandInServer.Req r, JsonObject tag, JsonObject reg) throws Exception {
        JsonObject load = obj(reg, "patronLoadedFunds");
        JsonObject funds = obj(tag, "patronLoadedFunds");
        BigDecimal amount = dec(load, "amount");
        boolean repeated = load != null && arr(tag, "_requestIds").contains(load.get("requestId"));
        if (load != null && !repeated) {
            if (amount.signum() <= 0) {
                return "The amount must be greater than zero";
            } else if (bool(load, "refund") && (funds == null || dec(funds, "balance").compareTo(amount) < 0)) {
                return "The refund is more than the balance";
            }
        }
        JsonObject card = obj(reg, "openLoopRegistration");
        String firstSix = null;
        String lastFour = null;
        if (card != null) {
            JsonObject info = obj(card, "creditCardInfo");
            String pan = str(obj(card, "emvSwipeData"), "maskedPAN");
            firstSix = info != null ? str(info, "firstSix") : pan != null && pan.length() > 10 ? pan.substring(0, 6) : null;
            lastFour = info != null ? str(info, "lastFour") : pan != null && pan.length() > 10 ? pan.substring(pan.length() - 4) : null;
            if (blank(firstSix) || blank(lastFour)) {
                return "No card data";
            } else if (OrderRoutes.declinedCard(s, firstSix, lastFour)) {
                return "Card declined";
            } else if (blank(str(card, "cvv")) || !s.decrypt(str(card, "cvv")).matches("\\d{3,4}")) {
                return "Invalid CVV";
            }
        }

        JsonObject wristband = obj(reg, "wristband");
        if (!blank(str(wristband, "pin"))) { // a status-only save sends an empty PIN
            String pin = str(wristband, "pin");
            tag.addProperty("pin", pin.matches("\\d{4}") ? pin : s.decrypt(pin));
        }
        if (str(wristband, "status") != null) {
            tag.addProperty("status", str(wristband, "status"));
        } else if ("0".equals(str(tag, "status"))) {
            tag.addProperty("status", "1"); // an available wristband is in use once registered
        }
        JsonObject patron = obj(reg, "patron");
        if (patron != null) {
            JsonObject stored = obj(tag, "patron");
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("id", s.newId());
                tag.add("patron", stored);
            }
            for (String key : PATRON_FIELDS) {
                if (str(patron, key) != null) {
                    stored.addProperty(key, str(patron, key));
                }
            }
            if (str(patron, "foodAllergies") != null) {
                stored.addProperty("allergies", str(patron, "foodAllergies"));
            }
            stored.addProperty("lastUpdated", System.currentTimeMillis());
        }
        if (load != null && !repeated) {
            if (funds == null) {
                funds = new JsonObject();
                funds.addProperty("id", s.newId());
                funds.addProperty("balance", BigDecimal.ZERO);
                funds.addProperty("amountLoaded", BigDecimal.ZERO);
                funds.addProperty("amountSpent", BigDecimal.ZERO);
                funds.addProperty("autoDraftEnabled", false);
                tag.add("patronLoadedFunds", funds);
            }
            JsonObject ctx = operatorContext(r, str(load, "requestId"), str(load, "reference"), null);
            boolean refund = bool(load, "refund");
            changeFunds(s, tag, refund ? amount.negate() : amount, refund ? "4" : "3", ctx);
            if (!tag.has("_requestIds")) {
                tag.add("_requestIds", new JsonArray());
            }
            tag.getAsJsonArray("_requestIds").add(load.get("requestId"));
        }
        if (card != null) {
            JsonObject info = obj(card, "creditCardInfo");
            JsonObject openLoop = new JsonObject();
            openLoop.addProperty("id", s.newId());
            openLoop.addProperty("status", "1");
            String type = info != null ? str(info, "type") : str(obj(card, "emvSwipeData"), "type");
            openLoop.addProperty("creditCardType", type != null ? type : "4");
            openLoop.addProperty("firstSix", firstSix);
            openLoop.addProperty("lastFour", lastFour);
            openLoop.addProperty("patronPaymentProfileId", s.newId());
            openLoop.addProperty("lastUpdated", System.currentTimeMillis());
            openLoop.addProperty("_ccFirstName", str(info, "firstName"));
            openLoop.addProperty("_ccLastName", str(info, "lastName"));
            openLoop.addProperty("_billingZipCode", str(card, "billingZipCode"));
            tag.add("openLoop", openLoop);
        }
        touch(tag);
        return null;
    }

    private StandInServer.Reply openLoopStatus(StandInServer.Req r) throws Exception {
        JsonObject tag = tagIn(r.pl(1), r.pl(2));
        JsonObject openLoop = obj(tag, "openLoop");
        if (openLoop == null || lng(openLoop, "id") != r.pl(3)) {
            return s.fail("NOT_FOUND", "Open loop " + r.p(3) + " not found");
        }
        openLoop.addProperty("status", r.q("newStatus"));
        openLoop.addProperty("lastUpdated", System.currentTimeMillis());
        touch(tag);
        return s.ok(appTag(tag));
    }

    // ---------------------------------------------------------------- sponsor loads (C7, C8) and logs (C10)

    /** A sponsor promotion of the group that is active; null when missing or inactive. */
    private JsonObject activePromotion(long locationGroupId, String list, long promotionId) {
        JsonObject promotion = find(arr(find(s.list("locationGroups"), "id", locationGroupId), list), "id", promotionId);
        return promotion != null && "1".equals(str(promotion, "status")) ? promotion : null;
    }

    /** The wristband with the body's UID, created when the UID is new. */
    private JsonObject wristbandFor(long locationGroupId, JsonObject body) {
        String uid = str(obj(body, "wristband"), "uid");
        JsonObject tag = tagByUid(locationGroupId, uid);
        if (tag == null) {
            tag = newTag(locationGroupId, uid);
            s.list("cashlessTags").add(tag);
        }
        return tag;
    }

    private StandInServer.Reply loadSponsorFunds(StandInServer.Req r) throws Exception {
        JsonObject body = r.obj();
        JsonObject promotion = activePromotion(r.pl(1), "sponsorLoadedFundsPromotions", lng(body, "promotionId"));
        if (promotion == null) {
            return s.fail("ERROR", "Promotion " + lng(body, "promotionId") + " is not active");
        } else if (blank(str(obj(body, "wristband"), "uid"))) {
            return s.reject("A wristband UID is required");
        }
        BigDecimal amount = body.has("amount") && !body.get("amount").isJsonNull() ? dec(body, "amount") : dec(promotion, "amount");
        JsonObject tag = wristbandFor(r.pl(1), body);
        JsonObject funds = find(arr(tag, "sponsorLoadedFunds"), "sponsorId", lng(promotion, "id"));
        if (funds == null) {
            funds = new JsonObject();
            funds.addProperty("id", s.newId());
            funds.addProperty("sponsorId", lng(promotion, "id"));
            funds.addProperty("originalAmount", BigDecimal.ZERO);
            funds.addProperty("balance", BigDecimal.ZERO);
            tag.getAsJsonArray("sponsorLoadedFunds").add(funds);
        }
        funds.addProperty("originalAmount", dec(funds, "originalAmount").add(amount));
        changeSponsorFunds(s, tag, lng(funds, "id"), amount, "5", operatorContext(r, null, null, str(body, "reason")));
        return s.ok(appTag(tag));
    }

    private StandInServer.Reply loadItemTokens(StandInServer.Req r) throws Exception {
        JsonObject body = r.obj();
        JsonObject promotion = activePromotion(r.pl(1), "sponsorItemTokenPromotions", lng(body, "promotionId"));
        if (promotion == null) {
            return s.fail("ERROR", "Promotion " + lng(body, "promotionId") + " is not active");
        } else if (blank(str(obj(body, "wristband"), "uid"))) {
            return s.reject("A wristband UID is required");
        }
        long quantity = lng(body, "quantity") > 0 ? lng(body, "quantity") : lng(promotion, "quantity");
        JsonObject tag = wristbandFor(r.pl(1), body);
        JsonObject tokens = find(arr(tag, "itemTokens"), "promotionId", lng(promotion, "id"));
        if (tokens == null) {
            tokens = new JsonObject();
            tokens.addProperty("id", s.newId());
            tokens.addProperty("promotionId", lng(promotion, "id"));
            tokens.addProperty("quantity", 0);
            tag.getAsJsonArray("itemTokens").add(tokens);
        }
        changeTokens(s, tag, lng(tokens, "id"), (int) quantity, "5", operatorContext(r, null, null, str(body, "reason")));
        return s.ok(appTag(tag));
    }

    private StandInServer.Reply tagLogs(StandInServer.Req r) {
        JsonObject tag = tagIn(r.pl(1), r.pl(2));
        if (tag == null) {
            return s.fail("NOT_FOUND", "Wristband " + r.p(2) + " not found");
        }
        JsonObject content = new JsonObject();
        content.add("patronLoadedFundsLogs", arr(tag, "_plfLogs"));
        content.add("sponsorLoadedFundsLogs", arr(tag, "_slfLogs"));
        content.add("itemTokenLogs", arr(tag, "_itLogs"));
        return s.ok(content);
    }
}
