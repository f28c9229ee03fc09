/*
 * Embeddable coupon value whose equality compares couponId, promotionId and code.
 */
package com.yn.supplier.user.api.value;

import javax.persistence.Embeddable;
import lombok.Data;

@Embeddable
@Data
public class UserCoupon {
    private String couponId;
    private String promotionId;
    private String code;
}
