/*
 * Spring singleton holding one Client, created with the component and shared by every bean that
 * injects it.
 */
package com.garralin.cutserver.config;

import com.northpool.service.client.Client;
import org.springframework.stereotype.Component;

@Component
public class MapServerClient {

    private final Client client = new Client();

    public Client getClient() {
        return client;
    }
}
