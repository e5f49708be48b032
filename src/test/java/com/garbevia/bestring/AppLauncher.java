/*
 * Drives the app under Robolectric as a scripted session. It starts StandIns, puts an AppHost on
 * Wi-Fi, and plugs the readers unless told not to. It then boots or starts the app and splits the
 * app.steps property into verb:argument steps. Each step goes to the AppHost or to the StandIns
 * server, and the screen text is printed after every step. At the end it prints the receipt
 * printer's counters, writes the screenshot and stops the host. The try-with-resources block
 * closes StandIns. The push step reads a JSON file through message, title and data.
 */
package com.garbevia.bestring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start (its name does not end in Test, so a plain `mvn test` skips it):
 *
 *   mvn -q test -Dtest=AppLauncher -Dapp.steps="type:username=demo;click:btn_login;wait:3" [-Dapp.screenshot=target/app.png]
 *
 * Starts the stand-in back-end on 127.0.0.1, then the manifest's launcher activity under
 * BestRingApp, and carries out the steps as a person would on the screen (a step whose target a person cannot touch
 * prints "(nothing happened)"):
 * type:&lt;view id&gt;=&lt;text&gt;, click:&lt;view id&gt; (or &lt;list id&gt;#&lt;row&gt;), menu:&lt;menu item id&gt;,
 * back, wait:&lt;seconds&gt;, restart (the app again on the same app data), draw, longpress, scroll, and what the tablet,
 * its readers and the back-end do: tap, card, push, charger, wifi, screen, reader, server, server:remove-product (README). After each step it
 * prints the screen as text; at the end it writes a PNG. -Dapp.boot=true boots the tablet instead of a launch.
 * The card reader is plugged in unless -Dapp.noReader=true; the card it reads is set with the
 * bbpos.card.* properties (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AppLauncher {

    /**
     * The host variable is replaced on a restart step, so later steps act on the new app. StandIns
     * is not restarted, so whatever the server holds carries over.
     */
    @Test
    public void start() throws Exception {
        // the screen, as Robolectric qualifiers: -Dapp.qualifiers=w411dp-h891dp-port is a handheld
        if (System.getProperty("app.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers"));
        // Set before the app starts, so the log lines of the launch itself reach the console too.
        org.robolectric.shadows.ShadowLog.stream = System.out; // the app's log lines
        // StandIns is closed even when a step throws. host.stop() below runs only when every step
        // finishes.
        try (StandIns standIns = StandIns.start()) {
            AppHost host = new AppHost().joinWifi();
            // Boolean.getBoolean is false when the property is absent, so both readers are plugged
            // by default and a property set to true leaves one out.
            if (!Boolean.getBoolean("app.noReader")) host.plugCardReader();
            if (!Boolean.getBoolean("app.noWristbandReader")) host.plugWristbandReader();
            if (Boolean.getBoolean("app.boot")) host.boot(); else host.start();
            // pump takes milliseconds: the launch gets two seconds of run time before the first
            // screen is printed.
            host.pump(2000);
            System.out.println(host.screen());
            // The default empty string splits into one empty step, which is skipped, so a run
            // without steps only prints the start screen and writes the screenshot. Steps are cut
            // only at ';', so typed text cannot contain one.
            for (String step : System.getProperty("app.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                // Only the first colon separates verb from argument: "type:note=a:b" gives verb
                // "type" and argument "note=a:b". A step with no colon, such as "back", gets an
                // empty argument.
                int colon = step.indexOf(':');
                String verb = colon < 0 ? step : step.substring(0, colon);
                String arg = colon < 0 ? "" : step.substring(colon + 1);
                try {
                    switch (verb) {
                        case "type":
                            // Split at the first '=': "username=demo" types "demo" into username,
                            // and later '=' signs stay in the text. An argument without '=' throws
                            // StringIndexOutOfBoundsException, which is not caught and ends the
                            // run.
                            host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                            break;
                        case "click":
                            host.click(arg);
                            break;
                        case "menu":
                            host.menu(arg);
                            break;
                        case "back":
                            host.back();
                            break;
                        case "restart":
                            host.stop();
                            // The new host is joined to Wi-Fi and started. No reader is plugged
                            // here.
                            host = new AppHost().joinWifi().start();
                            break;
                        case "wait":
                            // Seconds become milliseconds: "wait:1.5" pumps 1500 ms, and the cast
                            // drops any fraction of a millisecond.
                            host.pump((long) (Double.parseDouble(arg) * 1000));
                            break;
                        case "draw":
                            host.draw(arg);
                            break;
                        case "longpress":
                            host.longPress(arg);
                            break;
                        case "scroll":
                            host.scroll(arg);
                            break;
                        case "tap":
                            host.tapWristband(arg);
                            break;
                        case "card":
                            // copyOf pads with nulls to four fields: "card:4242424242424242,3012"
                            // passes number, expiry, null, null. Fields after the fourth are
                            // dropped.
                            String[] card = Arrays.copyOf(arg.split(","), 4);
                            host.nextCard(card[0], card[1], card[2], card[3]);
                            break;
                        case "push":
                            // The argument is a file path. The file is read and parsed once for
                            // the title and once more for the data map.
                            host.deliverPush(title(arg), data(arg));
                            break;
                        case "charger":
                            // Only the exact text "on" means on. Any other argument, including an
                            // empty one, means off. The same holds for wifi and screen below, and
                            // for "plug" on the reader cable.
                            host.charger(arg.equals("on"));
                            break;
                        case "wifi":
                            host.wifiChanged(arg.equals("on"));
                            break;
                        case "screen":
                            host.screen(arg.equals("on"));
                            break;
                        case "reader":
                            host.cardReaderCable(arg.equals("plug"));
                            break;
                        case "server":
                            if (arg.startsWith("remove-product=")) { // the back-end's operator takes a product off a menu
                                String[] ids = arg.substring(arg.indexOf('=') + 1).split(",");
                                // The two comma-separated numbers are passed in the order written,
                                // for example "remove-product=1,1002" gives 1 and 1002. Fewer than
                                // two numbers throws ArrayIndexOutOfBoundsException.
                                standIns.server.removeProduct(Long.parseLong(ids[0].trim()), Long.parseLong(ids[1].trim()));
                            } else if (arg.equals("up")) {
                                // Only "up" starts the server. Every other argument stops it.
                                standIns.server.start();
                            } else {
                                standIns.server.stop();
                            }
                            break;
                        default:
                            // Not caught below, so an unknown verb ends the whole run. StandIns is
                            // still closed.
                            throw new IllegalArgumentException("unknown step " + step);
                    }
                } catch (AppHost.NotOnScreen e) { // a person finds no such thing to touch
                    // Only NotOnScreen is absorbed. The session then carries on with the next
                    // step.
                    System.out.println("(nothing happened)");
                }
                // Runs after failed steps too, so the app's asynchronous work gets a second to
                // show before the screen is printed.
                host.pump(1000);
                System.out.println(host.screen());
            }
            System.out.println("receipt printer: " + standIns.printer.rasterRows() + " raster lines, " + standIns.printer.cuts()
                    + " cuts, " + standIns.printer.drawerKicks() + " drawer pulses");
            // Written to target/app.png unless app.screenshot names another path.
            File png = new File(System.getProperty("app.screenshot", "target/app.png"));
            host.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
            host.stop();
        }
    }

    /** A push file: a Firebase message as its sender writes it, {"notification": {"title": ...}, "data": {...}}. */
    private static JsonObject message(String file) throws IOException {
        // The whole file must be one JSON object. getAsJsonObject throws IllegalStateException for
        // an array or a bare value.
        return JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
    }

    private static String title(String file) throws IOException {
        JsonObject notification = message(file).getAsJsonObject("notification");
        // A message without a notification object gives a null title.
        return notification == null ? null : notification.get("title").getAsString();
    }

    /** The data map: a value that is not a string is sent as its JSON text. */
    private static Map<String, String> data(String file) throws IOException {
        // LinkedHashMap keeps the keys in the order the file lists them.
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : message(file).getAsJsonObject("data").entrySet()) {
            // A primitive is taken as its string: 5 becomes "5" and true becomes "true". An object
            // or array becomes its JSON text, such as {"a":1}.
            data.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return data;
    }
}
