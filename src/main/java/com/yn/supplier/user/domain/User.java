/*
 * Keeps one user as an Axon aggregate stored as a JPA entity, with scalar fields and four sets of
 * addresses, invoices, collected product ids and coupons. Each public method applies one command's
 * change directly to these fields, and the repository writes them back when the command's unit of
 * work commits. Address and invoice saves replace by id, defaults must name a stored entry, and
 * coupon saves also apply a UserCouponValidateEvent.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.user.api.command.ReceivePromotionCodeWithCreateCommand;
import com.yn.supplier.user.api.command.UpdateChannelGradeCommand;
import com.yn.supplier.user.api.command.UserAddressRemoveCommand;
import com.yn.supplier.user.api.command.UserAddressSaveCommand;
import com.yn.supplier.user.api.command.UserAddressSetDefCommand;
import com.yn.supplier.user.api.command.UserCollectAddCommand;
import com.yn.supplier.user.api.command.UserCollectRemoveCommand;
import com.yn.supplier.user.api.command.UserCouponAddCommand;
import com.yn.supplier.user.api.command.UserCouponCheckCommand;
import com.yn.supplier.user.api.command.UserCouponRemoveCommand;
import com.yn.supplier.user.api.command.UserCouponSaveCommand;
import com.yn.supplier.user.api.command.UserCreateCommand;
import com.yn.supplier.user.api.command.UserInvoiceRemoveCommand;
import com.yn.supplier.user.api.command.UserInvoiceSaveCommand;
import com.yn.supplier.user.api.command.UserInvoiceSetDefCommand;
import com.yn.supplier.user.api.command.UserRemoveCommand;
import com.yn.supplier.user.api.command.UserUpdateCommand;
import com.yn.supplier.user.api.command.UserUpdateUserDepositCommand;
import com.yn.supplier.user.api.event.UserCouponValidateEvent;
import com.yn.supplier.user.api.value.UserAddress;
import com.yn.supplier.user.api.value.UserCoupon;
import com.yn.supplier.user.api.value.UserInvoice;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import org.axonframework.commandhandling.model.AggregateLifecycle;
import org.axonframework.messaging.MetaData;

@Entity
@Table(name = "users")
@Getter
public class User {
    @Id
    private String id;
    private String name;
    private String channelGrade;
    /**
     * Starts at zero, so a first EXPENSE above zero throws and a first REFUND sets the balance.
     */
    private BigDecimal userDeposit = BigDecimal.ZERO;
    private String defAddressId;
    private String defInvoiceId;
    @ElementCollection(fetch = FetchType.EAGER)
    private Set<UserAddress> addresses = new HashSet<>();
    @ElementCollection(fetch = FetchType.EAGER)
    private Set<UserInvoice> invoices = new HashSet<>();
    @ElementCollection(fetch = FetchType.EAGER)
    private Set<String> collects = new HashSet<>();
    @ElementCollection(fetch = FetchType.EAGER)
    private Set<UserCoupon> coupons = new HashSet<>();

    /**
     * JPA builds the entity through this constructor when loading it.
     */
    protected User() {
    }

    /**
     * Takes only id and name; the deposit stays zero and all sets start empty.
     */
    public User(UserCreateCommand command, MetaData metaData) {
        this.id = command.getId();
        this.name = command.getName();
    }

    public void update(UserUpdateCommand command, MetaData metaData) {
        this.name = command.getName();
    }

    public void update(UpdateChannelGradeCommand command, MetaData metaData) {
        this.channelGrade = command.getChannelGrade();
    }

    /**
     * Only marks the aggregate deleted; after the unit of work ends, loading this id throws
     * AggregateNotFoundException.
     */
    public void remove(UserRemoveCommand command, MetaData metaData) {
        AggregateLifecycle.markDeleted();
    }

    public void saveUserAddress(UserAddressSaveCommand command, MetaData metaData) {
        UserAddress address = command.getUserAddress();
        // Dropping any address with the same id first keeps one address per id: saving a1 'old'
        // then a1 'new' leaves only 'new', whereas Set equality over all fields would keep both.
        addresses.removeIf(a -> a.getId().equals(address.getId()));
        addresses.add(address);
    }

    public void removeUserAddresses(UserAddressRemoveCommand command, MetaData metaData) {
        // Ids that match no address are ignored.
        addresses.removeIf(a -> command.getAddressIds().contains(a.getId()));
    }

    public void setUserDefAddress(UserAddressSetDefCommand command, MetaData metaData) {
        // The default must name a stored address; otherwise IllegalArgumentException leaves the
        // old default in place.
        if (addresses.stream().noneMatch(a -> a.getId().equals(command.getAddressId()))) {
            throw new IllegalArgumentException("No address " + command.getAddressId());
        }
        this.defAddressId = command.getAddressId();
    }

    public void saveUserInvoice(UserInvoiceSaveCommand command, MetaData metaData) {
        UserInvoice invoice = command.getUserInvoice();
        invoices.removeIf(i -> i.getId().equals(invoice.getId()));
        invoices.add(invoice);
    }

    public void removeUserInvoices(UserInvoiceRemoveCommand command, MetaData metaData) {
        invoices.removeIf(i -> command.getInvoiceIds().contains(i.getId()));
    }

    public void setUserDefInvoice(UserInvoiceSetDefCommand command, MetaData metaData) {
        if (invoices.stream().noneMatch(i -> i.getId().equals(command.getInvoiceId()))) {
            throw new IllegalArgumentException("No invoice " + command.getInvoiceId());
        }
        this.defInvoiceId = command.getInvoiceId();
    }

    public void addUserCollect(UserCollectAddCommand command, MetaData metaData) {
        // Adding a product id already collected changes nothing.
        collects.add(command.getProductId());
    }

    public void removeUserCollects(UserCollectRemoveCommand command, MetaData metaData) {
        // Product ids not collected are ignored.
        collects.removeAll(command.getProductIds());
    }

    public void UserCouponSave(UserCouponSaveCommand command, MetaData metaData) {
        // Unlike UserCouponAdd, this path also applies a UserCouponValidateEvent for the coupons.
        validateCoupons(command.getUserCoupons(), metaData);
    }

    public void UserCouponAdd(UserCouponAddCommand command, MetaData metaData) {
        coupons.addAll(command.getUserCoupons());
    }

    public void receiveCodeWithCreate(ReceivePromotionCodeWithCreateCommand command, MetaData metaData) {
        UserCoupon coupon = new UserCoupon();
        // A random couponId makes each receive a new coupon, even with a code this user already
        // holds.
        coupon.setCouponId(UUID.randomUUID().toString());
        coupon.setPromotionId(command.getPromotionId());
        coupon.setCode(command.getCode());
        validateCoupons(Collections.singleton(coupon), metaData);
    }

    // UserCouponSaveSage has each coupon confirmed by the coupon domain.
    private void validateCoupons(Set<UserCoupon> userCoupons, MetaData metaData) {
        // The coupons are added before any confirmation; the event gets a copy of the set, so
        // later changes to the command's set don't reach it.
        coupons.addAll(userCoupons);
        UserCouponValidateEvent event = new UserCouponValidateEvent();
        event.setUserId(id);
        event.setUserCoupons(new HashSet<>(userCoupons));
        // Applying with the command's metadata passes its userId, if any, on with the event.
        AggregateLifecycle.apply(event, metaData);
    }

    public void UserCouponRemove(UserCouponRemoveCommand command, MetaData metaData) {
        // Matches by equality of all three fields, so a coupon that differs in any field stays.
        coupons.removeAll(command.getUserCoupons());
    }

    public UserCoupon UserCouponCheck(UserCouponCheckCommand command, MetaData metaData) {
        // Read-only: returns the first coupon with that couponId or throws
        // IllegalArgumentException.
        return coupons.stream().filter(c -> c.getCouponId().equals(command.getCouponId())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No coupon " + command.getCouponId()));
    }

    public void updateUserDeposit(UserUpdateUserDepositCommand command, MetaData metaData) {
        // Type is matched exactly; any other value, null included, throws
        // IllegalArgumentException.
        if ("EXPENSE".equals(command.getType())) {
            // Example: deposit 100, expense 40 leaves 60; then expense 61 gives -1, throws, and 60
            // stays. An expense equal to the balance leaves zero.
            BigDecimal rest = userDeposit.subtract(command.getUserDeposit());
            if (rest.signum() < 0) {
                throw new IllegalStateException("Deposit too low");
            }
            userDeposit = rest;
        } else if ("REFUND".equals(command.getType())) {
            // A refund is added with no upper limit.
            userDeposit = userDeposit.add(command.getUserDeposit());
        } else {
            throw new IllegalArgumentException("Unknown deposit type " + command.getType());
        }
    }
}
