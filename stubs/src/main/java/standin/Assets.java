// Stand-in helper: finds a resource on the classpath (the thread's context class loader, then the stand-in's own).
package standin;

import java.net.URL;

public final class Assets {
    public static URL find(String path) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        URL url = context == null ? null : context.getResource(path);
        return url != null ? url : Assets.class.getClassLoader().getResource(path);
    }
}
