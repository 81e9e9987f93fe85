// Stand-in for the platform's key generator: time-ordered keys, unique within the JVM.
package com.yantra.interop.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class UUIdGenerator {

    private static final AtomicLong counter = new AtomicLong();

    public String generateKey() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%07d", counter.incrementAndGet() % 10000000);
    }
}
