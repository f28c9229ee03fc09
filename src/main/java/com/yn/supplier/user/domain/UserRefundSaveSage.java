/*
 * Sends a REFUND deposit update for a user when a refund of type Deposit is created. The saga
 * starts on a RefundCreatedEvent, is associated by userId and uses the event's amount; other
 * refund types end the saga at once.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.common.util.LogUtils;
import com.yn.supplier.infrastructure.gateway.MetaDataGateway;
import com.yn.supplier.refund.api.event.RefundCreatedEvent;
import com.yn.supplier.user.api.command.UserUpdateUserDepositCommand;

import org.axonframework.eventhandling.saga.SagaEventHandler;
import org.axonframework.eventhandling.saga.SagaLifecycle;
import org.axonframework.eventhandling.saga.StartSaga;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Saga;
import org.springframework.beans.factory.annotation.Autowired;

@Saga
public class UserRefundSaveSage {

    @Autowired
    private transient MetaDataGateway commandGateway;

    @StartSaga
    @SagaEventHandler(associationProperty = "userId")
    public void handle(RefundCreatedEvent event, MetaData metaData) {
        if (event.getRefundType().equals("Deposit")) {
            UserUpdateUserDepositCommand command = new UserUpdateUserDepositCommand();

            command.setId(event.getUserId());
            command.setType("REFUND");
            command.setUserDeposit(event.getAmount());

            try {
                commandGateway.sendAndWait(command, metaData);
                SagaLifecycle.end();
            } catch (Exception e) {
                // The saga is only ended on success; after a failure it is logged and left open.
                e.printStackTrace();
                LogUtils.error("Send UserUpdateUserDepositCommand Failed:", e);
            }
        } else {
            SagaLifecycle.end();
        }
    }
}
