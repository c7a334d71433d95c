// Stand-in for Forge's RegisterClientReloadListenersEvent (MOD bus): collects resource reload listeners.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    public final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    /**
     * Takes only ResourceManagerReloadListener; Forge's accepts any PreparableReloadListener.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }
}
