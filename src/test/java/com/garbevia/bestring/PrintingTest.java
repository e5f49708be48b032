/*
 * Checks printing end to end under Robolectric with native graphics: printer setup through
 * Settings, receipts sent to standIns.printer, kitchen and bar tickets written by the CUPS queues
 * to files, and the command bytes built by the Seiko, Star and IPP helpers. Expected output is
 * rebuilt by calling the app's own bitmap builders through reflection (receiptLines, ticket) and
 * encoding them as the printers receive them. This lets the assertions compare byte for byte. The
 * static helpers walk between the selling screen and Printer Setup, set up printers and sell with
 * Print, and other tests call them too. setUp starts standIns before each test, each test starts
 * its own host, and tearDown releases both.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PrinterSetupActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.dialogs.PaymentCompleteDialog;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.PrintSortedOrderItem;
import com.garbevia.bestring.models.Printer;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptCopyType;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterRasterBitmap;
import com.garbevia.bestring.printutils.seiko.SeikoPrinterUtils;
import com.garbevia.bestring.printutils.seiko.SeikoReceiptPrinter;
import com.garbevia.bestring.printutils.star.StarPrinterRasterBitmap;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Printer setup from Settings; receipts on the receipt printer, kitchen and bar tickets on CUPS, the cash drawer, printer errors; the printer commands they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // receipts and tickets are drawn as bitmaps
public class PrintingTest {

    /** Where the CUPS queues "kitchen" and "bar" (.ci/cups) print to; each job replaces the file. */
    static final Path KITCHEN = Paths.get("/tmp/cups-kitchen.prn");
    /**
     * Read by cupsPrinted. Each job replaces the file, so only the latest bar ticket can be
     * checked.
     */
    private static final Path BAR = Paths.get("/tmp/cups-bar.prn");

    private StandIns standIns;
    /**
     * Started inside each test, after any preferences it needs are written. The command-bytes test
     * never starts one, which is why tearDown checks for null.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** From the selling screen to Settings > Printer Setup. */
    static void toPrinterSetup(AppHost host) throws Exception {
        // Opens Settings from the options menu. Unlike openPastOrders, it does not check whether
        // Settings is already on top.
        host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        host.click("printer_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, PrinterSetupActivity.class));
    }

    /** From the selling screen: sets up the receipt printer found first and comes back. */
    static void toMenuWithReceiptPrinter(AppHost host) throws Exception {
        toPrinterSetup(host);
        // A search must run before a receipt printer can be picked, and the first entry of the
        // selection dialog is taken.
        host.click("btn_search_printers");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("Select Receipt Printer")));
        host.click("select_dialog_listview#0");
        // Two backs: Printer Setup to Settings, then Settings to the menu.
        host.back();
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
    }

    /** On Printer Setup: searches, picks the printer found first, adds the CUPS queues "kitchen" and "bar" on this machine as Seiko RP-E10. */
    static void setUpPrinters(AppHost host) throws Exception {
        host.click("btn_search_printers");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("Select Receipt Printer")));
        host.click("select_dialog_listview#0");
        addCupsPrinter(host, "btn_setup_kitchen_printer", "kitchen", "radio_model_seiko_rp_e10");
        addCupsPrinter(host, "btn_setup_bar_printer", "bar", "radio_model_seiko_rp_e10");
    }

    static void addCupsPrinter(AppHost host, String button, String queue, String model) throws Exception {
        // Fills the CUPS dialog with server address, queue name and model button. The Star test
        // shows that the model decides which raster format the queue receives.
        host.click(button);
        host.type("print_server_ip", "127.0.0.1");
        host.type("cups_printer_name", queue);
        host.click(model);
        host.click("btn_ok");
    }

    /** From the menu: a Draft Beer (bar) and a Burger (kitchen), paid with 30.00 cash, receipt option Print. */
    static void sellWithPrint(AppHost host) throws Exception {
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        host.click("category_list#0");
        SellingTest.tap(host, "Draft Beer");
        // Draft Beer and Burger sit in different categories, so the category is switched before
        // the second tap.
        host.click("category_list#1");
        SellingTest.tap(host, "Burger");
        host.click("btn_ok");
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        host.click("btn_cash");
        // 30.00 in cash with the Print receipt option is what triggers the receipt, ticket and
        // drawer output checked later.
        host.type("amount_entry", "30.00");
        host.click("btn_print");
        host.click("btn_ok");
    }

    /** The sale on the payment-complete screen, once it shows. */
    static Order completedSale(AppHost host) throws Exception {
        // Waits until the payment-complete fragment exists and its dialog is the topmost one, so a
        // printer error dialog on top does not count as complete.
        assertTrue(host.await(30_000, () -> paymentComplete(host) != null && host.topDialog() == paymentComplete(host).getDialog()));
        // The processed order is read from the fragment's arguments, and the expected receipts are
        // built from that same order.
        return paymentComplete(host).getArguments().getParcelable("processed_order");
    }

    private static PaymentCompleteDialog paymentComplete(AppHost host) {
        Activity top = host.top();
        // Null when no activity is on top or no fragment has that tag.
        return top == null ? null : (PaymentCompleteDialog) top.getFragmentManager().findFragmentByTag("PaymentCompleteDialog");
    }

    private static List<PrinterType> printers(AppHost host) {
        ListView list = (ListView) host.find("printers_list");
        List<PrinterType> types = new ArrayList<>();
        // Reads the adapter's items, not the visible rows, so entries scrolled out of view are
        // still listed.
        for (int i = 0; i < list.getCount(); i++) types.add(((Printer) list.getItemAtPosition(i)).getType());
        return types;
    }

    private static SharedPreferences prefs() {
        // The app's private preference file. Tests read it directly, and the Star test also writes
        // it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /** The raster lines of the receipt copies the app draws for this order, in print order (dots only, as printed). */
    private static byte[] receiptLines(Order order, ReceiptCopyType... copies) throws Throwable {
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        for (ReceiptCopyType copy : copies) {
            // ReceiptBitmapUtils is reached by reflection and given the menu's receipt options
            // from the ShoppingCart singleton, so a menu must already be loaded.
            Bitmap receipt = ReflectionHelpers.callStaticMethod(Class.forName("com.garbevia.bestring.printutils.ReceiptBitmapUtils"),
                    "buildBitmapReceipt", from(Context.class, RuntimeEnvironment.getApplication()),
                    from(ReceiptOptions.class, ShoppingCart.getInstance().getMenu().getReceiptOptions()),
                    from(Order.class, order), from(ReceiptCopyType.class, copy));
            // Encoded with the same width argument, 576, that the ticket checks use.
            byte[] cups = new SeikoPrinterRasterBitmap(receipt, 576).getImageRasterDataForCUPS();
            // For a 1,000-byte encoding this keeps bytes 8 through 995, which is 988 bytes.
            // Consecutive copies therefore join into one stream of raster lines.
            lines.write(cups, 8, cups.length - 8 - 4); // without the raster header and the cut
        }
        return lines.toByteArray();
    }

    /** The ticket the app draws for this order's item on this printer. */
    private static Bitmap ticket(Order order, String product, PrinterType printerType) throws Throwable {
        // Takes the first item whose custom description equals the product; get() throws if none
        // matches.
        OrderItem item = order.getItems().stream().filter(i -> i.getCustomDescription().equals(product)).findFirst().get();
        PrintSortedOrderItem sorted = new PrintSortedOrderItem();
        // Only the item's first adding timestamp is used.
        sorted.setAddingTimestamp(item.getAddingTimestamps().get(0));
        sorted.setOrderItem(item);
        List<Bitmap> tickets = ReflectionHelpers.callStaticMethod(Class.forName("com.garbevia.bestring.printutils.ReceiptBitmapUtils"),
                "buildSortedItemsBitmaps", from(Context.class, RuntimeEnvironment.getApplication()), from(Order.class, order),
                from(List.class, new ArrayList<>(List.of(sorted))), from(PrinterType.class, printerType), from(int.class, 3600));
        // The builder gets a one-item list and the int 3600, and exactly one bitmap must come
        // back.
        assertEquals(1, tickets.size());
        return tickets.get(0);
    }

    /** Waits until the CUPS queue's output file holds these bytes (CUPS prints after answering the request). */
    private boolean cupsPrinted(Path file, byte[] expected) throws Exception {
        return host.await(15_000, () -> {
            try {
                // The whole file must equal the expected bytes, so an older or partial job never
                // matches. An IOException counts as not printed yet, so the next poll reads again.
                return Files.exists(file) && Arrays.equals(expected, Files.readAllBytes(file));
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void printerSetupSearchesPicksTheReceiptPrinterAndAddsAndRemovesKitchenAndBarPrinters() throws Exception {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        toPrinterSetup(host);
        // No printers are stored yet, so the list starts empty.
        assertEquals(List.of(), printers(host));

        // the search ends on the discovery thread: with the printer off it still tells that none was found
        standIns.printer.setOnline(false);
        host.click("btn_search_printers");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("No printers were found.")));
        host.click("btn_ok");
        // The printer is set back online only after the dialog is dismissed, so the search in
        // setUpPrinters finds it.
        standIns.printer.setOnline(true);

        setUpPrinters(host);
        // The list order is receipt, kitchen, bar.
        assertEquals(List.of(PrinterType.RECEIPT_LOCAL_SETUP, PrinterType.KITCHEN, PrinterType.BAR), printers(host));
        assertTrue(host.text("printer_details").startsWith("Brand: Seiko\nModel: SIIE\nIP address: 127.0.0.1\n"));
        // The model is stored as a PrinterModel ordinal, so reordering that enum would change what
        // stored values mean.
        assertEquals(PrinterModel.SIIE.ordinal(), prefs().getInt("com.garbevia.bestring.pref.PRINTER_MODEL", 0));
        assertEquals("127.0.0.1", prefs().getString("com.garbevia.bestring.pref.PRINTER_IP_ADDRESS", null));
        assertEquals("kitchen", prefs().getString("com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME", null));
        assertEquals("127.0.0.1", prefs().getString("com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS", null));

        // the kitchen printer's Remove, confirmed
        ((ListView) host.find("printers_list")).getChildAt(1).findViewById(R.id.btn_remove_printer).performClick();
        // The remove button is clicked on the row view directly, and the pump lets the confirm
        // dialog show.
        host.pump(300);
        assertTrue(host.screen(), host.shows("Do you want to delete this printer?"));
        host.click("btn_ok");
        assertEquals(List.of(PrinterType.RECEIPT_LOCAL_SETUP, PrinterType.BAR), printers(host));
        // Removal clears the stored kitchen configuration, not only the row.
        assertFalse(ReceiptPrinterManager.isKitchenPrinterConfigured(host.top()));

        // the screen lists what is stored
        host.back();
        // Reopening Printer Setup rebuilds the list from what is stored.
        host.click("printer_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, PrinterSetupActivity.class));
        assertEquals(List.of(PrinterType.RECEIPT_LOCAL_SETUP, PrinterType.BAR), printers(host));
    }

    @Test
    public void aCashSaleWithPrintPrintsTheReceiptTicketsAndOpensTheDrawerAndAStoppedPrinterAsksToRetry() throws Throwable {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        toPrinterSetup(host);
        setUpPrinters(host);
        host.back();
        // Back twice to the menu, where sellWithPrint expects to start.
        host.back();

        sellWithPrint(host);
        Order sale = completedSale(host);
        // The sale lists Burger first, even though Draft Beer was tapped first.
        assertEquals(List.of("Burger", "Draft Beer"), sale.getItems().stream().map(OrderItem::getCustomDescription).toList());
        // the menu asks for a customer, a merchant, a bar and a kitchen copy; cash opens the drawer
        assertArrayEquals(receiptLines(sale, ReceiptCopyType.CUSTOMER_COPY, ReceiptCopyType.MERCHANT_COPY,
                ReceiptCopyType.BAR_PRINTER_COPIES, ReceiptCopyType.KITCHEN_PRINTER_COPIES), standIns.printer.raster());
        // Four copies end in four cuts.
        assertEquals(4, standIns.printer.cuts());
        assertEquals(1, standIns.printer.drawerKicks());
        // Each CUPS queue receives only its own item's ticket, in the Seiko raster its model
        // takes.
        assertTrue(cupsPrinted(KITCHEN, new SeikoPrinterRasterBitmap(ticket(sale, "Burger", PrinterType.KITCHEN), 576).getImageRasterDataForCUPS()));
        assertTrue(cupsPrinted(BAR, new SeikoPrinterRasterBitmap(ticket(sale, "Draft Beer", PrinterType.BAR), 576).getImageRasterDataForCUPS()));
        host.back(); // the payment-complete dialog

        // printer off: the error dialog; Retry once it is back prints the receipt
        standIns.printer.setOnline(false);
        // clear() empties what the printer recorded, so the second sale's output is compared on
        // its own.
        standIns.printer.clear();
        sellWithPrint(host);
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("Printer Disconnected") && host.shows("Retry")));
        standIns.printer.setOnline(true);
        // OK on the error dialog retries. It is pressed after the printer is back, so the retry
        // succeeds.
        host.click("btn_ok");
        Order second = completedSale(host);
        // The retried output holds all four copies, with nothing left over from the failed
        // attempt.
        assertArrayEquals(receiptLines(second, ReceiptCopyType.CUSTOMER_COPY, ReceiptCopyType.MERCHANT_COPY,
                ReceiptCopyType.BAR_PRINTER_COPIES, ReceiptCopyType.KITCHEN_PRINTER_COPIES), standIns.printer.raster());
    }

    /** Star search (stario) looks only on site-local interfaces, never on loopback: the Star printer is stored as picking it would store it. */
    @Test
    public void aStarReceiptPrinterAndAStarKitchenQueueGetStarRaster() throws Throwable {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        // The port string names the TCP target, and the model is stored as the STAR ordinal, so
        // Printer Setup shows a Star printer without searching.
        prefs().edit()
                .putString("com.garbevia.bestring.pref.PRINTER_PORT_MODEL", "TCP:127.0.0.1")
                .putString("com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS", "02:00:00:00:00:01")
                .putInt("com.garbevia.bestring.pref.PRINTER_MODEL", PrinterModel.STAR.ordinal())
                .putString("com.garbevia.bestring.pref.PRINTER_MODEL_NAME", "TSP650 (STR_T-001)")
                .apply();
        toPrinterSetup(host);
        assertTrue(host.screen(), host.shows("Brand: Star"));
        // Only a kitchen queue is added, with the Star model, so only the kitchen file is checked.
        addCupsPrinter(host, "btn_setup_kitchen_printer", "kitchen", "radio_model_star");
        host.back();
        host.back();

        sellWithPrint(host);
        Order sale = completedSale(host);
        // Compared with the same lines receiptLines builds in the Seiko test.
        assertArrayEquals(receiptLines(sale, ReceiptCopyType.CUSTOMER_COPY, ReceiptCopyType.MERCHANT_COPY,
                ReceiptCopyType.BAR_PRINTER_COPIES, ReceiptCopyType.KITCHEN_PRINTER_COPIES), standIns.printer.raster());
        assertEquals(1, standIns.printer.drawerKicks());
        // The expected kitchen job is the Star raster of the ticket, with three bytes copied after
        // it.
        byte[] ticket = new StarPrinterRasterBitmap(ticket(sale, "Burger", PrinterType.KITCHEN), false, 576).getImageRasterDataForPrinting(true);
        byte[] withCut = Arrays.copyOf(ticket, ticket.length + 3);
        System.arraycopy(new byte[]{0x1b, 0x64, 0x02}, 0, withCut, ticket.length, 3);
        assertTrue(cupsPrinted(KITCHEN, withCut));
    }

    @Test
    public void theCommandsCarryTheRasterTheCutTheDrawerPulseAndAnIppPrintJob() throws Throwable {
        // 10 x 2 dots: black at (0,0) and (9,0); grey 126 prints, grey 128 does not
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        bitmap.setPixel(1, 1, Color.rgb(126, 126, 126));
        bitmap.setPixel(8, 1, Color.rgb(128, 128, 128));

        // Drives the Seiko SDK directly (connect, print, open the drawer, disconnect) and then
        // reads every byte the printer received.
        SeikoReceiptPrinter printer = new SeikoReceiptPrinter(PrinterModel.SIIE);
        printer.setPrinterInfo(new PrinterInfo("RP-E10", "02:00:00:00:00:01", "127.0.0.1"));
        PrinterManager printerManager = new PrinterManager();
        SeikoPrinterUtils.connectPrinter(printerManager, printer);
        SeikoPrinterUtils.print(printerManager, bitmap);
        SeikoPrinterUtils.openCashDrawer(printerManager);
        SeikoPrinterUtils.disconnectPrinter(printerManager);
        byte[] received = standIns.printer.received();
        // Each pattern is searched from the previous match, so finding all three also proves their
        // order.
        int raster = indexOf(received, bytes(0x1d, 0x76, 0x30, 0x00, 2, 0, 2, 0, 0x80, 0x40, 0x40, 0x00), 0);
        int cut = indexOf(received, bytes(0x1d, 0x56, 0x42, 0x00), raster);
        int pulse = indexOf(received, bytes(0x10, 0x14, 0x01, 0x00, 0x04), cut);
        // raster >= 0 is needed because indexOf treats a from of -1 as 0, so a missing raster
        // would not stop the later searches.
        assertTrue(raster >= 0 && cut > raster && pulse > cut);

        assertArrayEquals(bytes(0x1b, 0x2a, 0x72, 0x41, 0x62, 2, 0, 0x80, 0x40, 0x62, 2, 0, 0x40, 0x00, 0x1b, 0x2a, 0x72, 0x42),
                new StarPrinterRasterBitmap(bitmap, false, 576).getImageRasterDataForPrinting(true));

        // Print-Job (2), request 1, operation attributes: charset, language, printer-uri without the port, user; end
        ByteBuffer ipp = ReflectionHelpers.callStaticMethod(ReceiptPrinterManager.class, "getIppHeader",
                from(URL.class, new URL("http://127.0.0.1:631/printers/kitchen")), from(Map.class, Map.of("requesting-user-name", "anonymous")));
        // Copies the bytes from the buffer's position to its limit, as getIppHeader returned it.
        byte[] header = new byte[ipp.remaining()];
        ipp.get(header);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(bytes(1, 1, 0, 2, 0, 0, 0, 1, 0x01));
        attribute(expected, 0x47, "attributes-charset", "utf-8");
        attribute(expected, 0x48, "attributes-natural-language", "en");
        attribute(expected, 0x45, "printer-uri", "http://127.0.0.1/printers/kitchen");
        attribute(expected, 0x42, "requesting-user-name", "anonymous");
        expected.write(0x03);
        assertArrayEquals(expected.toByteArray(), header);
    }

    /**
     * Writes one attribute: the tag byte, then the name and the value, each as a two-byte
     * big-endian length followed by its UTF-8 bytes. For "printer-uri", 11 bytes long, the length
     * goes out as 0x00 then 0x0B. ByteArrayOutputStream.write(int) keeps only the low eight bits,
     * which is why the high byte is shifted down first.
     */
    private static void attribute(ByteArrayOutputStream out, int tag, String name, String value) {
        out.write(tag);
        for (String s : new String[]{name, value}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.write(b.length >> 8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low eight bits, so 0x80 becomes the byte -128 and values above 255
        // wrap.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /**
     * Returns the first index at or after from where needle occurs, or -1. For example, needle
     * {1,2} in {0,1,2} from 0 gives 1.
     */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        // A negative from starts at 0, and the loop stops when fewer bytes than the needle remain.
        // An empty needle matches at from.
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) return i;
        }
        return -1;
    }
}
