/*
 * Looks up a user's coupon by id; an unknown id throws IllegalArgumentException.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserCouponCheckCommand {
    private String userId;
    private String couponId;
}
