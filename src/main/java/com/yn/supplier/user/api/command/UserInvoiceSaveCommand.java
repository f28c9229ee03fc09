/*
 * Adds an invoice to a user, replacing any invoice with the same id.
 */
package com.yn.supplier.user.api.command;

import com.yn.supplier.user.api.value.UserInvoice;

import lombok.Data;

@Data
public class UserInvoiceSaveCommand {
    private String userId;
    private UserInvoice userInvoice;
}
