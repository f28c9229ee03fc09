/*
 * Lists coupons just added to a user, which still await confirmation.
 */
package com.yn.supplier.user.api.event;

import com.yn.supplier.user.api.value.UserCoupon;

import java.util.Set;

import lombok.Data;

@Data
public class UserCouponValidateEvent {
    private String userId;
    private Set<UserCoupon> userCoupons;
}
