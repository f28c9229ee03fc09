/*
 * Makes an existing invoice of the user its default; unknown ids are rejected.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UserInvoiceSetDefCommand {
    private String userId;
    private String invoiceId;
}
