/*
 * Dispatches commands with caller-supplied metadata, either without waiting or waiting for the
 * result.
 */
package com.yn.supplier.infrastructure.gateway;

import org.axonframework.messaging.MetaData;

public interface MetaDataGateway {
    void send(Object command, MetaData metaData);

    <R> R sendAndWait(Object command, MetaData metaData);
}
