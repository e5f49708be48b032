package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.volley.Request;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.CompanyDao;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The database, the request queue and the Keyczar keys, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The Robolectric application, so the DAOs open the same database file that the test later
     * reads by path.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseCreatesTheDatabaseAndDaosWriteAndReadRows() {
        // No database exists in a fresh Robolectric run, so the first DAO call is what creates it
        // and runs the migrations that the version check below relies on.
        Company company = new Company();
        company.setId(1);
        company.setName("Garbevia Live Events");
        new CompanyDao(context).save(company);
        // Only the id is set on the example, so the lookup matches on id alone and the name must
        // come from the stored row.
        Company example = new Company();
        example.setId(1);
        assertEquals("Garbevia Live Events", new CompanyDao(context).findOneByExample(example).getName());

        BatchedOrderDao batchedOrders = new BatchedOrderDao(context);
        for (String id : new String[]{"order-1", "order-2"}) {
            BatchedOrder order = new BatchedOrder();
            order.setOrderId(id);
            order.setOrderJson("{\"orderId\":\"" + id + "\"}");
            batchedOrders.save(order);
        }
        // Two distinct order ids were saved, so the count must be 2; one row replacing the other
        // would give 1.
        assertEquals(2, batchedOrders.getBatchedOrdersCount());

        // every migration ran: the last version and the tables of early and late migrations
        File file = context.getDatabasePath("bestringpos.db");
        // Opened read-only by path, apart from the app's own helper, so the check reads what is on
        // disk rather than anything the DAOs hold.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            // 78 is the version after the last migration; a lower number means the migration chain
            // stopped early.
            assertEquals(78, db.getVersion());
            Set<String> tables = new HashSet<>();
            while (c.moveToNext()) tables.add(c.getString(0));
            for (String table : new String[]{"COMPANY", "MENU", "PRODUCT", "HISTORICAL_ORDER", "CASHLESS_TAG",
                    "BATCHED_LOGS", "CLOUD_TAB", "CUSTOM_FEE_SETTINGS", "EXO_STATION", "ITEM_TOKEN_PROMOTIONS"}) {
                assertTrue(table + " in " + tables, tables.contains(table));
            }
        }
    }

    @Test
    public void requestReachesTheServerOfTheStringResourceAndAnswersOnTheMainThread() throws Exception {
        try (StandIns standIns = StandIns.start()) {
            AtomicReference<GenericResponse> answer = new AtomicReference<>();
            AtomicReference<Thread> deliveredOn = new AtomicReference<>();
            // the path is appended to R.string.server_pos_services_url
            VolleyManager.executeNewGsonRequest(Request.Method.GET, "/api/v1/checkStatus", GenericResponse.class,
                    response -> { answer.set(response); deliveredOn.set(Thread.currentThread()); },
                    error -> { throw new AssertionError(error); });
            // Polls at most 500 rounds of 20 ms, about ten seconds; each round idles the paused
            // main looper so Volley's delivery, posted there from its network thread, actually
            // runs.
            for (int i = 0; i < 500 && answer.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If nothing arrived in time, answer.get() is null and this line fails with a
            // NullPointerException rather than an assertion message.
            assertEquals(FCSResponse.Code.OK, answer.get().code);
            // Volley delivers on the main looper, so the listener must have run on its thread and
            // not on a network dispatcher thread.
            assertSame(Looper.getMainLooper().getThread(), deliveredOn.get());
            assertTrue(standIns.server.requests().toString(),
                    standIns.server.requests().contains("POS GET /api/v1/checkStatus -> 200"));
        }
    }

    @Test
    public void appKeysRoundTripAndAnotherKeySetCannotDecrypt() throws Exception {
        // Builds the crypter from the key set bundled in the app's resources under "keys".
        Crypter appKeys = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
        String ciphertext = appKeys.encrypt("4111111111111111");
        assertNotEquals("4111111111111111", ciphertext);
        // A second crypter, read afresh from the same resources, decrypts it, so the key comes
        // from the resources and not from state held in the first instance.
        assertEquals("4111111111111111", new Crypter(new AndroidKeyczarReader(context.getResources(), "keys")).decrypt(ciphertext));

        // A self-contained AES key set with its own metadata and key material, unrelated to the
        // app's keys.
        Crypter otherKeys = new Crypter(new KeyczarReader() {
            @Override
            public String getMetadata() {
                return "{\"name\": \"other\", \"purpose\": \"DECRYPT_AND_ENCRYPT\", \"type\": \"AES\", \"encrypted\": false,"
                        + " \"versions\": [{\"versionNumber\": 1, \"status\": \"PRIMARY\", \"exportable\": false}]}";
            }

            @Override
            public String getKey(int version) {
                return "{\"aesKeyString\": \"AARBQzMONluMUJxQMD0THd\", \"hmacKey\": {\"hmacKeyString\":"
                        + " \"AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8\", \"size\": 256}, \"mode\": \"CBC\", \"size\": 128}";
            }
        });
        // Decrypting with a key set that did not encrypt must throw, not return some other text.
        assertThrows(KeyczarException.class, () -> otherKeys.decrypt(ciphertext));
        // A key set name with no resources behind it fails already at construction, when the
        // metadata is read.
        assertThrows(KeyczarException.class, () -> new Crypter(new AndroidKeyczarReader(context.getResources(), "no-such-keys")));
    }
}
