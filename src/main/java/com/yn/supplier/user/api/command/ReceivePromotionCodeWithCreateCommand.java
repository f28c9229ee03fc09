/*
 * Gives a user a promotion code; User turns it into a coupon with a random id.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class ReceivePromotionCodeWithCreateCommand {
    private String userId;
    private String promotionId;
    private String code;
}
