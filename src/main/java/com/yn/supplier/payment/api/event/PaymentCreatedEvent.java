/*
 * Event for a new payment: its id, order, paying user, amount and payment method.
 */
package com.yn.supplier.payment.api.event;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PaymentCreatedEvent {
    private String id;
    private String orderId;
    private String userId;
    private BigDecimal amount;
    private String payMethod;
}
