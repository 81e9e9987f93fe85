// Stand-in for the platform's codec registry: hands on to ESAPI's codecs by the platform's codec names.
package com.obbenor.security.dv;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.JavaScriptCodec;
import org.owasp.esapi.codecs.PercentCodec;

public class SCCodecsManager {

    public static Codec getCodec(String codecName) {
        if ("percentageCodec".equals(codecName)) {
            return new PercentCodec();
        }
        if ("javascriptCodec".equals(codecName)) {
            return new JavaScriptCodec();
        }
        throw new IllegalArgumentException("Unknown codec " + codecName);
    }
}
