/*
 * Removes the given product ids from a user's collects.
 */
package com.yn.supplier.user.api.command;

import java.util.Set;

import lombok.Data;

@Data
public class UserCollectRemoveCommand {
    private String userId;
    private Set<String> productIds;
}
