// Stand-in for a Minecraft server (Bukkit/Spigot) and its console. It loads the plugin from plugin.yml the
// way a server does, keeps players, listeners, services and commands, stands in for PlaceholderAPI,
// LengAFK and Vault's economy, and prints what players receive. Not a game server: no world, no network.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import shaziawa.LengAFK.api.LengAFKAPI;

public class StandInServer implements Server, PluginManager, ServicesManager, CommandSender {
    private static final String USAGE = "Lines: join NAME | quit NAME | NAME: TEXT | /COMMAND ARGS | perm NAME NODE"
            + " | afk NAME on|off | money NAME [AMOUNT] | hold NAME MATERIAL [DISPLAY NAME]"
            + " | anvil NAME MATERIAL TEXT | papi NAME TEXT | stop";

    private final File root;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Set<String> enabledPlugins = new HashSet<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<Listener, List<Method>> listeners = new LinkedHashMap<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private JavaPlugin plugin;

    /** Starts a server in root with the named stand-in plugins: PlaceholderAPI, LengAFK and Vault. */
    public StandInServer(File root, String... standInPlugins) {
        this.root = root;
        Bukkit.setServer(this);
        for (String name : standInPlugins) {
            switch (name) {
                case "PlaceholderAPI" -> { }
                case "LengAFK" -> register(LengAFKAPI.class, new LengAFKAPI(), null, ServicePriority.Normal);
                case "Vault" -> register(Economy.class, new MemoryEconomy(), null, ServicePriority.Normal);
                default -> throw new IllegalArgumentException("No stand-in for " + name);
            }
            enabledPlugins.add(name);
        }
    }

