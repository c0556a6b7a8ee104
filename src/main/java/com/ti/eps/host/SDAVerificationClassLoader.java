package com.ti.eps.host;

import java.security.CodeSource;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Loads classes through its parent and accepts only those whose code is signed by a
 * certificate with the given public key. The JVM's own jar verification covers the integrity
 * of the signed classes.
 */
final class SDAVerificationClassLoader extends ClassLoader {

    private final PublicKey key;

    SDAVerificationClassLoader(PublicKey key) {
        super(SDAVerificationClassLoader.class.getClassLoader());
        this.key = key;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Loading always goes to the parent; this loader only decides whether to hand the class
        // out.
        Class<?> c = super.loadClass(name, resolve);
        CodeSource source = c.getProtectionDomain().getCodeSource();
        // A class without a code source or without certificates is refused like one signed by
        // another key.
        Certificate[] certificates = (source == null) ? null : source.getCertificates();
        if (certificates != null) {
            for (Certificate certificate : certificates) {
                // One certificate with the matching key is enough, wherever it sits in the array.
                if (key.equals(certificate.getPublicKey())) {
                    return c;
                }
            }
        }
        throw new ClassNotFoundException(name + " is not signed by the SDA key");
    }
}
