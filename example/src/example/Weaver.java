// The host's Mixin weaving, as Forge's loader does it: a class loader that defines the game's, the stand-ins',
// the mod's and the example's classes (those in the project's class folders) through Mixin's transformer, with
// the small Mixin service and global property service that Mixin asks the host for. Everything else (the JDK,
// Mixin, ASM, JUnit, the Maven libraries, and this class) comes from the parent.
package example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Defines every class found as a plain file through the parent through Mixin's transformer, so
 * mixins apply as each target loads; classes in jars and Weaver itself come from the parent
 * unchanged.
 */
public final class Weaver extends ClassLoader {
    /** The mixin config that the mod's jar names in its manifest (MixinConfigs). */
    public static final String CONFIG = "vrmagreload.mixins.json";
    /**
     * The Weaver whose classes and resources Service serves; set only by the first weave call.
     */
    private static Weaver current;
    /**
     * Filled by Service.offer while Mixin starts and returned by weave from then on.
     */
    private static IMixinTransformer transformer;

    static {
        // Lets loadClass lock per class name through getClassLoadingLock rather than on the whole
        // loader.
        registerAsParallelCapable();
    }

    /** Made by the JVM when it is the system class loader (-Djava.system.class.loader), or by {@link #enter}. */
    public Weaver(ClassLoader parent) {
        super(parent);
    }

    /** Runs the main class through a Weaver unless it already is woven: true when it ran there. */
    public static boolean enter(Class<?> main, String[] args) throws Exception {
        // Already inside a Weaver: false lets the woven main go on.
        if (main.getClassLoader() instanceof Weaver) return false;
        // The parent is main's own loader, which keeps supplying the JDK, the libraries and
        // Weaver.
        Weaver weaver = new Weaver(main.getClassLoader());
        // Made the context loader too, for code that loads through the thread rather than through
        // its own class.
        Thread.currentThread().setContextClassLoader(weaver);
        try {
            // Loads a second, woven copy of the main class and calls its main, which meets the
            // check above and runs.
            weaver.loadClass(main.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            // An Exception from main is rethrown as itself; an Error stays wrapped.
            throw e.getCause() instanceof Exception x ? x : e;
        }
        return true;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                // A class with no file through the parent, one behind any non-file URL such as a
                // jar, and Weaver with its nested classes (all named from example.Weaver) go to
                // the parent, so one copy of the static state exists.
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !"file".equals(url.getProtocol()) || name.startsWith(Weaver.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    // Every other class, mixin target or not, passes through the transformer
                    // before it is defined; a read error surfaces as ClassNotFoundException.
                    bytes = weave(this).transformClassBytes(name, name, in.readAllBytes());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Starts Mixin once, with the mod's config, in its DEFAULT phase on the client side. */
    private static synchronized IMixinTransformer weave(Weaver loader) {
        // Only the first call sets Mixin up; the class-wide lock keeps two loading threads from
        // doing it twice.
        if (transformer == null) {
            current = loader;
            // Set before MixinBootstrap.init so Mixin picks this host's Service.
            System.setProperty("mixin.service", Service.class.getName());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Mixins.addConfiguration(CONFIG);
            try {   // the launcher's step into the DEFAULT phase, which Mixin keeps package-private
                Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                phase.setAccessible(true);
                phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // By the end of the phase change Mixin must have handed its transformer factory to
            // Service.offer, or nothing can be woven.
            if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
        }
        return transformer;
    }

    /** The Mixin service of this host: class bytes from the class path, the transformer Mixin offers. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        /**
         * The name also labels the virtual primary container below.
         */
        @Override public String getName() { return "VR Mag Reload example"; }
        @Override public boolean isValid() { return true; }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
            return MixinEnvironment.CompatibilityLevel.JAVA_17;
        }

        @Override
        public void offer(IMixinInternal internal) {
            // Keeps the transformer the factory makes, then lets the base class record the offer
            // as usual.
            if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
            super.offer(internal);
        }

        @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        /**
         * No transformer provider, class tracker or audit trail is given; Mixin gets null for
         * each.
         */
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        /**
         * Goes through the current Weaver, so Mixin reads its config and class bytes from the same
         * path the Weaver loads from.
         */
        @Override public InputStream getResourceAsStream(String name) { return current.getResourceAsStream(name); }

        /**
         * No class path URLs are handed to Mixin.
         */
        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        /**
         * Classes Mixin loads pass through the Weaver and are woven themselves; agent classes come
         * unwoven from the parent.
         */
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
            return Class.forName(name, init, current);
        }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
            return Class.forName(name, init, current.getParent());
        }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true);
        }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }
        /**
         * Always the bytes as found: runTransformers is not used and readerFlags go straight to
         * ClassReader; a missing class file throws ClassNotFoundException.
         */
        @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
                throws ClassNotFoundException, IOException {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, readerFlags);
                return node;
            }
        }
    }

    /** Mixin's global properties, kept in a map (found through META-INF/services). */
    public static final class Properties implements IGlobalPropertyService {
        /**
         * Property names key the map, so two keys resolved from the same name share one value.
         */
        private final Map<String, Object> values = new HashMap<>();

        /**
         * Keys carry only the name; the getters and setProperty cast back to Key, so a key from
         * another service throws ClassCastException.
         */
        private record Key(String name) implements IPropertyKey { }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T def) {
            return (T) values.getOrDefault(((Key) key).name(), def);
        }
        /**
         * A missing name yields def as text, and a null def yields the text null.
         */
        @Override public String getPropertyString(IPropertyKey key, String def) {
            return String.valueOf(values.getOrDefault(((Key) key).name(), def));
        }
    }
}
