// Stand-in for the Crashlytics SDK's trusted roots (aT), which can't be had here.
package com.crashlytics.android;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/** The trusted root certificates that a server's chain must end in. */
class aT {
    private final List<X509Certificate> roots;

    aT(X509Certificate... roots) {
        this.roots = Arrays.asList(roots);
    }

    /** True when the certificate is itself one of the trusted roots. */
    boolean a(X509Certificate certificate) {
        return roots.contains(certificate);
    }

    /** The trusted root that issued the certificate and whose key verifies its signature, or null. */
    X509Certificate b(X509Certificate certificate) {
        for (X509Certificate root : roots) {
            if (root.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(root.getPublicKey());
                    return root;
                } catch (GeneralSecurityException e) {
                    // Same name, other key: not this one.
                }
            }
        }
        return null;
    }
}
