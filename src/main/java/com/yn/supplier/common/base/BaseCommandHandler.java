/*
 * Gives command handlers a shared check that throws IllegalStateException when the metadata's
 * userId is set and differs from the target aggregate's identifier.
 */
package com.yn.supplier.common.base;

import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.messaging.MetaData;

public abstract class BaseCommandHandler {
    // Metadata without "userId", as the sagas send, passes.
    protected void checkAuthorization(Aggregate<?> target, MetaData metaData) {
        Object userId = metaData.get("userId");
        if (userId != null && !userId.equals(target.identifier())) {
            throw new IllegalStateException("Not authorized: " + userId);
        }
    }
}
