/*
 * Command carrying a coupon id, its promotion id and the code received.
 */
package com.yn.supplier.coupon.api.command;

import lombok.Data;

@Data
public class CouponReceivedCommond {
    private String couponId;
    private String promotionId;
    private String code;
}
