package com.lorvitec.procunit;

import java.security.cert.Certificate;

/**
 * A processor that can look up the certificate of a signer of requests.
 */
public interface IeCertificateRetriever {

    /**
     * Returns the certificate of the signer with the distinguished name, or null.
     */
    public Certificate retrieveCertificate( String dn );
}
