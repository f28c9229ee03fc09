/*
 * Routes error messages with their exception to one SLF4J logger named after LogUtils.
 */
package com.yn.supplier.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

    public static void error(String message, Exception e) {
        LOGGER.error(message, e);
    }
}
