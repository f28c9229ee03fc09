/*
 * Adds a product id to a user's collects; a repeat changes nothing.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserCollectAddCommand {
    private String userId;
    private String productId;
}
