// Stands in for the maker's POS services server (port 8947): tablets, company login and sync,
// menus, stations, app status, status reports and logs, card and wristband lists, help requests,
// plus the help webhook and the support document.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;

import static standin.StandInServer.Server.POS;
import static standin.StandInServer.arr;
import static standin.StandInServer.blank;
import static standin.StandInServer.bool;
import static standin.StandInServer.contains;
import static standin.StandInServer.find;
import static standin.StandInServer.lng;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

class PosRoutes {
    private final StandInServer s;

    PosRoutes(StandInServer s) {
        this.s = s;
        s.route(POS, "GET", "/api/v1/tablets", this::findTablet);
        s.route(POS, "PATCH", "/api/v2/tablets/(\\d+)", this::updateTablet);
        s.route(POS, "GET", "/api/v1/network/ssids", this::ssids);
        s.route(POS, "GET", "/api/v3/companies", this::login);
        s.route(POS, "GET", "/api/v2/companies/(\\d+)", r -> company(r.pl(1)));
        s.route(POS, "GET", "/api/v2/companies/(\\d+)/users", this::users);
        s.route(POS, "POST", "/api/v2/companies/(\\d+)/users", this::createUser);
        s.route(POS, "GET", "/api/v5/companies/(\\d+)/menus", this::menus);
        s.route(POS, "GET", "/api/v5/companies/(\\d+)/menus/(\\d+)", this::syncMenu);
        s.route(POS, "GET", "/api/v2/companies/(\\d+)/locations", this::locations);
        s.route(POS, "GET", "/api/v5/exo/stations", this::stations);
        s.route(POS, "PUT", "/api/v5/companies/(\\d+)/stations", this::associateStation);
        s.route(POS, "POST", "/api/v2/exo/reset", this::resetStations);
        s.route(POS, "GET", "/api/v1/checkStatus", r -> s.ok(null));
        s.route(POS, "POST", "/api/v2/tablets/(\\d+)/statusReport", this::statusReport);
        s.route(POS, "POST", "/api/v2/logs", this::uploadLogs);
        s.route(POS, "GET", "/api/v2/locationGroups/(\\d+)/creditCard", this::creditCards);
        s.route(POS, "POST", "/api/v5/endUserHelp", this::help);
        s.openRoute(POS, "POST", "/help-webhook", this::webhook);
        s.openRoute(POS, "GET", "/support-doc.md", r -> new StandInServer.Reply(200, "text/markdown; charset=utf-8",
                Files.readString(s.root.resolve("stubs/server/standin/support-doc.md"))));
    }

    // ---------------------------------------------------------------- tablets

    /** By asset id (manual entry), else by Android ID (API 30+), else by Wi-Fi MAC; unknown devices are registered. */
    private StandInServer.Reply findTablet(StandInServer.Req r) {
        String assetId = r.q("assetId");
        String androidId = r.q("androidId");
        String mac = r.q("macAddress");
        boolean macUsable = !blank(mac) && !mac.equals("Permission not granted");
        JsonArray tablets = s.list("tablets");
        JsonObject tablet;
        if (!blank(assetId)) {
            tablet = find(tablets, "assetId", assetId);
            if (tablet == null) {
                return s.fail("NOT_FOUND", "Asset id " + assetId + " is not registered");
            }
        } else if (!blank(androidId)) {
            tablet = find(tablets, "_androidId", androidId);
        } else if (macUsable) {
            tablet = find(tablets, "_macAddress", mac);
        } else {
            return s.fail("ERROR", "No Android ID, MAC address or asset id given");
        }
        if (tablet == null) {
            long id = s.newId();
            tablet = new JsonObject();
            tablet.addProperty("id", id);
            tablet.addProperty("assetId", String.format("WSC22%06d", id % 1000000));
            tablets.add(tablet);
        }
        // The device asking is now bound to this tablet record.
        if (!blank(androidId)) {
            tablet.addProperty("_androidId", androidId);
        }
        if (macUsable) {
            tablet.addProperty("_macAddress", mac);
        }
        return s.ok(tabletWire(tablet));
    }

