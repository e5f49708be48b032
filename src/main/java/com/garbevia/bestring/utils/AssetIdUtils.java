/*
 * Produces a time-based HMAC-SHA1 token in hex, and stores an asset id encrypted with a Keyczar
 * crypter in a file on external storage. The two public methods share only constants. storeAssetId
 * encrypts first and only then picks the file location, which depends on the Android version.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garbevia.bestring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class AssetIdUtils {
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final String SECRET = "YOUR_HMAC_SECRET";

    private static String toHexString(byte[] bytes) {
        // Each byte becomes exactly two lowercase hex digits, so a 20-byte HMAC-SHA1 result gives
        // 40 characters; a negative byte prints unsigned, e.g. -1 becomes "ff".
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    // HMAC-SHA1 over the number of whole hours since the epoch, as hex.
    public static String generateToken() throws NoSuchAlgorithmException, InvalidKeyException {
        // Integer division by 3,600,000 ms gives whole hours since the epoch, so every call within
        // the same clock hour signs the same string; e.g. 7,250,000 ms gives "2".
        String signedTimeString = String.valueOf(Calendar.getInstance().getTimeInMillis() / 3600000);
        SecretKeySpec signingKey = new SecretKeySpec(SECRET.getBytes(), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        return toHexString(mac.doFinal(signedTimeString.getBytes()));
    }

    public static void storeAssetId(Context context, String assetId) throws KeyczarException, IOException {
        // Keys come from the app resources under "keys". A KeyczarException from loading them or
        // from encrypting propagates before any file is opened.
        Crypter crypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
        String encryptedAssetId = crypter.encrypt(assetId);

        File sdCard = Environment.getExternalStorageDirectory();
        File assetIdFile;
        // From Android 11 (R) the file goes in the app-specific Documents directory; before that
        // it goes at the external storage root under the same resource-defined name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            assetIdFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.asset_id_file));
        } else {
            assetIdFile = new File(sdCard.getPath() + "/" + context.getString(R.string.asset_id_file));
        }

        // Both branches leave the file holding only the ciphertext. An existing file is truncated
        // by the non-append stream, and a missing one is created.
        if (assetIdFile.exists()) {
            FileOutputStream outputStream = new FileOutputStream(assetIdFile, false);
            byte[] bytes = encryptedAssetId.getBytes();
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } else {
            FileOutputStream fOut = new FileOutputStream(assetIdFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(encryptedAssetId);
            myOutWriter.flush();
            myOutWriter.close();
            fOut.close();
        }
    }
}
