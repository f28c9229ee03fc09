/*
 * Marks the user with this id deleted, after which loading it fails.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserRemoveCommand {
    private String id;
}