    /** Loads the plugin that plugin.yml on the class path names: onLoad, then onEnable. */
    public JavaPlugin enablePlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        logger.info("Loading " + description.getName() + " v" + description.getVersion());
        plugin.onLoad();
        plugin.onEnable();
        enabledPlugins.add(plugin.getName());
        return plugin;
    }

    public void disablePlugin() {
        plugin.onDisable();
        enabledPlugins.remove(plugin.getName());
    }

    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(name);
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        callEvent(new PlayerQuitEvent(getPlayer(name)));
        players.remove(name);
    }

    /**
     * Unlike Bukkit's Server.getPlayer, a name that is not online throws here instead of giving
     * null.
     */
    public StandInPlayer getPlayer(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** The player types text: a command when it starts with '/', else a chat line. */
    public void chat(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        // Fired on the calling thread, where Bukkit fires it asynchronously; recipients start as
        // every online player, the sender included.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(players.values()));
        callEvent(event);
        if (!event.isCancelled()) {
            for (Player receiver : event.getRecipients()) {
                receiver.sendMessage("<" + player.getDisplayName() + "> " + text);
            }
        }
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // The executor is called directly: no permission check from plugin.yml and no usage
        // message when it returns false, both of which Bukkit does.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A player renames an item of this material in an anvil; returns the result the listeners leave. */
    public ItemStack anvil(Material material, String renameText) {
        ItemStack result = new ItemStack(material);
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(renameText);
        result.setItemMeta(meta);
        PrepareAnvilEvent event = new PrepareAnvilEvent(() -> renameText, result);
        callEvent(event);
        return event.getResult();
    }

    /** Runs one console line (see USAGE). */
    public void handle(String line) {
        if (line.startsWith("/")) {
            dispatch(this, line.substring(1));
            return;
        }
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            chat(getPlayer(line.substring(0, colon)), line.substring(colon + 2));
            return;
        }
        String[] words = line.split(" +", line.startsWith("papi ") ? 3 : 4);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "perm" -> getPlayer(words[1]).permissions.add(words[2]);
            case "afk" -> load(LengAFKAPI.class).setAFK(getPlayer(words[1]), words[2].equals("on"));
            case "money" -> {
                MemoryEconomy economy = (MemoryEconomy) load(Economy.class);
                if (words.length > 2) {
                    economy.setBalance(words[1], Double.parseDouble(words[2]));
                }
                sendMessage(words[1] + " has " + economy.getBalance(words[1]));
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)));
                if (words.length > 3) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', words[3]));
                    item.setItemMeta(meta);
                }
                getPlayer(words[1]).setItemInMainHand(item);
            }
            case "anvil" -> {
                getPlayer(words[1]);
                ItemStack result = anvil(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words[3]);
                sendMessage("anvil result: " + result.getItemMeta().getDisplayName());
            }
            case "papi" -> sendMessage(PlaceholderAPI.setPlaceholders(getPlayer(words[1]), words[2]));
            default -> sendMessage(USAGE);
        }
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        List<Method> handlers = new ArrayList<>();
        // Only public methods are seen here; Bukkit also registers non-public handlers declared on
        // the listener class itself.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(method);
            }
        }
        listeners.put(listener, handlers);
    }

    /** Calls each handler whose parameter takes the event; a handler's failure is logged, as a server does. */
    @Override
    public void callEvent(Event event) {
        listeners.forEach((listener, handlers) -> {
            for (Method handler : handlers) {
                if (!handler.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    handler.invoke(listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                            + " to " + listener.getClass().getSimpleName(), cause);
                }
            }
        });
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return enabledPlugins.contains(name);
    }

    /**
     * Owner and priority are ignored and a later provider replaces an earlier one; Bukkit keeps
     * every provider and load gives the highest priority.
     */
    @Override
    public <T> void register(Class<T> service, T provider, Plugin owner, ServicePriority priority) {
        services.put(service, provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }

    @Override
    public void sendMessage(String message) {
        consoleMessages.add(message);
        System.out.println(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    /** The console: the server in the current folder, fed lines until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s %4$s] %5$s%6$s%n");
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.setEncoding("UTF-8");
        }
        StandInServer server = new StandInServer(new File("."), "PlaceholderAPI", "LengAFK", "Vault");
        server.enablePlugin();
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.handle(line.trim());
                }
            } catch (RuntimeException e) {
                System.out.println("Could not run \"" + line + "\": " + e + "\n" + USAGE);
            }
        }
        server.disablePlugin();
    }

    /** An online player: keeps its permissions, names and main-hand item, and prints what it receives. */
    public static class StandInPlayer extends Player.Spigot implements Player, PlayerInventory {
        private final String name;
        private final Set<String> permissions = new HashSet<>();
        private final List<String> messages = new ArrayList<>();
        private final List<BaseComponent[]> chat = new ArrayList<>();
        private String displayName;
        private String playerListName;
        private ItemStack mainHand = new ItemStack(Material.AIR);

        StandInPlayer(String name) {
            this.name = name;
            this.displayName = name;
            this.playerListName = name;
        }

        /** Text and titles as received, titles as "title: TITLE | SUBTITLE". */
        public List<String> getMessages() {
            return messages;
        }

        public List<BaseComponent[]> getChat() {
            return chat;
        }

        private void receive(String line) {
            messages.add(line);
            System.out.println("[" + name + "] " + line);
        }

        @Override
        public void sendMessage(String message) {
            receive(message);
        }

        @Override
        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            receive("title: " + title + " | " + subtitle);
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            chat.add(components);
            System.out.println("[" + name + "] " + ComponentSerializer.toString(components));
        }

        @Override
        public Spigot spigot() {
            return this;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean hasPermission(String node) {
            return permissions.contains(node);
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            // Null is kept as null here; Bukkit resets the display name to the player's name.
            this.displayName = name;
            System.out.println("[" + this.name + "] display name: " + name);
        }

        @Override
        public String getPlayerListName() {
            return playerListName;
        }

        @Override
        public void setPlayerListName(String name) {
            // Likewise null stays null, where Bukkit falls back to the player's name.
            this.playerListName = name;
            System.out.println("[" + this.name + "] tab-list name: " + name);
        }

        @Override
        public PlayerInventory getInventory() {
            return this;
        }

        @Override
        public ItemStack getItemInMainHand() {
            return mainHand;
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            mainHand = item == null ? new ItemStack(Material.AIR) : item;
        }
    }

    /** Stands in for an economy plugin behind Vault: balances by player name, kept in memory. */
    public static class MemoryEconomy implements Economy {
        private final Map<String, Double> balances = new HashMap<>();

        public double getBalance(String playerName) {
            return balances.getOrDefault(playerName, 0.0);
        }

        public void setBalance(String playerName, double amount) {
            balances.put(playerName, amount);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player.getName()) >= amount;
        }

        /** Refuses a withdrawal past the balance. */
        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player.getName());
            if (amount < 0 || amount > balance) {
                return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            setBalance(player.getName(), balance - amount);
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
