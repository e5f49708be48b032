// Stands in for Keyczar's org.keyczar.KeyczarFileReader (Keyczar is not served by any registry):
// reads a key set from a directory holding "meta" and the numbered key files.
package org.keyczar;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class KeyczarFileReader implements KeyczarReader {
    private final String location;

    public KeyczarFileReader(String location) {
        this.location = location;
    }

    @Override
    public String getMetadata() throws KeyczarException {
        return read("meta");
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        return read(String.valueOf(version));
    }

    private String read(String name) throws KeyczarException {
        try {
            return new String(Files.readAllBytes(Paths.get(location, name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KeyczarException("Unable to read " + name + " from " + location, e);
        }
    }
}
