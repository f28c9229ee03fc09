/*
 * Creates a user with the given id and name; the sender chooses the id.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserCreateCommand {
    private String id;
    private String name;
}
