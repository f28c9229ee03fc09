/*
 * Embeddable address value; Lombok equality covers all four fields, not just id.
 */
package com.yn.supplier.user.api.value;

import javax.persistence.Embeddable;
import lombok.Data;

@Embeddable
@Data
public class UserAddress {
    private String id;
    private String receiver;
    private String phone;
    private String detail;
}
