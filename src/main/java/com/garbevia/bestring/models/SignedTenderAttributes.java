/*
 * Extends the generic tender attributes with one flag, signatureEnabled, which is false until set.
 */
package com.garbevia.bestring.models;

public class SignedTenderAttributes extends GenericTenderAttributes {

    private boolean signatureEnabled;

    public boolean isSignatureEnabled() {
        return signatureEnabled;
    }

    public void setSignatureEnabled(boolean signatureEnabled) {
        this.signatureEnabled = signatureEnabled;
    }
}
