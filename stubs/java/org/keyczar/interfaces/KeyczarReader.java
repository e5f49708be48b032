// Stands in for Keyczar's org.keyczar.interfaces.KeyczarReader (Keyczar is not served by any registry).
package org.keyczar.interfaces;

import org.keyczar.exceptions.KeyczarException;

/** Source of a key set: the "meta" JSON and one JSON key file per version number. */
public interface KeyczarReader {
    String getMetadata() throws KeyczarException;

    String getKey(int version) throws KeyczarException;
}
