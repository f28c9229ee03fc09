/*
 * Records paid order ids, rejecting a repeat payment; isPaid queries that record.
 */
package com.yn.supplier.order;

import com.yn.supplier.order.api.command.OrderPaymentPaidCommand;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.axonframework.commandhandling.CommandHandler;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's order domain: an order can be paid once.
 */
@Component
public class OrderStandIn {
    private final Set<String> paidOrderIds = ConcurrentHashMap.newKeySet();

    @CommandHandler
    public void handle(OrderPaymentPaidCommand command) {
        if (!paidOrderIds.add(command.getOrderId())) {
            throw new IllegalStateException("Order already paid: " + command.getOrderId());
        }
    }

    public boolean isPaid(String orderId) {
        return paidOrderIds.contains(orderId);
    }
}
