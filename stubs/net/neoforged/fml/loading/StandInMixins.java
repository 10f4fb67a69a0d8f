// Stand-in for the Mixin weaving that NeoForge 21.1 does, not its code. A method of the game that a
// mixin targets calls cancelled() first: it runs the @Inject(at = @At("HEAD")) handlers of the
// mixin classes listed in the mixin configs that META-INF/neoforge.mods.toml names, and answers
// whether one cancelled. Like Mixin, it reads each mixin's target from its class file, since
// @Mixin is not kept at run time.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInMixins {
    private record Handler(Object mixin, Method method, boolean cancellable) {}

    /** Handlers by target class name and method name, "a.b.C.method". */
    private static Map<String, List<Handler>> handlers;

    public static boolean cancelled(Object target, String method, Object... args) {
        // Handlers are found by the object's exact class, so a subclass that inherits a targeted
        // method runs none, while real weaving changes the target's bytecode and so reaches
        // subclasses too.
        for (Handler h : handlers().getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, h.cancellable());
            Object[] withCi = Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                // The handler runs on a mixin instance made once when its config loads, not on the
                // target as in real Mixin, where the handler's this is the target object.
                h.method().invoke(h.mixin(), withCi);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    private static synchronized Map<String, List<Handler>> handlers() {
        if (handlers != null) return handlers;
        handlers = new HashMap<>();
        ClassLoader loader = StandInMixins.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                boolean inMixins = false;
                for (String line : read(toml.openStream()).split("\n")) {
                    line = line.trim();
                    if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                    else if (inMixins && line.startsWith("config")) {
                        addConfig(loader, line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin config failed to load", e);
        }
        return handlers;
    }

    private static void addConfig(ClassLoader loader, String config) throws IOException, ReflectiveOperationException {
        JsonObject json = JsonParser.parseString(read(loader.getResourceAsStream(config))).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        List<JsonElement> names = new ArrayList<>();
        // A "server" list in a config is never read, and "client" mixins load on any side, unlike
        // Mixin, which picks its lists by side.
        for (String side : new String[] {"mixins", "client"}) {
            if (json.has(side)) json.getAsJsonArray(side).forEach(names::add);
        }
        for (JsonElement name : names) {
            String className = pkg + "." + name.getAsString();
            ClassNode node = new ClassNode();
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            List<?> targets = List.of();
            for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                // Only the class values of @Mixin are read; the targets given as names in its
                // "targets" element are skipped, though Mixin honours them.
                if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) targets = (List<?>) a.values.get(a.values.indexOf("value") + 1);
            }
            Class<?> mixinClass = Class.forName(className);
            Constructor<?> constructor = mixinClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object mixin = constructor.newInstance();
            for (Method m : mixinClass.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                if (inject == null) continue;
                if (!inject.at()[0].value().equals("HEAD")) {
                    throw new IllegalStateException(className + "." + m.getName() + ": this stand-in weaves HEAD only");
                }
                m.setAccessible(true);
                for (Object target : targets) {
                    for (String method : inject.method()) {
                        // The text from the first parenthesis on is dropped, so a descriptor in
                        // the method selector is ignored and every overload of that name gets the
                        // handler.
                        handlers.computeIfAbsent(((Type) target).getClassName() + "." + method.split("\\(")[0],
                                k -> new ArrayList<>()).add(new Handler(mixin, m, inject.cancellable()));
                    }
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
