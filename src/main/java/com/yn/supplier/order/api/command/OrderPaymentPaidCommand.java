/*
 * Command marking an order paid, carrying the order id and amount.
 */
package com.yn.supplier.order.api.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OrderPaymentPaidCommand {
    private String orderId;
    private BigDecimal amount;
}
