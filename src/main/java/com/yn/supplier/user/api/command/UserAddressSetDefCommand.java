/*
 * Makes an existing address of the user its default; unknown ids are rejected.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserAddressSetDefCommand {
    private String userId;
    private String addressId;
}