    private JsonObject tabletWire(JsonObject tablet) {
        JsonObject out = tablet.deepCopy();
        out.addProperty("tabletId", lng(tablet, "id"));
        return out;
    }

    private StandInServer.Reply updateTablet(StandInServer.Req r) {
        JsonObject tablet = find(s.list("tablets"), "id", r.pl(1));
        if (tablet == null) {
            return s.fail("NOT_FOUND", "Tablet " + r.p(1) + " not found");
        }
        tablet.add("_firebaseToken", r.obj().get("firebaseToken"));
        return s.ok(tabletWire(tablet));
    }

    private StandInServer.Reply ssids(StandInServer.Req r) {
        if (find(s.list("tablets"), "id", r.ql("tabletId")) == null) {
            return s.fail("NOT_FOUND", "Tablet " + r.q("tabletId") + " not found");
        }
        return s.ok(s.list("savedNetworks"));
    }

    // ---------------------------------------------------------------- company, users, menus, locations

    /** Company login: X-Auth-Username / X-Auth-Password are Keyczar ciphertexts of the credentials. */
    private StandInServer.Reply login(StandInServer.Req r) {
        String username;
        String password;
        try {
            username = s.decrypt(r.headers.getFirst("X-Auth-Username"));
            password = s.decrypt(r.headers.getFirst("X-Auth-Password"));
        } catch (Exception e) {
            return s.fail("ERROR", "Invalid credentials");
        }
        for (JsonElement e : s.list("companies")) {
            JsonObject company = e.getAsJsonObject();
            if (username.equals(str(company, "_username")) && password.equals(str(company, "_password"))) {
                return company(lng(company, "id"));
            }
        }
        return s.fail("ERROR", "Invalid username or password");
    }

    private StandInServer.Reply company(long companyId) {
        JsonObject company = find(s.list("companies"), "id", companyId);
        if (company == null) {
            return s.fail("NOT_FOUND", "Company " + companyId + " not found");
        }
        JsonObject out = company.deepCopy();
        JsonArray groups = new JsonArray();
        for (JsonElement g : s.list("locationGroups")) {
            if (lng(g.getAsJsonObject(), "_companyId") == companyId) {
                groups.add(g);
            }
        }
        out.add("locationGroups", groups);
        return s.ok(out);
    }

