/*
 * Adds an address to a user, replacing any address with the same id.
 */
package com.yn.supplier.user.api.command;

import com.yn.supplier.user.api.value.UserAddress;

import lombok.Data;

@Data
public class UserAddressSaveCommand {
    private String userId;
    private UserAddress userAddress;
}
