/*
 * Changes a user's deposit: type EXPENSE subtracts userDeposit, REFUND adds it.
 */
package com.yn.supplier.user.api.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class UserUpdateUserDepositCommand {
    private String id;
    private String type;
    private BigDecimal userDeposit;
}