    private JsonArray locationsOf(long companyId, long locationGroupId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("locations")) {
            JsonObject loc = e.getAsJsonObject();
            if (lng(loc, "_companyId") == companyId && lng(loc, "_locationGroupId") == locationGroupId) {
                out.add(loc);
            }
        }
        return out;
    }

    private static boolean linked(JsonObject user, JsonArray locations) {
        for (JsonElement loc : locations) {
            if (contains(arr(user, "_locationIds"), lng(loc.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Clerks of the group's locations changed since lastUpdate, and clerks deleted since then. */
    private StandInServer.Reply users(StandInServer.Req r) {
        long companyId = r.pl(1);
        long since = r.ql("lastUpdate");
        JsonArray locations = locationsOf(companyId, r.ql("locationGroupId"));
        JsonArray users = new JsonArray();
        for (JsonElement e : s.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (lng(user, "_companyId") == companyId && lng(user, "_changed") >= since && linked(user, locations)) {
                users.add(user);
            }
        }
        JsonArray deleted = new JsonArray();
        for (JsonElement e : s.list("deletedUsers")) {
            if (lng(e.getAsJsonObject(), "_changed") >= since && linked(e.getAsJsonObject(), locations)) {
                deleted.add(lng(e.getAsJsonObject(), "id"));
            }
        }
        JsonObject content = new JsonObject();
        content.add("users", users);
        content.add("deletedUsers", deleted);
        content.addProperty("lastUpdate", String.valueOf(System.currentTimeMillis()));
        return s.ok(content);
    }

    /** A clerk created on the tablet: linked to the locations named in the body, else to every location of its group. */
    private StandInServer.Reply createUser(StandInServer.Req r) {
        long companyId = r.pl(1);
        JsonObject body = r.obj();
        String username = str(body, "username");
        if (blank(username) || blank(str(body, "password"))) {
            return s.reject("Username and password are required");
        }
        if (find(s.list("companies"), "id", companyId) == null) {
            return s.fail("NOT_FOUND", "Company " + companyId + " not found");
        }
        for (JsonElement e : s.list("users")) {
            if (lng(e.getAsJsonObject(), "_companyId") == companyId && username.equalsIgnoreCase(str(e.getAsJsonObject(), "username"))) {
                return s.fail("ERROR", "Username " + username + " already exists");
            }
        }
        JsonArray locationIds = new JsonArray();
        for (JsonElement loc : arr(body, "locations")) {
            locationIds.add(loc.isJsonObject() ? lng(loc.getAsJsonObject(), "id") : loc.getAsLong());
        }
        boolean named = !locationIds.isEmpty();
        for (JsonElement e : s.list("locations")) {
            JsonObject loc = e.getAsJsonObject();
            boolean allowed = bool(find(s.list("locationGroups"), "id", lng(loc, "_locationGroupId")), "userCreationFromTabletEnabled");
            if (named && contains(locationIds, lng(loc, "id")) && !allowed) {
                return s.fail("ERROR", "User creation from the tablet is disabled at " + str(loc, "name"));
            } else if (!named && lng(loc, "_companyId") == companyId && allowed) {
                locationIds.add(lng(loc, "id")); // unnamed: every location whose group allows it
            }
        }
        if (locationIds.isEmpty()) {
            return s.fail("ERROR", "User creation from the tablet is disabled");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", s.newId());
        user.addProperty("username", username);
        user.addProperty("password", str(body, "password"));
        user.addProperty("_companyId", companyId);
        user.add("_locationIds", locationIds);
        user.addProperty("_changed", System.currentTimeMillis());
        s.list("users").add(user);
        return s.ok(user);
    }

    private JsonArray optionsFor(long menuId, JsonArray locations) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("menuLocationOptions")) {
            JsonObject mlo = e.getAsJsonObject();
            if ((menuId == 0 || lng(mlo, "menuId") == menuId) && find(locations, "id", lng(mlo, "locationId")) != null) {
                out.add(mlo);
            }
        }
        return out;
    }

    private StandInServer.Reply menus(StandInServer.Req r) {
        JsonArray locations = locationsOf(r.pl(1), r.ql("locationGroupId"));
        JsonArray menus = new JsonArray();
        JsonArray archived = new JsonArray();
        for (JsonElement e : s.list("menus")) {
            JsonObject menu = e.getAsJsonObject();
            boolean used = false;
            for (JsonElement loc : locations) {
                used |= contains(arr(loc.getAsJsonObject(), "menus"), lng(menu, "id"));
            }
            if (used && bool(menu, "archived")) {
                archived.add(lng(menu, "id"));
            } else if (used) {
                menus.add(menu);
            }
        }
        JsonArray options = new JsonArray();
        for (JsonElement o : optionsFor(0, locations)) {
            if (find(menus, "id", lng(o.getAsJsonObject(), "menuId")) != null) {
                options.add(o);
            }
        }
        JsonObject content = new JsonObject();
        content.add("menus", menus);
        content.add("menuLocationOptions", options);
        content.add("archivedMenus", archived);
        return s.ok(content);
    }

    /** The menu plus whether the clerk and the location may still use it. */
    private StandInServer.Reply syncMenu(StandInServer.Req r) {
        long companyId = r.pl(1);
        long menuId = r.pl(2);
        long groupId = r.ql("locationGroupId");
        long locationId = r.ql("locationId");
        JsonObject menu = find(s.list("menus"), "id", menuId);
        JsonObject group = find(s.list("locationGroups"), "id", groupId);
        if (menu == null || bool(menu, "archived") || group == null) {
            return s.fail("NOT_FOUND", "Menu " + menuId + " not found");
        }
        JsonArray locations = locationsOf(companyId, groupId);
        JsonObject location = find(locations, "id", locationId);
        JsonObject user = find(s.list("users"), "id", r.ql("userId"));
        JsonObject content = new JsonObject();
        content.addProperty("validLocation", location != null && contains(arr(location, "menus"), menuId));
        content.addProperty("validUser", user != null && lng(user, "_companyId") == companyId
                && contains(arr(user, "_locationIds"), locationId));
        content.add("locationGroup", group);
        JsonArray one = new JsonArray();
        if (location != null) {
            one.add(location);
        }
        content.add("menuLocationOptions", optionsFor(menuId, one));
        content.add("menu", menu);
        return s.ok(content);
    }

    private StandInServer.Reply locations(StandInServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : locationsOf(r.pl(1), r.ql("locationGroupId"))) {
            JsonObject loc = e.getAsJsonObject().deepCopy();
            JsonArray users = new JsonArray();
            for (JsonElement u : s.list("users")) {
                if (contains(arr(u.getAsJsonObject(), "_locationIds"), lng(loc, "id"))) {
                    users.add(lng(u.getAsJsonObject(), "id"));
                }
            }
            loc.add("users", users);
            out.add(loc);
        }
        return s.ok(out);
    }

    // ---------------------------------------------------------------- EXO stations

    private StandInServer.Reply stations(StandInServer.Req r) {
        boolean unassociated = "true".equals(r.q("unassociated"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("exoStations")) {
            JsonObject st = e.getAsJsonObject();
            if (lng(st, "companyId") == r.ql("companyId") && (!unassociated || lng(st, "tabletId") == 0)) {
                out.add(st);
            }
        }
        return s.ok(out);
    }

    /** Binds a station to the tablet in the body; one bound elsewhere needs force=true. */
    private StandInServer.Reply associateStation(StandInServer.Req r) {
        JsonObject body = r.obj();
        JsonObject st = lng(body, "id") > 0 ? find(s.list("exoStations"), "id", lng(body, "id"))
                : find(s.list("exoStations"), "permanentId", str(body, "permanentId"));
        if (st == null || lng(st, "companyId") != r.pl(1)) {
            return s.fail("NOT_FOUND", "Station not found");
        }
        long tabletId = lng(body, "tabletId");
        if (lng(st, "tabletId") != 0 && lng(st, "tabletId") != tabletId && !"true".equals(r.q("force"))) {
            return s.fail("ERROR", "The given station has already been associated with one station (tablet "
                    + lng(st, "tabletId") + ")");
        }
        for (JsonElement e : s.list("exoStations")) {
            if (lng(e.getAsJsonObject(), "tabletId") == tabletId) {
                e.getAsJsonObject().addProperty("tabletId", 0);
            }
        }
        st.addProperty("tabletId", tabletId);
        for (String key : new String[]{"locationId", "locationGroupId", "menuId", "userId"}) {
            if (lng(body, key) > 0) {
                st.addProperty(key, lng(body, key));
            }
        }
        return s.ok(st);
    }

    /** Releases the stations bound to the tablet named in the body (or the query). */
    private StandInServer.Reply resetStations(StandInServer.Req r) {
        long tabletId = lng(r.obj(), "tabletId") > 0 ? lng(r.obj(), "tabletId") : r.ql("tabletId");
        int released = 0;
        for (JsonElement e : s.list("exoStations")) {
            if (tabletId > 0 && lng(e.getAsJsonObject(), "tabletId") == tabletId) {
                e.getAsJsonObject().addProperty("tabletId", 0);
                released++;
            }
        }
        return s.ok(new JsonPrimitive(released + " station(s) released"));
    }

    // ---------------------------------------------------------------- reports and logs

    private StandInServer.Reply statusReport(StandInServer.Req r) {
        JsonObject report = r.obj();
        s.statusReports.add(report);
        JsonObject content = new JsonObject();
        for (JsonElement e : s.list("menuLocationOptions")) {
            JsonObject mlo = e.getAsJsonObject();
            if (lng(mlo, "menuId") == lng(report, "menuId") && lng(mlo, "locationId") == lng(report, "locationId")) {
                JsonObject sync = new JsonObject();
                sync.addProperty("menuId", lng(mlo, "menuId"));
                sync.addProperty("locationId", lng(mlo, "locationId"));
                sync.addProperty("updateCheckpoint", lng(obj(mlo, "tenderTypes"), "updateCheckpoint"));
                sync.addProperty("forceUpdateCheckpoint", bool(mlo, "_forceUpdate"));
                content.add("menuLocationSync", sync);
            }
        }
        if (s.walkerFirmwareVersion != null) {
            JsonObject fw = new JsonObject();
            fw.addProperty("firmwareVersion", s.walkerFirmwareVersion);
            content.add("walkerC2XSettings", fw);
            content.add("wisePOSESettings", fw);
        }
        content.addProperty("walkerC2XConfigVersion", s.walkerConfigVersion);
        return s.ok(content);
    }

    private StandInServer.Reply uploadLogs(StandInServer.Req r) {
        if (r.body == null || !r.body.isJsonArray()) {
            return s.reject("A list of logs is required");
        }
        if (r.body.getAsJsonArray().size() > s.logBatchLimit) {
            return s.fail("ERROR", "At most " + s.logBatchLimit + " logs per request");
        }
        for (JsonElement e : r.body.getAsJsonArray()) {
            s.logs.add(e.getAsJsonObject());
        }
        return s.ok(null);
    }

    // ---------------------------------------------------------------- declined cards

    private StandInServer.Reply creditCards(StandInServer.Req r) throws Exception {
        long since = r.ql("lastUpdate");
        JsonArray changed = new JsonArray();
        for (JsonElement e : s.list("declinedCards")) {
            JsonObject card = e.getAsJsonObject();
            if (lng(card, "_locationGroupId") == r.pl(1) && lng(card, "_changed") >= since) {
                JsonObject out = card.deepCopy();
                out.addProperty("firstSix", s.encrypt(str(card, "firstSix")));
                out.addProperty("lastFour", s.encrypt(str(card, "lastFour")));
                changed.add(out);
            }
        }
        JsonObject content = new JsonObject();
        content.add("creditCards", page(changed, (int) r.ql("page"), (int) r.ql("offset")));
        content.addProperty("lastUpdate", String.valueOf(System.currentTimeMillis()));
        return s.ok(content);
    }

    static JsonArray page(JsonArray items, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; size > 0 && i < Math.min(items.size(), (page + 1) * size); i++) {
            out.add(items.get(i));
        }
        return size > 0 ? out : items;
    }

    // ---------------------------------------------------------------- help (webhook)

    private StandInServer.Reply help(StandInServer.Req r) {
        JsonObject request = r.obj();
        if (blank(str(request, "content"))) {
            return s.reject("The help request has no content");
        }
        long id = s.newId();
        request.addProperty("_id", id);
        s.helpRequests.add(request);
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        return s.ok(content);
    }

    private StandInServer.Reply webhook(StandInServer.Req r) {
        String text = str(r.obj(), "text");
        if (blank(text)) {
            return new StandInServer.Reply(400, "text/plain", "no_text");
        }
        s.webhookMessages.add(text);
        return new StandInServer.Reply(200, "text/plain", "ok");
    }
}
