/*
 * Event for a new refund: its id, user, amount and refund type.
 */
package com.yn.supplier.refund.api.event;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RefundCreatedEvent {
    private String id;
    private String userId;
    private BigDecimal amount;
    private String refundType;
}
