// Stand-in for Fabric Loader's ModContainer: the mod's metadata and the files in its resources.
package net.fabricmc.loader.api;

import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final ModMetadata metadata;

    public ModContainer(String id, String version) {
        this.metadata = new ModMetadata(id, version);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public Optional<Path> findPath(String file) {
        try {
            // Searches the whole classpath, not only this mod's roots as Fabric Loader does.
            URL url = ModContainer.class.getClassLoader().getResource(file);
            if (url == null) return Optional.empty();
            if (url.getProtocol().equals("jar")) {
                try {
                    FileSystems.getFileSystem(url.toURI());
                } catch (FileSystemNotFoundException e) {
                    FileSystems.newFileSystem(url.toURI(), Map.of());
                }
            }
            return Optional.of(Path.of(url.toURI()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public record ModMetadata(String getId, String getVersion) {
    }
}
