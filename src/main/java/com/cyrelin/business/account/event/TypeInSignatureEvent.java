package com.cyrelin.business.account.event;

/**
 * Carries the signature typed on SignatureActivity to the profile screens.
 */
public class TypeInSignatureEvent {
    private String signature;

    public TypeInSignatureEvent(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
