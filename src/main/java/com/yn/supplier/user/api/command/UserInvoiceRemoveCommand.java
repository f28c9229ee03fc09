/*
 * Removes from a user every invoice whose id is in invoiceIds.
 */
package com.yn.supplier.user.api.command;

import java.util.Set;

import lombok.Data;

@Data
public class UserInvoiceRemoveCommand {
    private String userId;
    private Set<String> invoiceIds;
}
