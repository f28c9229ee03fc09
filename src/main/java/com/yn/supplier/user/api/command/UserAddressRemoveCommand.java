/*
 * Removes from a user every address whose id is in addressIds.
 */
package com.yn.supplier.user.api.command;

import java.util.Set;

import lombok.Data;

@Data
public class UserAddressRemoveCommand {
    private String userId;
    private Set<String> addressIds;
}
