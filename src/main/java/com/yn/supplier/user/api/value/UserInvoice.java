/*
 * Embeddable invoice value whose equality compares id, title and taxNumber.
 */
package com.yn.supplier.user.api.value;

import javax.persistence.Embeddable;
import lombok.Data;

@Embeddable
@Data
public class UserInvoice {
    private String id;
    private String title;
    private String taxNumber;
}
