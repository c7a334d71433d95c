// Stand-in for Vivecraft's client registration event: records the interact modules registered.
package org.vivecraft.api.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientRegistrationEvent {
    final List<InteractModule> modules = new ArrayList<>();

    public void registerInteractModules(InteractModule[] modules) {
        this.modules.addAll(Arrays.asList(modules));
    }
}
