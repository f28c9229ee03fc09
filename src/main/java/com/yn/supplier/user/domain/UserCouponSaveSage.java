/*
 * Confirms each coupon in a UserCouponValidateEvent with the coupon side and takes back any that
 * fail. For each coupon it sends a receive command and waits; if that throws, only that coupon is
 * removed from the event's user. The saga starts and ends within this one handler.
 */
package com.yn.supplier.user.domain;

import com.yn.supplier.coupon.api.command.CouponReceivedCommond;
import com.yn.supplier.infrastructure.gateway.MetaDataGateway;
import com.yn.supplier.user.api.command.UserCouponRemoveCommand;
import com.yn.supplier.user.api.event.UserCouponValidateEvent;
import com.yn.supplier.user.api.value.UserCoupon;

import java.util.HashSet;
import java.util.Set;

import org.axonframework.eventhandling.saga.SagaEventHandler;
import org.axonframework.eventhandling.saga.SagaLifecycle;
import org.axonframework.eventhandling.saga.StartSaga;
import org.axonframework.messaging.MetaData;
import org.axonframework.spring.stereotype.Saga;
import org.springframework.beans.factory.annotation.Autowired;

@Saga
public class UserCouponSaveSage {
    @Autowired
    private transient MetaDataGateway commandGateway;

    @StartSaga
    @SagaEventHandler(associationProperty = "userId")
    public void handle(UserCouponValidateEvent event) {
        event.getUserCoupons().forEach(userCoupon ->{
            CouponReceivedCommond couponReceivedCommond = new CouponReceivedCommond();
            couponReceivedCommond.setCouponId(userCoupon.getCouponId());
            couponReceivedCommond.setPromotionId(userCoupon.getPromotionId());
            couponReceivedCommond.setCode(userCoupon.getCode());

            try {
                commandGateway.sendAndWait(couponReceivedCommond, MetaData.emptyInstance());
            } catch (Exception e) {
                UserCouponRemoveCommand userCouponRemoveCommand = new UserCouponRemoveCommand();
                Set<UserCoupon> userCoupons = new HashSet<>();
                userCoupons.add(userCoupon);
                userCouponRemoveCommand.setUserId(event.getUserId());
                userCouponRemoveCommand.setUserCoupons(userCoupons);

                commandGateway.send(userCouponRemoveCommand, MetaData.emptyInstance());
            }
        });

        // Reached whether or not any coupon failed.
        SagaLifecycle.end();
    }
}
