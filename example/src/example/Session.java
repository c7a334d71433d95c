// The example session: it does the part of Forge, the game, the integrated server and the VR headset, driven by
// a script (see the README), and prints what the game would show. It runs inside the Weaver, which weaves the
// mod's mixins as Forge's loader does.
package example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.sollelio.client.ReloadController;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.client.gameplay.LocalPlayerBolt;
import com.tacz.guns.client.input.ReloadKey;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.util.AttachmentDataUtils;
import com.taczvr.TaczVRConfig;
import com.taczvr.client.GunPoseSolver;
import com.taczvr.client.VrGunController;
import com.taczvr.client.interact.MagazineModule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;
import org.vivecraft.api.client.VRClientAPI;
import org.vivecraft.api.client.VRRenderingAPI;
import org.vivecraft.api.client.data.RenderPass;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRBodyPartData;

/**
 * Reads script lines and acts them out against the game, mod and VR state, printing each step.
 * floor, gamemode, hold, give, offhand, head, shoot, tick, state and render need an earlier start
 * line, because they reach the player, level, server player or bolt that start builds.
 */
public final class Session {
    /** The game loads the mod once; a later start only joins a new world. */
    private static final EventBus MOD_BUS = new EventBus();
    /**
     * Key mappings, reload listeners and client commands are gathered by the single mod load and
     * kept static, so every later start in the same run reuses them instead of registering again.
     */
    private static final List<ResourceManagerReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    /**
     * Set by start just before the first loadMod call, so a second start skips construction and
     * all registration events.
     */
    private static boolean loaded;

    private final Path pack;
    private final Path configDir;
    /**
     * Shared singletons: start swaps the player, level and connection held by mc, while script
     * lines write vr's active flag and body poses.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private final VRClientAPI vr = VRClientAPI.instance();
    /**
     * Built by start over the same Inventory object as the client player, so items put in by hold,
     * give and offhand are the ones this player shoots with and tick reports.
     */
    public ServerPlayer server;
    /**
     * Rebuilt for each new client player in start; tick drives it once per tick.
     */
    private LocalPlayerBolt bolt;
    /**
     * Set by press use so the next tick releases the key after that tick's events, making one
     * press last exactly one tick.
     */
    private boolean releaseUse;
    /**
     * Last server line tick printed; tick compares against it and prints again only when the line
     * differs.
     */
    private String serverSaid = "";

    public Session(Path pack, Path configDir) {
        this.pack = pack;
        this.configDir = configDir;
    }

    public static void main(String[] args) throws Exception {
        // Run from the plain class path, enter re-runs main inside a Weaver and returns true, so
        // this copy stops; the woven copy gets false and goes on.
        if (Weaver.enter(Session.class, args)) return;
        // A path argument names the script file; without one, the whole script is read from
        // standard input as UTF-8.
        String script = args.length > 0 ? Files.readString(Path.of(args[0]))
                : new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        // Both paths resolve against the working directory.
        new Session(Path.of("example/gunpack"), Path.of("run/config")).run(script);
    }

