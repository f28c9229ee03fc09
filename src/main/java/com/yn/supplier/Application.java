/*
 * Starts the Spring Boot application and defines two beans: a repository for User and a
 * MetaDataGateway.
 */
package com.yn.supplier;

import com.yn.supplier.infrastructure.gateway.MetaDataGateway;
import com.yn.supplier.user.domain.User;

import org.axonframework.commandhandling.CommandBus;
import org.axonframework.commandhandling.gateway.CommandGatewayFactory;
import org.axonframework.commandhandling.model.GenericJpaRepository;
import org.axonframework.commandhandling.model.Repository;
import org.axonframework.common.jpa.EntityManagerProvider;
import org.axonframework.eventhandling.EventBus;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    @Bean
    public Repository<User> userRepository(EntityManagerProvider entityManagerProvider, EventBus eventBus) {
        // GenericJpaRepository loads and saves User as a plain JPA entity through the entity
        // manager, and sends the events User applies to eventBus.
        return new GenericJpaRepository<>(entityManagerProvider, User.class, eventBus);
    }

    @Bean
    public MetaDataGateway metaDataGateway(CommandBus commandBus) {
        // The factory builds a proxy for the interface whose send and sendAndWait dispatch
        // commands with the given metadata on commandBus.
        return new CommandGatewayFactory(commandBus).createGateway(MetaDataGateway.class);
    }
}
