// Stand-in for Minecraft's ResourceManager (class_3300): looks resources up at assets/<ns>/<path> on the classpath.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import standin.Assets;

public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        return Optional.ofNullable(Assets.find("assets/" + id.method_12836() + "/" + id.method_12832())).map(class_3298::new);
    }

    public InputStream open(class_2960 id) throws IOException {
        return method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString())).method_14482();
    }
}
