// Stand-in for Minecraft's ResourceManager over one assets folder the host names
// (assets/NAMESPACE/PATH); with none, it has no resources.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Lists regular files under each namespace folder of one assets directory; paths invalid as ids
 * are skipped, each Resource is empty, and I/O errors throw unchecked.
 */
public class ResourceManager {
    @Nullable
    private final Path assets;

    public ResourceManager(@Nullable Path assets) {
        this.assets = assets;
    }

    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        if (assets == null || !Files.isDirectory(assets)) return found;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                if (!Files.isDirectory(ns.resolve(folder))) continue;
                try (Stream<Path> files = Files.walk(ns.resolve(folder))) {
                    files.filter(Files::isRegularFile).forEach(f -> {
                        String path = ns.relativize(f).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.m_135820_(ns.getFileName() + ":" + path);
                        if (id != null && filter.test(id)) found.put(id, new Resource());
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
