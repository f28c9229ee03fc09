/*
 * Accepts a coupon code only once; rejects empty, null or repeated codes.
 */
package com.yn.supplier.coupon;

import com.yn.supplier.coupon.api.command.CouponReceivedCommond;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.axonframework.commandhandling.CommandHandler;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's coupon domain: a code can be received once, an empty one never.
 */
@Component
public class CouponStandIn {
    private final Set<String> receivedCodes = ConcurrentHashMap.newKeySet();

    @CommandHandler
    public void handle(CouponReceivedCommond command) {
        String code = command.getCode();
        if (code == null || code.isEmpty() || !receivedCodes.add(code)) {
            throw new IllegalStateException("Coupon code not receivable: " + code);
        }
    }
}
