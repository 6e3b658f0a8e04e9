// Stand-in for the Mixin runtime: it does not weave classes; a stand-in target method calls head(..) first,
// which runs each HEAD @Inject handler the mod's mixins declare for that method and honours cancel().
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private record Handler(Object mixin, Method method) {
    }

    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    public static void load(String configName) throws Exception {
        ClassLoader loader = Mixins.class.getClassLoader();
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(configName)) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        for (String list : new String[]{"mixins", "client"}) {
            if (!config.has(list)) continue;
            for (JsonElement name : config.getAsJsonArray(list)) {
                register(pkg + "." + name.getAsString(), loader);
            }
        }
    }

    private static void register(String className, ClassLoader loader) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                for (Object v : (List<?>) a.values.get(i + 1)) {
                    targets.add(v instanceof Type t ? t.getClassName() : ((String) v).replace('/', '.'));
                }
            }
        }
        Class<?> cls = Class.forName(className, true, loader);
        var ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        // Handlers run on this one instance of the mixin class, so inside them this is not the
        // target, unlike woven mixins, which run as the target's own code.
        Object mixin = ctor.newInstance();
        for (Method m : cls.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null || inject.at().length == 0 || !inject.at()[0].value().equals("HEAD")) continue;
            m.setAccessible(true);
            for (String method : inject.method()) {
                for (String target : targets) {
                    // The descriptor after the parenthesis is dropped, so overloads sharing a name
                    // share handlers.
                    HANDLERS.computeIfAbsent(target + "." + method.split("\\(")[0], k -> new ArrayList<>()).add(new Handler(mixin, m));
                }
            }
        }
    }

    /** Runs the HEAD handlers for target's method; true when one of them cancelled the call. */
    public static boolean head(Object target, String method, Object... args) {
        // The key uses the exact runtime class, so a subclass instance finds none of its
        // superclass's handlers, while woven code would run for it.
        List<Handler> handlers = HANDLERS.get(target.getClass().getName() + "." + method);
        if (handlers == null) return false;
        CallbackInfo ci = new CallbackInfo(method, true);
        Object[] withCi = java.util.Arrays.copyOf(args, args.length + 1);
        withCi[args.length] = ci;
        for (Handler h : handlers) {
            try {
                h.method().invoke(h.mixin(), withCi);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }
}
