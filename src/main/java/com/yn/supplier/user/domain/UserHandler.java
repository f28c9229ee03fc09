/*
 * Receives user commands and applies each one to the matching User aggregate through the
 * repository. Apart from creation, every handler follows the same three steps: load the aggregate
 * by the id carried in the command, check authorization against it with the message metadata, then
 * run one User method inside the aggregate. The metadata is also passed on to that aggregate
 * method. Only the coupon check returns a value; the other handlers return nothing to the sender.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.common.base.BaseCommandHandler;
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
import com.yn.supplier.user.api.value.UserCoupon;

import org.axonframework.commandhandling.CommandHandler;
import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.commandhandling.model.Repository;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserHandler extends BaseCommandHandler {
    @Autowired
    private Repository<User> repository;

    @CommandHandler
    public void handle(UserCreateCommand command, MetaData metaData) throws Exception {
        // Creation builds a new aggregate from the command instead of loading one, and no
        // authorization check runs here because there is no loaded aggregate to pass to it.
        repository.newInstance(() -> new User(command, metaData));
    }

    @CommandHandler
    public void handle(UserUpdateCommand command, MetaData metaData) {
        Aggregate<User> target = repository.load(command.getId());
        // Runs before execute, so the aggregate method is only reached once the check has
        // returned.
        checkAuthorization(target, metaData);
        target.execute(t -> t.update(command, metaData));
    }

    @CommandHandler
    public void handle(UpdateChannelGradeCommand command, MetaData metaData) {
        Aggregate<User> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        // Same path as the general update; the User method is chosen by the command's type through
        // overloading.
        target.execute(t -> t.update(command, metaData));
    }

    @CommandHandler
    public void handle(UserRemoveCommand command, MetaData metaData) {
        Aggregate<User> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        // Removal goes through the aggregate like any other change, so the same load and check
        // apply.
        target.execute(t -> t.remove(command, metaData));
    }

    @CommandHandler
    public void handle(UserAddressSaveCommand command, MetaData metaData) throws Exception {
        // From here on the aggregate id is read from getUserId; the user and deposit handlers read
        // getId instead.
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.saveUserAddress(command, metaData));
    }

    @CommandHandler
    public void handle(UserAddressRemoveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.removeUserAddresses(command, metaData));
    }

    @CommandHandler
    public void handle(UserAddressSetDefCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.setUserDefAddress(command, metaData));
    }

    @CommandHandler
    public void handle(UserInvoiceSaveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        // Invoice handlers mirror the address ones: save, remove and set default, each on the
        // loaded user.
        target.execute(t -> t.saveUserInvoice(command, metaData));
    }

    @CommandHandler
    public void handle(UserInvoiceRemoveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.removeUserInvoices(command, metaData));
    }

    @CommandHandler
    public void handle(UserInvoiceSetDefCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.setUserDefInvoice(command, metaData));
    }

    @CommandHandler
    public void handle(UserCollectAddCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        // Collect handlers follow the same load, check and execute path.
        target.execute(t -> t.addUserCollect(command, metaData));
    }

    @CommandHandler
    public void handle(UserCollectRemoveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.removeUserCollects(command, metaData));
    }

    /**
     * Lets the repository be set directly instead of by autowiring.
     */
    public void setRepository(Repository<User> repository) {
        this.repository = repository;
    }

    @CommandHandler
    public void handle(UserCouponSaveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.UserCouponSave(command, metaData));
    }

    @CommandHandler
    public void handle(UserCouponAddCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.UserCouponAdd(command, metaData));
    }

    @CommandHandler
    public void handle(ReceivePromotionCodeWithCreateCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        target.execute(t -> t.receiveCodeWithCreate(command, metaData));
    }

    @CommandHandler
    public void handle(UserCouponRemoveCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        // Also reached from the coupon saga when a coupon fails to be confirmed; it passes the
        // same authorization check with the empty metadata that saga supplies.
        target.execute(t -> t.UserCouponRemove(command, metaData));
    }

    @CommandHandler
    public UserCoupon handle(UserCouponCheckCommand command, MetaData metaData) throws Exception {
        Aggregate<User> target = repository.load(command.getUserId());
        checkAuthorization(target, metaData);
        // invoke, unlike execute, returns the aggregate method's result, so the UserCoupon found
        // by the check goes back as the command's result.
        return target.invoke(t -> t.UserCouponCheck(command, metaData));
    }

    @CommandHandler
    public void handle(UserUpdateUserDepositCommand command, MetaData metaData) throws Exception {
        // Loaded by getId; the payment and refund sagas send this command with the user id set
        // there and a type of EXPENSE or REFUND.
        Aggregate<User> target = repository.load(command.getId());
        checkAuthorization(target, metaData);
        // The amount and type are applied by the User method; this handler adds no checks of its
        // own on them.
        target.execute((t) -> {
            t.updateUserDeposit(command, metaData);
        });
    }
}
