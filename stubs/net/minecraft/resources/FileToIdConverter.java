// Stand-in for Minecraft's FileToIdConverter: lists the files of one resource folder with one
// extension and maps a file location to its id (folder and extension stripped).
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public Map<ResourceLocation, Resource> m_247457_(ResourceManager manager) {
        return manager.m_214159_(prefix, id -> id.m_135815_().endsWith(extension));
    }

    public ResourceLocation m_245273_(ResourceLocation file) {
        String path = file.m_135815_();
        return new ResourceLocation(file.m_135827_(),
                path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
