/*
 * Supplies Keyczar with key set text read from the app's assets instead of the file system. Both
 * getMetadata and getKey map to an asset path under location and read that asset whole as UTF-8
 * text. Nothing is cached, so each call opens the asset again.
 */
package com.garbevia.bestring.utils;

import android.content.res.Resources;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the Keyczar key set shipped in the app's assets: {@code <location>/meta} and one file per
 * key version ({@code <location>/1}, ...).
 */
public class AndroidKeyczarReader implements KeyczarReader {
    private final Resources resources;
    private final String location;

    public AndroidKeyczarReader(Resources resources, String location) {
        this.resources = resources;
        this.location = location;
    }

    @Override
    public String getMetadata() throws KeyczarException {
        return readAsset("meta");
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        return readAsset(String.valueOf(version));
    }

    private String readAsset(String name) throws KeyczarException {
        // The name is appended after a slash, so location "keys" and version 2 read the asset
        // keys/2.
        try (InputStream in = resources.getAssets().open(location + "/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Reads until end of stream because a single read may return only part of the asset.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException, including a missing asset, is wrapped into KeyczarException with
            // the cause kept, so callers handle one exception type.
            throw new KeyczarException("Unable to read key set asset " + location + "/" + name, e);
        }
    }
}
