/*
 * Runs User through the full Spring context: commands go through the CommandGateway, payment and
 * refund events are published on the event bus inside a transaction, and results are read back by
 * loading the aggregate from the repository. The assertions depend on the commands that those
 * events and saved coupons lead to reaching the CouponStandIn and OrderStandIn handlers. Every
 * test creates its own user with a random id, so tests can share one database.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.order.OrderStandIn;
import com.yn.supplier.payment.api.event.PaymentCreatedEvent;
import com.yn.supplier.refund.api.event.RefundCreatedEvent;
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
import com.yn.supplier.user.api.value.UserAddress;
import com.yn.supplier.user.api.value.UserCoupon;
import com.yn.supplier.user.api.value.UserInvoice;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.axonframework.commandhandling.gateway.CommandGateway;
import org.axonframework.commandhandling.model.AggregateNotFoundException;
import org.axonframework.commandhandling.model.Repository;
import org.axonframework.eventhandling.EventBus;
import org.axonframework.eventhandling.GenericEventMessage;
import org.axonframework.messaging.MetaData;
import org.axonframework.messaging.unitofwork.DefaultUnitOfWork;
import org.axonframework.messaging.unitofwork.UnitOfWork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.support.TransactionTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.axonframework.commandhandling.GenericCommandMessage.asCommandMessage;

@RunWith(SpringRunner.class)
@SpringBootTest
public class UserHandlerTest {
    @Autowired
    private CommandGateway commandGateway;
    @Autowired
    private Repository<User> repository;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private EventBus eventBus;
    /**
     * Lets tests ask which order ids received a payment command.
     */
    @Autowired
    private OrderStandIn orders;

    @Test
    public void createUpdateAndRemoveUserOnlyAsThatUser() {
        String id = createUser();
        UserUpdateCommand update = new UserUpdateCommand();
        update.setId(id);
        update.setName("Bob");
        // A userId equal to the aggregate id passes the authorization check.
        commandGateway.sendAndWait(asCommandMessage(update)
                .withMetaData(MetaData.with("userId", id)));
        // The same command object is reused; 'Eve' must never be stored.
        update.setName("Eve");
        // A different userId must be rejected, so the name stays Bob.
        assertThatThrownBy(() -> commandGateway.sendAndWait(asCommandMessage(update)
                .withMetaData(MetaData.with("userId", "someone else")))).isInstanceOf(IllegalStateException.class);
        UpdateChannelGradeCommand grade = new UpdateChannelGradeCommand();
        grade.setId(id);
        grade.setChannelGrade("GOLD");
        // No metadata is attached, so there is no userId to compare.
        commandGateway.sendAndWait(grade);
        User user = load(id);
        assertThat(user.getName()).isEqualTo("Bob");
        assertThat(user.getChannelGrade()).isEqualTo("GOLD");

        UserRemoveCommand remove = new UserRemoveCommand();
        remove.setId(id);
        commandGateway.sendAndWait(remove);
        // The removed user can no longer be loaded, so even this update without metadata fails.
        assertThatThrownBy(() -> commandGateway.sendAndWait(update)).isInstanceOf(AggregateNotFoundException.class);
    }

    @Test
    public void addressesInvoicesAndCollects() {
        String id = createUser();
        // Each row saves an address and an invoice with id a[0]: a1 twice, so the second replaces
        // the first, then a2, which is removed below.
        for (String[] a : new String[][] {{"a1", "old"}, {"a1", "new"}, {"a2", "gone"}}) {
            UserAddressSaveCommand save = new UserAddressSaveCommand();
            save.setUserId(id);
            save.setUserAddress(new UserAddress());
            save.getUserAddress().setId(a[0]);
            save.getUserAddress().setDetail(a[1]);
            commandGateway.sendAndWait(save);
            UserInvoiceSaveCommand saveInvoice = new UserInvoiceSaveCommand();
            saveInvoice.setUserId(id);
            saveInvoice.setUserInvoice(new UserInvoice());
            saveInvoice.getUserInvoice().setId(a[0]);
            commandGateway.sendAndWait(saveInvoice);
        }
        // Removing a2 leaves only a1, so a1 is the one id a default can name.
        UserAddressRemoveCommand remove = new UserAddressRemoveCommand();
        remove.setUserId(id);
        remove.setAddressIds(Collections.singleton("a2"));
        commandGateway.sendAndWait(remove);
        UserInvoiceRemoveCommand removeInvoice = new UserInvoiceRemoveCommand();
        removeInvoice.setUserId(id);
        removeInvoice.setInvoiceIds(Collections.singleton("a2"));
        commandGateway.sendAndWait(removeInvoice);
        UserAddressSetDefCommand def = new UserAddressSetDefCommand();
        def.setUserId(id);
        def.setAddressId("a1");
        commandGateway.sendAndWait(def);
        UserInvoiceSetDefCommand defInvoice = new UserInvoiceSetDefCommand();
        defInvoice.setUserId(id);
        defInvoice.setInvoiceId("a1");
        commandGateway.sendAndWait(defInvoice);
        UserCollectAddCommand collect = new UserCollectAddCommand();
        collect.setUserId(id);
        collect.setProductId("p1");
        commandGateway.sendAndWait(collect);
        // Reusing the command with p2 adds a second product; p1 is removed below.
        collect.setProductId("p2");
        commandGateway.sendAndWait(collect);
        UserCollectRemoveCommand removeCollects = new UserCollectRemoveCommand();
        removeCollects.setUserId(id);
        removeCollects.setProductIds(Collections.singleton("p1"));
        commandGateway.sendAndWait(removeCollects);

        User user = load(id);
        // One address remains, and it holds the detail of the second a1 save.
        assertThat(user.getAddresses()).extracting(UserAddress::getDetail).containsExactly("new");
        assertThat(user.getInvoices()).extracting(UserInvoice::getId).containsExactly("a1");
        assertThat(user.getDefAddressId()).isEqualTo("a1");
        assertThat(user.getDefInvoiceId()).isEqualTo("a1");
        assertThat(user.getCollects()).containsExactly("p2");
        // a2 was removed, so making it the default must throw and keep a1.
        def.setAddressId("a2");
        assertThatThrownBy(() -> commandGateway.sendAndWait(def)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    public void addCheckAndRemoveCoupons() {
        String id = createUser();
        // Only couponId is set; promotionId and code stay null, and equality still matches on
        // them.
        UserCoupon coupon = new UserCoupon();
        coupon.setCouponId("c1");
        UserCouponAddCommand add = new UserCouponAddCommand();
        add.setUserId(id);
        add.setUserCoupons(Collections.singleton(coupon));
        commandGateway.sendAndWait(add);
        UserCouponCheckCommand check = new UserCouponCheckCommand();
        check.setUserId(id);
        check.setCouponId("c1");
        // The check returns the stored coupon, which equals the one added.
        assertThat((UserCoupon) commandGateway.sendAndWait(check)).isEqualTo(coupon);

        UserCouponRemoveCommand remove = new UserCouponRemoveCommand();
        remove.setUserId(id);
        // Removing the same set by equality empties the coupons, so a later check of c1 throws.
        remove.setUserCoupons(add.getUserCoupons());
        commandGateway.sendAndWait(remove);
        assertThat(load(id).getCoupons()).isEmpty();
        assertThatThrownBy(() -> commandGateway.sendAndWait(check)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    public void savedCouponsStayOnlyWhenTheCouponDomainConfirmsThem() {
        String id = createUser();
        // A random code keeps CouponStandIn's once-only rule from clashing with codes used by
        // other tests.
        String code = UUID.randomUUID().toString();
        UserCouponSaveCommand save = new UserCouponSaveCommand();
        save.setUserId(id);
        // 'good' carries a fresh code and 'empty' an empty one, which CouponStandIn rejects.
        save.setUserCoupons(new HashSet<>(Arrays.asList(coupon("good", code), coupon("empty", ""))));
        commandGateway.sendAndWait(save);
        ReceivePromotionCodeWithCreateCommand receive = new ReceivePromotionCodeWithCreateCommand();
        receive.setUserId(id);
        receive.setPromotionId("p1");
        receive.setCode(code);
        // Receiving the already used code makes a new coupon with another random id, which should
        // not stay.
        commandGateway.sendAndWait(receive);
        // A fresh code is accepted, so this second received coupon should stay.
        receive.setCode(UUID.randomUUID().toString());
        commandGateway.sendAndWait(receive);

        // Exactly one coupon per accepted code remains: the good one and the last received; the
        // empty and repeated ones are gone.
        assertThat(load(id).getCoupons()).extracting(UserCoupon::getCode)
                .containsExactlyInAnyOrder(code, receive.getCode());
    }

    @Test
    public void depositRefundsAndPayments() {
        String id = createUser();
        // A Deposit refund raises the deposit to 100; the Cash refund of 500 must not reach it, as
        // the final 60 shows.
        refund(id, "Deposit", "100");
        refund(id, "Cash", "500");
        // 100 covers 40, so order userId+'40' is paid and 60 remains.
        assertThat(orders.isPaid(pay(id, "Deposit", "40"))).isTrue();
        // 61 exceeds the 60 left, so this order stays unpaid and the deposit stays 60.
        assertThat(orders.isPaid(pay(id, "Deposit", "61"))).isFalse();
        // adminPay is expected to pay the order without touching the deposit.
        assertThat(orders.isPaid(pay(id, "adminPay", "9"))).isTrue();
        // A Card payment is not expected to mark the order paid here.
        assertThat(orders.isPaid(pay(id, "Card", "1"))).isFalse();
        // Order userId+'9' was already paid via adminPay, so this payment must leave the deposit
        // at 60.
        pay(id, "Deposit", "9");
        assertThat(load(id).getUserDeposit()).isEqualByComparingTo("60");
    }

    /**
     * promotionId is left null.
     */
    private UserCoupon coupon(String couponId, String code) {
        UserCoupon coupon = new UserCoupon();
        coupon.setCouponId(couponId);
        coupon.setCode(code);
        return coupon;
    }

    private String pay(String userId, String payMethod, String amount) {
        PaymentCreatedEvent event = new PaymentCreatedEvent();
        event.setId(UUID.randomUUID().toString());
        // The order id is userId plus amount, so equal amounts by one user name one order, as the
        // last Deposit 9 payment relies on.
        event.setOrderId(userId + amount);
        event.setUserId(userId);
        event.setAmount(new BigDecimal(amount));
        event.setPayMethod(payMethod);
        publish(event);
        return event.getOrderId();
    }

    private void refund(String userId, String refundType, String amount) {
        RefundCreatedEvent event = new RefundCreatedEvent();
        event.setUserId(userId);
        event.setAmount(new BigDecimal(amount));
        event.setRefundType(refundType);
        publish(event);
    }

    private void publish(Object event) {
        // Publishes within a Spring transaction, which is committed when execute returns.
        transactionTemplate.execute(status -> {
            eventBus.publish(GenericEventMessage.asEventMessage(event));
            return null;
        });
    }

    private String createUser() {
        UserCreateCommand command = new UserCreateCommand();
        // A random id per test keeps users apart in the shared database.
        command.setId(UUID.randomUUID().toString());
        commandGateway.sendAndWait(command);
        return command.getId();
    }

    private User load(String id) {
        return transactionTemplate.execute(status -> {
            // The repository loads only inside an active unit of work; rolling it back afterwards
            // saves nothing back.
            UnitOfWork<?> unitOfWork = DefaultUnitOfWork.startAndGet(null);
            try {
                // invoke hands over the aggregate root itself, the User entity.
                return repository.load(id).invoke(user -> user);
            } finally {
                unitOfWork.rollback();
            }
        });
    }
}
