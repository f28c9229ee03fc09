/*
 * Removes coupons from a user, matching them by equality of all three fields.
 */
package com.yn.supplier.user.api.command;

import com.yn.supplier.user.api.value.UserCoupon;

import java.util.Set;

import lombok.Data;

@Data
public class UserCouponRemoveCommand {
    private String userId;
    private Set<UserCoupon> userCoupons;
}
