// Stand-in for the platform's unchecked exception.
package com.yantra.yfc.util;

public class YFCException extends RuntimeException {

    public YFCException(String message) {
        super(message);
    }
}
