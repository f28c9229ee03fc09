/*
 * Settles a new payment either against the user's deposit or by marking an admin payment paid,
 * depending on the payment method. The saga starts on a PaymentCreatedEvent and is associated by
 * the event's id. Deposit payments charge the deposit and then mark the order paid, refunding the
 * charge if the second step fails; adminPay only marks the order paid. Any other method ends the
 * saga at once.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.common.util.LogUtils;
import com.yn.supplier.infrastructure.gateway.MetaDataGateway;
import com.yn.supplier.infrastructure.util.BeanUtils;
import com.yn.supplier.order.api.command.OrderPaymentPaidCommand;
import com.yn.supplier.payment.api.event.PaymentCreatedEvent;
import com.yn.supplier.user.api.command.UserUpdateUserDepositCommand;

import org.axonframework.eventhandling.saga.SagaEventHandler;
import org.axonframework.eventhandling.saga.SagaLifecycle;
import org.axonframework.eventhandling.saga.StartSaga;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Saga;
import org.springframework.beans.factory.annotation.Autowired;

@Saga
public class UserPaymentCreateSage{
    @Autowired
    private transient MetaDataGateway commandGateway;

    @StartSaga
    @SagaEventHandler(associationProperty = "id")
    public void handle(PaymentCreatedEvent event, MetaData metaData) {
        if (event.getPayMethod().equals("Deposit")) {
            UserUpdateUserDepositCommand command = new UserUpdateUserDepositCommand();
            OrderPaymentPaidCommand orderPaymentPaidCommand = new OrderPaymentPaidCommand();
            // Built up front from the event through BeanUtils.copyProperties, ready for the second
            // step.
            BeanUtils.copyProperties(event, orderPaymentPaidCommand);

            command.setId(event.getUserId());
            command.setType("EXPENSE");
            // The full payment amount is charged; the same command object is reused for the refund
            // below.
            command.setUserDeposit(event.getAmount());
            // Tells the catch which step failed: false means the deposit was never charged, so
            // there is nothing to refund.
            boolean charged = false;
            try {
                // The deposit is charged before the order is marked paid. If the deposit update
                // fails, the order command is never sent. If the second command fails, the deposit
                // is refunded.
                commandGateway.sendAndWait(command, metaData);
                charged = true;
                commandGateway.sendAndWait(orderPaymentPaidCommand, metaData);
                // The saga ends on success or once the charge is refunded.
                SagaLifecycle.end();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error("Send UserUpdateUserDepositCommand Failed:", e);
                // If the charge itself failed, nothing is refunded and the saga stays open.
                if (charged) {
                    command.setType("REFUND");
                    commandGateway.sendAndWait(command, metaData);
                    SagaLifecycle.end();
                }
            }
        } else if (event.getPayMethod().equals("adminPay")){
            try {
                OrderPaymentPaidCommand command = new OrderPaymentPaidCommand();
                BeanUtils.copyProperties(event, command);

                commandGateway.sendAndWait(command, metaData);
                SagaLifecycle.end();
            } catch (Exception e) {
                // On failure the error is logged and the saga stays open.
                e.printStackTrace();
                LogUtils.error("Send OrderPaymentPaidCommand Failed:", e);
            }
        } else {
            SagaLifecycle.end();
        }
    }
}
