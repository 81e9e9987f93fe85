// Stand-in for the platform's encoder: hands on to ESAPI's default encoder (settings in ESAPI.properties).
package com.obbenor.security.dv;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

public class SCEncoder {

    public static Encoder getEncoder() {
        return ESAPI.encoder();
    }
}