    public void run(String script) {
        // Everything from the first # on a line is dropped, whitespace around the rest is trimmed
        // (a trailing carriage return too), blank lines are skipped, and the remainder is echoed
        // and split on runs of whitespace, so no argument can hold a space or a #.
        for (String raw : script.split("\n")) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            line(line.split("\\s+"));
        }
    }

    /**
     * w[0] picks the command and later words are its arguments; a missing argument or an unknown
     * command throws and ends the script, because only say catches anything.
     */
    private void line(String[] w) {
        switch (w[0]) {
            // mod <id> adds an id to the mod list for later isLoaded checks.
            case "mod" -> ModList.get().mods.add(w[1]);
            case "config" -> config(w[1], w[2]);
            case "start" -> start();
            // Any word other than on switches VR off.
            case "vr" -> vr.vrActive = "on".equals(w[1]);
            case "floor" -> {
                // The height goes to both the client level and the server player's level, then the
                // player is stood again so it applies at once.
                mc.f_91073_.floor = Integer.parseInt(w[1]);
                server.m_9236_().floor = mc.f_91073_.floor;
                stand();
            }
            case "gamemode" -> {
                // The word is upper-cased and must name a GameType constant, so survival becomes
                // SURVIVAL; both players get the same mode.
                mc.f_91074_.gameMode = GameType.valueOf(w[1].toUpperCase(Locale.ROOT));
                server.gameMode = mc.f_91074_.gameMode;
            }
            case "hold" -> {
                // hold <id> <ammo> [chambered] [dummy <n>]: the flags may come in any order after
                // the ammo count, and an id that does not parse or has no common gun index is
                // refused before any item is built.
                ResourceLocation id = ResourceLocation.m_135820_(w[1]);
                if (id == null || TimelessAPI.getCommonGunIndex(id).isEmpty()) throw new IllegalArgumentException("no gun " + w[1]);
                List<String> rest = List.of(w).subList(3, w.length);
                ItemStack gun = GunItemBuilder.create().setId(id).setAmmoCount(Integer.parseInt(w[2]))
                        .setAmmoInBarrel(rest.contains("chambered")).build();
                // dummy must be followed by its amount, so hold <id> 5 dummy 60 sets a dummy
                // amount of 60; a trailing dummy with no number throws.
                if (rest.contains("dummy")) {
                    AbstractGunItem item = (AbstractGunItem) gun.m_41720_();
                    item.setDummyAmmoAmount(gun, Integer.parseInt(rest.get(rest.indexOf("dummy") + 1)));
                }
                // The gun replaces whatever sits in the inventory slot named by f_35977_.
                mc.f_91074_.m_150109_().m_6836_(mc.f_91074_.m_150109_().f_35977_, gun);
            }
            // give <count>: the ammo id comes from the held gun, so ammoId throws unless a gun is
            // held.
            case "give" -> mc.f_91074_.m_150109_().m_36054_(AmmoItemBuilder.create().setId(ammoId())
                    .setCount(Integer.parseInt(w[1])).build());
            // offhand empty clears the slot; any other word makes a one-off item whose m_7626_
            // answers with that word.
            case "offhand" -> mc.f_91074_.m_150109_().m_6836_(Inventory.OFF_HAND,
                    "empty".equals(w[1]) ? ItemStack.f_41583_ : new ItemStack(new Item() {
                        @Override
                        public Component m_7626_(ItemStack stack) { return Component.m_237113_(w[1]); }
                    }, 1));
            case "head" -> {
                // A new head pose also re-stands the player; hand and waist poses change nothing
                // else.
                pose(VRBodyPart.HEAD, w);
                stand();
            }
            case "main" -> pose(VRBodyPart.MAIN_HAND, w);
            case "off" -> pose(VRBodyPart.OFF_HAND, w);
            case "waist" -> pose(VRBodyPart.WAIST, w);
            case "press" -> press(w[1]);
            case "say" -> {
                // Words after say are re-joined with single spaces and the first character, the
                // slash, is cut off, so say /a b runs a b.
                String command = String.join(" ", List.of(w).subList(1, w.length)).substring(1);
                try {
                    System.out.println("[command] /" + command + " -> " + COMMANDS.execute(command, new CommandSourceStack()));
                } catch (IllegalArgumentException e) {
                    // A failed dispatch is handed to the local player as a message rather than
                    // ending the script.
                    mc.f_91074_.m_5661_(Component.m_237113_(e.getMessage()), false);
                }
            }
            // tick with no count runs one tick.
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "render" -> render();
            // Goes through the server player's gun operator and prints whether shoot returned
            // true.
            case "shoot" -> System.out.println("[server] " + (IGunOperator.fromLivingEntity(server).shoot() ? "fired" : "refused to fire"));
            case "resources" -> reloadResources();
            case "state" -> state();
            // Replaces VrGunController.last with a pose whose flag is true only for the word two.
            case "grip" -> VrGunController.last = new GunPoseSolver.Pose("two".equals(w[1]));
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** The player stands on the floor under the head, as Vivecraft's room-scale tracking moves it. */
    private void stand() {
        VRBodyPartData head = vr.pose.getBodyPartData(VRBodyPart.HEAD);
        // Without a head pose the player stays where it is.
        if (head == null) return;
        // With floor at Integer.MIN_VALUE the feet go 1.62 below the head, so head y 3.0 gives
        // 1.38; otherwise y is the floor whatever the head height, while x and z always follow the
        // head.
        double y = mc.f_91073_.floor == Integer.MIN_VALUE ? head.getPos().f_82480_ - 1.62 : mc.f_91073_.floor;
        mc.f_91074_.m_6034_(head.getPos().f_82479_, y, head.getPos().f_82481_);
        // The server player gets the same coordinates so both sides agree.
        server.m_6034_(head.getPos().f_82479_, y, head.getPos().f_82481_);
    }

    private void config(String name, String value) {
        // The three configs are searched in this order and only the first declaring a public field
        // of that name is set, so a name shared by two changes only the earlier one.
        for (Object config : new Object[]{SolleLioConfig.CLIENT, SolleLioConfig.COMMON, TaczVRConfig.CLIENT}) {
            try {
                set((ForgeConfigSpec.ConfigValue<?>) config.getClass().getField(name).get(config), value);
                System.out.println("[config] " + name + " = " + value);
                return;
            } catch (NoSuchFieldException e) {
                // not in this config
            } catch (IllegalAccessException e) {
                // A field that exists but cannot be read is a setup error, not a missing option.
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no config declares the name.
        throw new IllegalArgumentException("no option " + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(ForgeConfigSpec.ConfigValue value, String text) {
        // The default's type picks the parse: Boolean.valueOf turns any text but true (any case)
        // into false, Double and Integer parsing throw NumberFormatException on bad text, and any
        // other default is treated as an enum whose constant must be named exactly.
        Object def = value.getDefault();
        value.set(def instanceof Boolean ? Boolean.valueOf(text) : def instanceof Double ? Double.valueOf(text)
                : def instanceof Integer ? Integer.valueOf(text) : Enum.valueOf(((Enum) def).getDeclaringClass(), text));
    }

    /** What Forge and the game do at start, then joining a single-player world. */
    private void start() {
        // The config directory is set and created on every start, before the mod is loaded.
        FMLPaths.CONFIGDIR.set(configDir);
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The gun pack is reloaded and a new resource manager built on every start, not only the
        // first.
        TimelessAPI.loadGunPack(pack.resolve("guns"));
        mc.resourceManager = new ResourceManager(pack.resolve("assets"));
        // The mod is constructed and registered once per process; later starts only join a new
        // world.
        if (!loaded) {
            loaded = true;
            loadMod();
        }
        // Leave the previous world, if any: the game ticks once with no player and no level.
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // One Inventory object backs both players, so what the script puts in the client's slots
        // is what the server player holds.
        Inventory inventory = new Inventory();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, inventory);
        bolt = new LocalPlayerBolt(mc.f_91074_);
        server = new ServerPlayer(new Level(), inventory);
        // stand reads server, so it runs only after the server player exists; with no head pose
        // yet it does nothing.
        stand();
        Connection connection = new Connection(server);
        // Only channels with messages registered are added to the connection's remote channel
        // list.
        for (SimpleChannel channel : NetworkRegistry.CHANNELS) {
            if (channel.hasMessages()) connection.remoteChannels.add(channel.name);
        }
        mc.connection = new ClientPacketListener(connection);
        System.out.println("[game] joined a single-player world; server channels " + connection.remoteChannels);
    }

    private void loadMod() {
        try {
            // The mod id is the first modId = "…" entry in mods.toml and also names the mixin
            // config, so an id m reads m.mixins.json.
            String toml = new String(resource("META-INF/mods.toml"), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) throw new IllegalStateException("mods.toml names no mod");
            String modId = m.group(1);
            JsonObject mixins = JsonParser.parseString(new String(resource(modId + ".mixins.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // The trailing dot leaves out only classes inside the mixin package, not a package
            // that merely shares its prefix.
            List<Class<?>> classes = modClasses(mixins.get("package").getAsString() + ".");
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                // Only @Mod classes for this id are built, through their public no-argument
                // constructor; those for other ids are skipped.
                if (mod != null && mod.value().equals(modId)) {
                    c.getConstructor().newInstance();
                    System.out.println("[forge] constructed " + c.getName() + " for mod " + modId);
                }
            }
            // Configs the constructors registered are listed before any event is posted.
            ModLoadingContext.get().configs.keySet().forEach(t -> System.out.println("[forge] " + t + " config registered"));
            // Subscribers are injected before the setup and registration events go out on the mod
            // bus, so they receive them.
            AutomaticEventSubscriber.inject(modId, classes, MOD_BUS);
            MOD_BUS.post(new FMLClientSetupEvent());
            RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
            MOD_BUS.post(keys);
            // Mappings, listeners and commands are copied into the static lists so press,
            // resources and say can use them after this event object is gone.
            KEYS.addAll(keys.mappings);
            keys.mappings.forEach(k -> System.out.println("[forge] key mapping " + k.m_90860_()));
            RegisterClientReloadListenersEvent listeners = new RegisterClientReloadListenersEvent();
            MOD_BUS.post(listeners);
            RELOAD_LISTENERS.addAll(listeners.listeners);
            MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));
            // This check is made once, so vivecraft's registration handlers run only if a mod
            // vivecraft line came before the first start.
            if (ModList.get().isLoaded("vivecraft")) vr.runRegistrationHandlers();
            vr.modules.forEach(module -> System.out.println("[vivecraft] interact module " + module.getId()));
            // Each client mixin is read as untransformed class bytes through the Weaver's service;
            // the @Mixin annotation is taken as an invisible annotation, and its first string
            // target is shown, or the first class in value when targets is empty.
            for (var name : mixins.getAsJsonArray("client")) {
                AnnotationNode at = Annotations.getInvisible(MixinService.getService().getBytecodeProvider()
                        .getClassNode(mixins.get("package").getAsString() + "." + name.getAsString()), Mixin.class);
                List<?> targets = Annotations.getValue(at, "targets", true);
                Object target = targets.isEmpty() ? Annotations.<Type>getValue(at, "value", true).get(0).getClassName()
                        : targets.get(0);
                System.out.println("[mixin] " + name.getAsString() + " -> " + target + " (woven when it loads)");
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            // A missing resource, unreadable class or failing constructor ends the load with an
            // IllegalStateException.
            throw new IllegalStateException("the mod did not load", e);
        }
        // Reload listeners run once here, after they registered; later runs need a resources line.
        reloadResources();
    }

    /**
     * Reads through the loader that loaded Session; a missing name throws IOException instead of
     * handing back null.
     */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Session.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + name);
            return in.readAllBytes();
        }
    }

    /** The classes beside META-INF/mods.toml, as Forge scans a mod file; Mixin alone reads the mixin package. */
    private static List<Class<?>> modClasses(String mixinPackage) throws IOException, URISyntaxException, ClassNotFoundException {
        // Two getParent steps go from mods.toml to the folder holding META-INF, so every class
        // file under that folder counts; mods.toml has to sit in a directory on disk for Path.of
        // to take its URI.
        Path root = Path.of(Session.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Paths are sorted so classes are listed, and @Mod classes constructed, in a fixed
            // order.
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                // A path such as com/x/A.class becomes com.x.A.class, and cutting the six
                // characters of .class leaves com.x.A.
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                if (name.startsWith(mixinPackage)) continue;
                // Loaded without initialising, so no static initialiser runs until the class is
                // used.
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, Session.class.getClassLoader()));
            }
        }
        return classes;
    }

    private void reloadResources() {
        // Each listener gets the result of mc.m_91098_(); with no listeners this only prints a
        // count of 0.
        RELOAD_LISTENERS.forEach(l -> l.m_6213_(mc.m_91098_()));
        System.out.println("[resources] reloaded " + RELOAD_LISTENERS.size() + " listener(s)");
    }

    private void pose(VRBodyPart part, String[] w) {
        // <part> <x> <y> <z> [yaw] [pitch] [roll]: degrees go to a[3], a[4], a[5], so missing
        // angles stay 0 and a fourth angle would index past the array and throw.
        float[] a = new float[6];
        for (int i = 4; i < w.length; i++) a[i - 1] = (float) Math.toRadians(Double.parseDouble(w[i]));
        // Yaw is applied negated about Y, then pitch about X, then roll about Z; yaw 90 gives
        // rotateY(-π/2).
        Quaternionf rot = new Quaternionf().rotateY(-a[3]).rotateX(a[4]).rotateZ(a[5]);
        vr.pose.set(part, new VRBodyPartData(new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                Double.parseDouble(w[3])), rot));
    }

    private void press(String key) {
        switch (key) {
            // reload goes straight to the reload key's press handler.
            case "reload" -> ReloadKey.onReloadPress();
            case "use" -> {
                // use holds the key down until the end of the next tick.
                mc.f_91066_.f_92095_.m_7249_(true);
                releaseUse = true;
            }
            case "interact" -> System.out.println("[vivecraft] off-hand interact "
                    + (vr.interact(mc.f_91074_, InteractionHand.OFF_HAND) ? "taken" : "not taken"));
            // Any other word picks the registered mapping named key.vrmagreload.<word>, so press x
            // needs key.vrmagreload.x; with no such mapping it throws.
            default -> KEYS.stream().filter(k -> k.m_90860_().equals("key.vrmagreload." + key)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no key " + key)).press();
        }
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            try {
                // Ticks are spaced 50 ms apart in real time, so code that reads the clock sees
                // time pass between them.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt keeps the flag set and drops the remaining ticks.
                Thread.currentThread().interrupt();
                return;
            }
            // START and END are posted back to back before the bolt ticks, so mod tick handlers
            // run first each tick.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            bolt.tickAutoBolt();   // TaCZ's client tick of the local player's bolt
            // Released only after this tick's events, so the key was down for exactly one tick.
            if (releaseUse) {
                mc.f_91066_.f_92095_.m_7249_(false);
                releaseUse = false;
            }
            // Combines the gun state of the server player's m_21205_ stack with its level's item
            // count; it prints on the first tick and afterwards only when it changes.
            String now = gunState(server.m_21205_()) + ", items on the ground " + server.m_9236_().itemsOnGround.size();
            if (!now.equals(serverSaid)) System.out.println("[server] " + now);
            serverSaid = now;
        }
    }

    /** One VR eye frame: the world stages around the held gun's model render. */
    private void render() {
        // Only the left eye is drawn; the pass is set for the whole frame and cleared to null at
        // its end.
        VRRenderingAPI.instance().renderPass = RenderPass.LEFT;
        // A head pose is required; without one head is null and the frame throws.
        VRBodyPartData head = vr.pose.getBodyPartData(VRBodyPart.HEAD);
        PoseStack view = new PoseStack();
        // The conjugate of the unit head rotation is its inverse, so view turns world directions
        // into eye directions.
        view.m_252781_(new Quaternionf(head.getRotation()).conjugate());
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, view);
        ItemStack stack = mc.f_91074_.m_21205_();
        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        if (display != null) {
            // Cleared before the model so the log holds only the gun's vertices.
            BufferBuilder.DRAWN.clear();
            BedrockGunModel model = display.getGunModel();
            PoseStack ps = new PoseStack();
            // The hand's stack starts from the view matrix, then setupRenderingAtHand moves it to
            // the main hand.
            ps.m_85850_().m_252922_().set(view.m_85850_().m_252922_());
            VRRenderingAPI.instance().setupRenderingAtHand(InteractionHand.MAIN_HAND, ps);
            // Drawn in the right-hand first-person context with the display's model texture.
            model.render(ps, stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    RenderType.m_110458_(display.getModelTexture()), 15 << 20 | 15 << 4, 10 << 16);
            mc.m_91269_().m_110104_().m_109911_();
            List<String> parts = new ArrayList<>();
            for (Map.Entry<String, Vector3f> part : model.drawn.entrySet()) {
                // Each part position is rotated by the head rotation and offset by the head
                // position; a part at (0, 0, -1) with no head rotation and the head at (1, 2, 3)
                // prints (1.000, 2.000, 2.000).
                Vector3f at = new Vector3f(part.getValue()).rotate(new Quaternionf(head.getRotation()));
                parts.add(String.format(Locale.ROOT, "%s (%.3f, %.3f, %.3f)", part.getKey(),
                        at.x + head.getPos().f_82479_, at.y + head.getPos().f_82480_, at.z + head.getPos().f_82481_));
            }
            // Without a gun display no model line is printed; a display that draws no parts prints
            // nothing.
            System.out.println("[render] gun model: " + (parts.isEmpty() ? "nothing" : String.join(", ", parts) + "; vertices "
                    + BufferBuilder.DRAWN));
        }
        // The stages are posted in sky, entities, particles order, with the model drawn after the
        // sky.
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, view);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, view);
        VRRenderingAPI.instance().renderPass = null;
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack view) {
        // Cleared first so each stage reports only its own handlers' vertices; the partial tick is
        // fixed at 1.
        BufferBuilder.DRAWN.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, 1f));
        System.out.println("[render] " + stage + ": " + (BufferBuilder.DRAWN.isEmpty() ? "nothing" : "vertices " + BufferBuilder.DRAWN));
    }

    private void state() {
        ItemStack stack = mc.f_91074_.m_21205_();
        System.out.println("[state] " + gunState(stack));
        System.out.printf(Locale.ROOT, "[state] reload: active %s, offHandBusy %s, wantsOffHandInteract %s, "
                        + "suppressAutoBolt %s, blocksTaczReload %s, magHidden %s%n",
                ReloadController.isActive(), ReloadController.offHandBusy(),
                ReloadController.wantsOffHandInteract(),
                ReloadController.suppressAutoBolt(),
                ReloadController.blocksTaczReload(), ReloadController.magHidden());
        // Reserve ammo is the summed count of AmmoItem stacks over every slot, so stacks of 30 and
        // 12 give 42.
        int ammo = 0;
        Inventory inv = mc.f_91074_.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41720_() instanceof AmmoItem) ammo += inv.m_8020_(i).m_41613_();
        }
        List<?> dropped = dropped();
        // landed is a private boolean on each dropped object, read by reflection; an object
        // without it throws.
        long landed = dropped.stream().filter(d -> {
            try {
                Field f = d.getClass().getDeclaredField("landed");
                f.setAccessible(true);
                return f.getBoolean(d);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }).count();
        System.out.println("[state] inventory ammo " + ammo + ", dropped objects " + dropped.size() + " (" + landed + " landed)");
        // These lines appear only when taczvr is in the mod list.
        if (ModList.get().isLoaded("taczvr")) {
            System.out.println("[taczvr] magazine module active " + new MagazineModule().isActive() + ", off hand free "
                    + GunPoseSolver.offHandFree(mc.f_91074_));
        }
    }

    /** The mod's dropped objects (DroppedObjects.ALL, package-private in the mod). */
    private static List<?> dropped() {
        // ALL is static, so it is read with a null target.
        try {
            Field f = Class.forName("com.sollelio.client.DroppedObjects").getDeclaredField("ALL");
            f.setAccessible(true);
            return (List<?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String gunState(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return "no gun held";
        ResourceLocation id = gun.getGunId(stack);
        // Capacity is the gun data's ammo count with attachments applied, or 0 when the id has no
        // common gun index.
        int capacity = TimelessAPI.getCommonGunIndex(id).map(i -> AttachmentDataUtils.getAmmoCountWithAttachment(stack,
                i.getGunData())).orElse(0);
        // The dummy reserve part is added only when the gun item says it uses dummy ammo.
        String reserve = stack.m_41720_() instanceof AbstractGunItem item && item.useDummyAmmo(stack)
                ? ", dummy reserve " + item.getDummyAmmoAmount(stack) : "";
        // Gives lines such as gun a:b: ammo 5/30, chambered true, open false.
        return String.format(Locale.ROOT, "gun %s: ammo %d/%d, chambered %s, open %s%s", id, gun.getCurrentAmmoCount(stack),
                capacity, gun.hasBulletInBarrel(stack), GunProfile.isOpen(stack), reserve);
    }

    private ResourceLocation ammoId() {
        ItemStack stack = mc.f_91074_.m_21205_();
        // The m_21205_ stack must be a gun item, and an id with no common gun index throws
        // NoSuchElementException.
        if (!(stack.m_41720_() instanceof AbstractGunItem gun)) throw new IllegalStateException("hold a gun first");
        return TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(i -> i.getGunData().getAmmoId()).orElseThrow();
    }
}
