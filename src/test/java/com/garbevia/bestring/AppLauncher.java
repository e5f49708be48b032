package com.garbevia.bestring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (its name does not end in Test, so a plain `mvn test` skips it):
 *
 *   mvn -q test -Dtest=AppLauncher -Dapp.steps="type:username=demo;click:btn_login;wait:3" [-Dapp.screenshot=target/app.png]
 *
 * Starts the stand-in back-end on 127.0.0.1, then the manifest's launcher activity under
 * BestRingApp, and carries out the steps as a person would on the screen:
 * type:&lt;view id&gt;=&lt;text&gt;, click:&lt;view id&gt; (or &lt;list id&gt;#&lt;row&gt;), menu:&lt;menu item id&gt;,
 * back, wait:&lt;seconds&gt;, restart (the app again on the same app data). After each step it prints the screen as text; at the end it writes a PNG.
 * The card reader is plugged in unless -Dapp.noReader=true; the card it reads is set with the
 * bbpos.card.* properties (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // the app's log lines
        try (StandIns standIns = StandIns.start()) {
            AppHost host = new AppHost().joinWifi();
            if (!Boolean.getBoolean("app.noReader")) host.plugCardReader();
            host.start();
            host.pump(2000);
            System.out.println(host.screen());
            for (String step : System.getProperty("app.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                int colon = step.indexOf(':');
                String verb = colon < 0 ? step : step.substring(0, colon);
                String arg = colon < 0 ? "" : step.substring(colon + 1);
                switch (verb) {
                    case "type":
                        host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "click":
                        if (!host.click(arg)) System.out.println("(nothing happened)");
                        break;
                    case "menu":
                        if (!host.menu(arg)) System.out.println("(nothing happened)");
                        break;
                    case "tap":
                        host.tapWristband(arg);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "restart":
                        host.stop();
                        host = new AppHost().joinWifi().start();
                        break;
                    case "wait":
                        host.pump((long) (Double.parseDouble(arg) * 1000));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                host.pump(1000);
                System.out.println(host.screen());
            }
            System.out.println("receipt printer: " + standIns.printer.rasterRows() + " raster lines, " + standIns.printer.cuts()
                    + " cuts, " + standIns.printer.drawerKicks() + " drawer pulses");
            File png = new File(System.getProperty("app.screenshot", "target/app.png"));
            host.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
            host.stop();
        }
    }
}
