/*
 * Builds the chat pieces for a player: a bracketed name with a hover card (real ID, rank labels,
 * online or AFK state, nickname), and the message body, colored along a per-rank gradient when the
 * player holds one of five rank nodes. The rank comes from gathering granted nodes, from LuckPerms
 * when it is enabled or by probing Bukkit otherwise, and then picking the node with the lowest
 * priority number. Message text is split into runs around legacy color codes. Runs without a code
 * get one hex color per character, interpolated across the template's stops, while coded runs keep
 * their color. Each "[i]" marker becomes a component showing the main-hand item, with an item
 * hover built from NBT when possible and a plain text card otherwise. All state is static and
 * filled by the static block.
 */
package org.ixvinia.lengchat.utils;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.ixvinia.lengchat.LengChat;

import shaziawa.LengAFK.api.LengAFKAPI;

public class HoverTextUtil {

    /**
     * Maps each rank node to a template string; only the "<#rrggbb>" stops are read, and the
     * letters between them are ignored by extractGradientColors.
     */
    private static final Map<String, String> GRADIENT_TEMPLATES = new HashMap<>();
    /**
     * Rank order for the same five nodes: a smaller number is a higher rank, so 1 beats 5 in
     * getHighestPriorityPermission.
     */
    private static final Map<String, Integer> PRIORITY_LEVELS = new HashMap<>();
    /**
     * Matches one legacy code: & or § followed by a lowercase digit, color letter or format
     * letter; uppercase letters are not matched here, unlike stripColorCodes.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile(
            "([&§][0-9a-fk-or])");

    static {
        // Each template holds five stops, so interpolateColor divides a message into four equal
        // spans between them.
        GRADIENT_TEMPLATES.put("lengchat.zanzhu", "<#084cfb>R<#3176fc>G<#5ba0fc>B<#84c9fd>M<#adf3fd>C");
        GRADIENT_TEMPLATES.put("lengchat.pro", "<#9d4edd>R<#b66dff>G<#c77dff>B<#d98cff>M<#ea9cff>C");
        GRADIENT_TEMPLATES.put("lengchat.mod", "<#13fb31>R<#41fc5e>G<#6efc8c>B<#9cfdb9>M<#c9fde6>C");
        GRADIENT_TEMPLATES.put("lengchat.liteadmin", "<#ff6d00>R<#ff8500>G<#ff9e00>B<#ffb700>M<#ffd000>C");
        GRADIENT_TEMPLATES.put("lengchat.admin", "<#fbb398>R<#f9c6ad>G<#f7d8c1>B<#f4ebd6>M<#f2fdea>C");

        // A node ranked here but absent from GRADIENT_TEMPLATES would be refused by
        // processTextMessage's containsKey check and get plain colorized text.
        PRIORITY_LEVELS.put("lengchat.admin", 1);
        PRIORITY_LEVELS.put("lengchat.liteadmin", 2);
        PRIORITY_LEVELS.put("lengchat.mod", 3);
        PRIORITY_LEVELS.put("lengchat.pro", 4);
        PRIORITY_LEVELS.put("lengchat.zanzhu", 5);
    }

    /**
     * Unknown nodes, including "default", map to the gray fallback label; getPriorityFromRole
     * matches on exactly these strings, so a label changed here must change there too.
     */
    private static String getPermissionDisplayName(String permission) {
        switch (permission) {
            case "lengchat.zanzhu": return "§b赞助玩家";
            case "lengchat.pro": return "§d高玩";
            case "lengchat.mod": return "§2客服";
            case "lengchat.liteadmin": return "§6协管";
            case "lengchat.admin": return "§c管理";
            default: return "§7普通玩家";
        }
    }

    /**
     * Scans every ranked node and keeps the one with the smallest number, so HashMap iteration
     * order does not matter; holding lengchat.mod (3) and lengchat.pro (4) yields lengchat.mod. A
     * node counts when it is in the gathered list, covered by lengchat.*, or granted through
     * Bukkit. Returns "default" when none match.
     */
    private static String getHighestPriorityPermission(Player player) {

        List<String> permissions = getPlayerInheritedPermissions(player);

        String highestPermission = "default";
        // Starting at MAX_VALUE lets the first held node win its first comparison.
        int highestPriority = Integer.MAX_VALUE;

        for (String perm : PRIORITY_LEVELS.keySet()) {

            if (hasPermissionFromList(permissions, perm) || player.hasPermission(perm)) {

                int priority = PRIORITY_LEVELS.get(perm);
                if (priority < highestPriority) {
                    highestPriority = priority;
                    highestPermission = perm;
                }
            }
        }

        // CFC.zanzhu is consulted only when no ranked node matched, so it never outranks a held
        // lengchat node.
        if (highestPermission.equals("default")) {

            if (permissions.contains("CFC.zanzhu") || player.hasPermission("CFC.zanzhu")) {
                return "lengchat.zanzhu";
            }
        }

        return highestPermission;
    }

    /**
     * Exact match, or, for lengchat.-prefixed nodes, a lengchat.* entry in the list; no other
     * wildcard form is expanded. A null or empty list grants nothing.
     */
    private static boolean hasPermissionFromList(List<String> permissions, String permission) {
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }

        if (permissions.contains(permission)) {
            return true;
        }

        if (permission.startsWith("lengchat.")) {
            if (permissions.contains("lengchat.*")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks LuckPerms' cached permission data for one node's tristate result; asBoolean turns an
     * undefined result into false. When LuckPerms is disabled, its API or the user is not loaded,
     * or a call throws, the answer comes from Bukkit's hasPermission instead, and the exception is
     * dropped.
     */
    private static boolean hasInheritedPermission(Player player, String permission) {
        LengChat plugin = LengChat.getInstance();

        if (plugin.isLuckPermsEnabled()) {
            try {
                LuckPerms luckPerms = plugin.getLuckPerms();
                if (luckPerms != null) {
                    User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                    if (user != null) {

                        return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
                    }
                }
            } catch (Exception e) {

            }
        }

        return player.hasPermission(permission);
    }

    /**
     * Uses the nodes that the LuckPerms resolved map sets to true, when it is available and
     * grants any. Otherwise it falls back to probing only the known rank nodes and CFC.zanzhu
     * through Bukkit, so the list never lists unrelated nodes.
     */
    private static List<String> getPlayerInheritedPermissions(Player player) {
        List<String> permissions = new ArrayList<>();
        LengChat plugin = LengChat.getInstance();

        if (plugin.isLuckPermsEnabled()) {
            try {
                LuckPerms luckPerms = plugin.getLuckPerms();
                if (luckPerms != null) {
                    User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                    if (user != null) {

                        Map<String, Boolean> resolvedPermissions = user.getCachedData().getPermissionData().getPermissionMap();
                        // A node set to false is negated, not held.
                        resolvedPermissions.forEach((node, value) -> {
                            if (value) {
                                permissions.add(node);
                            }
                        });
                    }
                }
            } catch (Exception e) {

                // The warning only logs; if nothing was added before the failure, the list is
                // still empty and the Bukkit fallback below fills it.
                plugin.getLogger().warning("获取 LuckPerms 权限时出错: " + e.getMessage());
            }
        }

        // The fallback also runs when LuckPerms grants no node, not only when it is disabled
        // or fails.
        if (permissions.isEmpty()) {
            // The fallback list can hold only the five ranked nodes plus CFC.zanzhu, so any other
            // node is never found in it.
            for (String perm : PRIORITY_LEVELS.keySet()) {
                if (player.hasPermission(perm)) {
                    permissions.add(perm);
                }
            }
            if (player.hasPermission("CFC.zanzhu")) {
                permissions.add("CFC.zanzhu");
            }
        }

        return permissions;
    }

    /**
     * Collects a label for each ranked node present exactly in the list, plus the lengchat.zanzhu
     * label for CFC.zanzhu. The set drops the duplicate when a player holds both nodes. A player
     * with no ranked node gets an empty list.
     */
    private static List<String> getPlayerRoles(Player player) {
        List<String> roles = new ArrayList<>();

        List<String> permissions = getPlayerInheritedPermissions(player);
        Set<String> addedRoles = new HashSet<>();

        for (String perm : GRADIENT_TEMPLATES.keySet()) {
            if (permissions.contains(perm)) {
                String displayName = getPermissionDisplayName(perm);
                if (addedRoles.add(displayName)) {
                    roles.add(displayName);
                }
            }
        }

        if (permissions.contains("CFC.zanzhu")) {
            String sponsorName = "§b赞助玩家";
            if (addedRoles.add(sponsorName)) {
                roles.add(sponsorName);
            }
        }

        // Sorting puts higher ranks first, e.g. the mod label before the pro label, since
        // GRADIENT_TEMPLATES as a HashMap gives no iteration order.
        roles.sort((r1, r2) -> Integer.compare(getPriorityFromRole(r1), getPriorityFromRole(r2)));

        return roles;
    }

    /**
     * Reverse lookup from display label to rank number; labels not listed, such as the gray
     * fallback label, sort last with 6.
     */
    private static int getPriorityFromRole(String role) {
        switch (role) {
            case "§c管理": return 1;
            case "§6协管": return 2;
            case "§2客服": return 3;
            case "§d高玩": return 4;
            case "§b赞助玩家": return 5;
            default: return 6;
        }
    }

    /**
     * Looks up the stored nick by real name and builds one component. Its visible text is the
     * bracketed nick or name, and its SHOW_TEXT hover lists the real name, rank labels, state and
     * nick. While AFK everything visible is gray and the nick's own colors are stripped, but the
     * hover still shows the colored nick. Example: a non-AFK "Steve" with no nick gives
     * "§7[§aSteve§7]".
     */
    public static BaseComponent[] getPlayerChatDisplay(Player player) {
        LengChat plugin = LengChat.getInstance();
        String realName = player.getName();
        String nick = plugin.getDatabaseManager().getNick(realName);

        boolean hasNick = nick != null && !nick.isEmpty();
        // Evaluated only for a non-empty nick, so containsChinese never receives null from here.
        boolean hasChineseNick = hasNick && containsChinese(nick);

        LengAFKAPI lengAFKAPI = plugin.getLengAFKAPI();
        // Without the LengAFK API the player is treated as not AFK.
        boolean isAFK = lengAFKAPI != null && lengAFKAPI.isAFK(player);

        StringBuilder displayText = new StringBuilder();

        if (isAFK) {
            displayText.append(ChatColor.GRAY).append("[AFK] ");
        }

        if (hasNick) {

            String formattedNick = formatNickForDisplay(nick);

            if (isAFK) {

                // Colors are stripped from the formatted nick so the whole bracket stays gray
                // while AFK.
                String cleanNick = ChatColor.stripColor(formattedNick);
                displayText.append(ChatColor.GRAY).append("[").append(ChatColor.GRAY).append(cleanNick).append(ChatColor.GRAY).append("]");
            } else {

                displayText.append(ChatColor.GRAY).append("[").append(formattedNick).append(ChatColor.GRAY).append("]");
            }
        } else {

            if (isAFK) {

                displayText.append(ChatColor.GRAY).append("[").append(ChatColor.GRAY).append(realName).append(ChatColor.GRAY).append("]");
            } else {

                displayText.append(ChatColor.GRAY).append("[").append(ChatColor.GREEN).append(realName).append(ChatColor.GRAY).append("]");
            }
        }

        TextComponent displayComponent = new TextComponent(displayText.toString());

        StringBuilder hoverText = new StringBuilder();
        hoverText.append(ChatColor.GOLD).append("玩家信息\n");
        hoverText.append(ChatColor.GRAY).append("真实ID: ").append(ChatColor.GREEN).append(realName).append("\n");

        // Rank labels are gathered separately from the message gradient's rank lookup; when the
        // list is empty the whole rank line is left out.
        List<String> roles = getPlayerRoles(player);
        if (!roles.isEmpty()) {
            hoverText.append(ChatColor.GRAY).append("身份: ");
            for (int i = 0; i < roles.size(); i++) {
                if (i > 0) {
                    hoverText.append(ChatColor.GRAY).append(", ");
                }
                hoverText.append(roles.get(i));
            }
            hoverText.append("\n");
        }

        if (isAFK) {
            hoverText.append(ChatColor.GRAY).append("状态: ").append(ChatColor.GRAY).append("AFK中");
        } else {
            hoverText.append(ChatColor.GRAY).append("状态: ").append(ChatColor.GREEN).append("在线");
        }

        // The nick line's label depends on AFK state; the nick is formatted again here because the
        // visible text may have used a stripped copy.
        if (hasNick) {
            hoverText.append("\n");
            String formattedNick = formatNickForDisplay(nick);

            if (isAFK) {
                hoverText.append(ChatColor.GRAY).append("原始昵称: ").append(formattedNick);
            } else {
                hoverText.append(ChatColor.GRAY).append("显示昵称: ").append(formattedNick);
            }

            if (hasChineseNick) {
                hoverText.append("\n").append(ChatColor.GRAY).append("是否有中文名: ").append(ChatColor.GREEN).append("是");
            }
        }

        // The finished hover body goes through colorize once more as a whole and is wrapped in a
        // single TextComponent inside a Text content.
        BaseComponent[] components = new BaseComponent[] {
                new TextComponent(ColorUtil.colorize(hoverText.toString()))
        };

        HoverEvent hoverEvent = new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new Content[] { new Text(components) }
        );

        displayComponent.setHoverEvent(hoverEvent);

        return new BaseComponent[] { displayComponent };
    }

    /**
     * Null or empty input returns one empty component, so index 0 exists for callers. Messages
     * containing "[i]" go through item splitting; others are colored directly.
     */
    public static BaseComponent[] getPlayerChatMessage(Player player, String message) {
        if (message == null || message.isEmpty()) {
            return new BaseComponent[] { new TextComponent("") };
        }

        if (message.contains("[i]")) {
            return processMessageWithItems(player, message);
        } else {
            return processTextMessage(player, message);
        }
    }

    /**
     * Splitting with limit -1 keeps trailing empty parts, so each marker yields exactly one item
     * slot: "hi[i]" gives parts ["hi", ""], producing the text and then one item. Each text part
     * is colored on its own, so the gradient restarts after every item.
     */
    private static BaseComponent[] processMessageWithItems(Player player, String message) {
        List<BaseComponent> components = new ArrayList<>();

        String[] parts = message.split("\\[i\\]", -1);

        for (int i = 0; i < parts.length; i++) {
            // Empty parts, such as the gap between two adjacent markers, add no component.
            if (!parts[i].isEmpty()) {
                BaseComponent[] textComponents = processTextMessage(player, parts[i]);
                if (textComponents != null) {
                    components.addAll(Arrays.asList(textComponents));
                }
            }

            if (i < parts.length - 1) {
                // Only the first component is taken; createHandItemComponentSimple returns a
                // one-element array in both of its branches.
                BaseComponent[] itemComponents = createHandItemComponentSimple(player);
                if (itemComponents.length > 0) {
                    components.add(itemComponents[0]);
                }
            }
        }

        return components.toArray(new BaseComponent[0]);
    }

    /**
     * The rank lookup runs on every call, so a message with n item markers can resolve permissions
     * up to n+1 times. Ranked players get a gradient; everyone else gets a single colorized
     * component.
     */
    private static BaseComponent[] processTextMessage(Player player, String message) {
        String highestPermission = getHighestPriorityPermission(player);

        if (!highestPermission.equals("default") && GRADIENT_TEMPLATES.containsKey(highestPermission)) {
            return createMixedColorMessage(message, highestPermission);
        } else {
            return new BaseComponent[] { new TextComponent(ColorUtil.colorize(message)) };
        }
    }

    /**
     * Counts UTF-16 units over all segments, fixed-color ones included, and walks a shared index
     * so one gradient spans the whole message. Each uncoded unit gets its own component, colored
     * at position index/(total-1): with 5 units, the third (index 2) sits at 0.5.
     */
    private static BaseComponent[] createMixedColorMessage(String message, String permission) {
        String template = GRADIENT_TEMPLATES.get(permission);
        Color[] gradientColors = extractGradientColors(template);

        // A template with no "<#rrggbb>" stops falls back to plain colorized text.
        if (gradientColors.length == 0) {
            return createDefaultColorMessage(message);
        }

        List<MessageSegment> segments = parseMessageSegments(message);

        int totalVisibleChars = 0;
        for (MessageSegment segment : segments) {
            totalVisibleChars += segment.text.length();
        }

        // A message made only of color codes has no visible text and yields one empty component.
        if (totalVisibleChars == 0) {
            return new BaseComponent[] { new TextComponent("") };
        }

        List<BaseComponent> components = new ArrayList<>();
        int currentCharIndex = 0;

        for (MessageSegment segment : segments) {
            if (segment.text.isEmpty()) {
                continue;
            }

            // A fixed-color run becomes one component in that code's color, with no gradient.
            if (segment.hasFixedColor) {

                TextComponent component = new TextComponent(segment.text);
                component.setColor(segment.fixedColor);
                components.add(component);
            } else {

                for (int i = 0; i < segment.text.length(); i++) {
                    // A one-unit message would divide by zero, so it takes the midpoint 0.5
                    // instead.
                    float position = totalVisibleChars > 1 ?
                            (float) currentCharIndex / (totalVisibleChars - 1) : 0.5f;
                    Color charColor = interpolateColor(gradientColors, position);

                    // Lowercase six-digit hex, which ChatColor.of accepts with its leading '#'.
                    String hexColor = String.format("#%02x%02x%02x",
                            charColor.getRed(), charColor.getGreen(), charColor.getBlue());

                    // A surrogate pair stays whole in its first component; its second half is left empty.
                    boolean pairTail = i > 0 && Character.isSurrogatePair(segment.text.charAt(i - 1), segment.text.charAt(i));
                    TextComponent charComponent = new TextComponent(pairTail ? "" : new String(Character.toChars(segment.text.codePointAt(i))));
                    charComponent.setColor(net.md_5.bungee.api.ChatColor.of(hexColor));
                    components.add(charComponent);

                    // The index also advances for the empty tail component, matching
                    // totalVisibleChars, which counted both halves of the pair.
                    currentCharIndex++;
                }
            }

            // Fixed-color text still occupies positions along the gradient
            if (segment.hasFixedColor) {
                currentCharIndex += segment.text.length();
            }
        }

        return components.toArray(new BaseComponent[0]);
    }

    /**
     * Splits the message at each legacy code, drops the codes, and tags each run with the color in
     * force. Text before any code, or after a reset, carries null, which means gradient. Example:
     * "hi&cred" gives ("hi", null) and ("red", RED). Adjacent codes produce no empty segment.
     */
    private static List<MessageSegment> parseMessageSegments(String message) {
        List<MessageSegment> segments = new ArrayList<>();
        Matcher matcher = COLOR_PATTERN.matcher(message);

        int lastEnd = 0;
        net.md_5.bungee.api.ChatColor currentColor = null;

        while (matcher.find()) {

            if (matcher.start() > lastEnd) {
                String text = message.substring(lastEnd, matcher.start());
                segments.add(new MessageSegment(text, currentColor));
            }

            String colorCode = matcher.group(1);
            char colorChar = colorCode.charAt(1);

            // A reset clears the fixed color so later text returns to the gradient; any other code
            // replaces the current one rather than combining with it.
            if (colorChar == 'r' || colorChar == 'R') {
                currentColor = null;
            } else {
                currentColor = net.md_5.bungee.api.ChatColor.getByChar(colorChar);
            }

            lastEnd = matcher.end();
        }

        // Trailing text after the last code, or the whole message when it has no codes.
        if (lastEnd < message.length()) {
            String text = message.substring(lastEnd);
            segments.add(new MessageSegment(text, currentColor));
        }

        return segments;
    }

    /**
     * Collects each six-digit hex stop in template order; a template without stops gives an empty
     * array.
     */
    private static Color[] extractGradientColors(String template) {
        List<Color> colors = new ArrayList<>();

        Pattern colorPattern = Pattern.compile("<#([0-9a-fA-F]{6})>");
        Matcher matcher = colorPattern.matcher(template);

        while (matcher.find()) {
            String hex = matcher.group(1);
            colors.add(hexToColor(hex));
        }

        return colors.toArray(new Color[0]);
    }

    /**
     * One run of message text; a null fixedColor marks text that takes the gradient, and
     * hasFixedColor is derived from it once in the constructor.
     */
    private static class MessageSegment {
        String text;
        net.md_5.bungee.api.ChatColor fixedColor;
        boolean hasFixedColor;

        MessageSegment(String text, net.md_5.bungee.api.ChatColor fixedColor) {
            this.text = text;
            this.fixedColor = fixedColor;
            this.hasFixedColor = fixedColor != null;
        }
    }

    /**
     * Fallback for a template without color stops; returns one component, or one empty component
     * for empty input.
     */
    private static BaseComponent[] createDefaultColorMessage(String message) {
        if (message == null || message.isEmpty()) {
            return new BaseComponent[] { new TextComponent("") };
        }

        TextComponent component = new TextComponent(ColorUtil.colorize(message));
        return new BaseComponent[] { component };
    }

    /**
     * Reads the string as three two-digit hex pairs, so "ff6d00" gives 255, 109, 0; a parse
     * failure or a too-short string yields white.
     */
    private static Color hexToColor(String hex) {
        try {
            return new Color(
                    Integer.valueOf(hex.substring(0, 2), 16),
                    Integer.valueOf(hex.substring(2, 4), 16),
                    Integer.valueOf(hex.substring(4, 6), 16)
            );
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Divides 0..1 into colors.length-1 equal spans and blends linearly within the span that holds
     * the position. With five stops each span is 0.25: position 0.6 picks index 2 with local 0.4,
     * and position 1.0 is capped to index 3 with local 1.0, which gives the last stop. A single
     * color is returned unchanged.
     */
    private static Color interpolateColor(Color[] colors, float position) {
        if (colors.length == 1) {
            return colors[0];
        }

        position = Math.max(0, Math.min(1, position));

        float segment = 1.0f / (colors.length - 1);
        // The cap keeps index+1 in range when the position is exactly 1.
        int index = Math.min((int) (position / segment), colors.length - 2);

        float localPosition = (position - index * segment) / segment;

        Color start = colors[index];
        Color end = colors[index + 1];

        int red = (int) (start.getRed() + (end.getRed() - start.getRed()) * localPosition);
        int green = (int) (start.getGreen() + (end.getGreen() - start.getGreen()) * localPosition);
        int blue = (int) (start.getBlue() + (end.getBlue() - start.getBlue()) * localPosition);

        // Clamping keeps each channel within 0..255 against float rounding.
        return new Color(
                Math.min(Math.max(red, 0), 255),
                Math.min(Math.max(green, 0), 255),
                Math.min(Math.max(blue, 0), 255)
        );
    }

    /**
     * Null or empty nicks give an empty string; any other nick goes through ColorUtil.colorize.
     */
    public static String formatNickForDisplay(String nick) {
        if (nick == null || nick.isEmpty()) {
            return "";
        }

        return ColorUtil.colorize(nick);
    }

    /**
     * Strips codes first so code letters are never tested. Returns true on the first char found in
     * the CJK ideograph, CJK symbol and punctuation, or halfwidth/fullwidth form blocks, so
     * fullwidth Latin letters also count. It tests single chars, so ideographs stored as surrogate
     * pairs fall in surrogate blocks and do not count.
     */
    public static boolean containsChinese(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        String cleanStr = stripColorCodes(str);

        for (char c : cleanStr.toCharArray()) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
            if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                    ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                    ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                    ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                    ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    private static String stripColorCodes(String text) {
        if (text == null) return "";

        // Accepts both cases of the code letter, so "&Ahi" becomes "hi".
        return text.replaceAll("[&§][0-9a-fk-orA-FK-OR]", "");
    }

    /**
     * String-only form of getPlayerChatDisplay's visible text, with no brackets and no hover: the
     * colored nick, or the real name. While AFK it is prefixed with gray "[AFK] " and the nick's
     * colors are stripped.
     */
    public static String getPlayerDisplayName(Player player) {
        LengChat plugin = LengChat.getInstance();
        String realName = player.getName();
        String nick = plugin.getDatabaseManager().getNick(realName);

        LengAFKAPI lengAFKAPI = plugin.getLengAFKAPI();
        boolean isAFK = lengAFKAPI != null && lengAFKAPI.isAFK(player);

        if (nick != null && !nick.isEmpty()) {
            String formattedNick = formatNickForDisplay(nick);

            if (isAFK) {

                return ChatColor.GRAY + "[AFK] " + ChatColor.GRAY + ChatColor.stripColor(formattedNick);
            } else {

                return formattedNick;
            }
        } else {

            if (isAFK) {

                return ChatColor.GRAY + "[AFK] " + ChatColor.GRAY + realName;
            } else {

                return realName;
            }
        }
    }

    /**
     * Returns the same value as getPlayerDisplayName.
     */
    public static String getPlayerListName(Player player) {

        return getPlayerDisplayName(player);
    }

    /**
     * An empty hand gives a white "[空手]" label with no hover. Otherwise an empty parent component
     * holds white brackets around the item name. The hover is set on the parent so it covers the
     * brackets and the name.
     */
    private static BaseComponent[] createHandItemComponentSimple(Player player) {
        ItemStack handItem = player.getInventory().getItemInMainHand();

        // isAir also catches a non-null stack whose material is one of the air types.
        if (handItem == null || handItem.getType().isAir()) {
            TextComponent noItem = new TextComponent("[空手]");
            noItem.setColor(net.md_5.bungee.api.ChatColor.WHITE);
            return new BaseComponent[] { noItem };
        }

        TextComponent itemComponent = new TextComponent("");

        TextComponent leftBracket = new TextComponent("[");
        leftBracket.setColor(net.md_5.bungee.api.ChatColor.WHITE);

        String displayName = getItemDisplayName(handItem);
        BaseComponent[] nameComponents = new ComponentBuilder(ColorUtil.colorize(displayName)).create();

        TextComponent rightBracket = new TextComponent("]");
        rightBracket.setColor(net.md_5.bungee.api.ChatColor.WHITE);

        itemComponent.addExtra(leftBracket);

        for (BaseComponent comp : nameComponents) {
            itemComponent.addExtra(comp);
        }

        itemComponent.addExtra(rightBracket);

        itemComponent.setHoverEvent(createItemHoverEvent(handItem));

        return new BaseComponent[] { itemComponent };
    }

    /**
     * Uses the custom display name if one is set, otherwise a readable form of the material enum
     * name.
     */
    private static String getItemDisplayName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        } else {
            String materialName = item.getType().name();
            return formatMaterialName(materialName);
        }
    }

    /**
     * Drops any "namespace:" prefix, lowercases the name, and capitalizes each
     * underscore-separated word, so "DIAMOND_SWORD" gives "Diamond Sword". Empty words from
     * doubled underscores are skipped.
     */
    private static String formatMaterialName(String materialName) {
        if (materialName.contains(":")) {
            materialName = materialName.substring(materialName.indexOf(":") + 1);
        }

        String[] words = materialName.toLowerCase().split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1))
                        .append(" ");
            }
        }
        return result.toString().trim();
    }

    /**
     * Reads the letter at index 1 of the last color code in the custom name and maps it to a
     * Bungee color; no custom name, no code, or an unknown letter gives white.
     */
    private static net.md_5.bungee.api.ChatColor getItemColor(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String displayName = item.getItemMeta().getDisplayName();

            String lastColor = ColorUtil.getLastColorCode(displayName);

            if (!lastColor.isEmpty()) {
                char colorChar = lastColor.charAt(1);

                net.md_5.bungee.api.ChatColor color =
                        net.md_5.bungee.api.ChatColor.getByChar(colorChar);

                if (color != null) {
                    return color;
                }
            }
        }

        return net.md_5.bungee.api.ChatColor.WHITE;
    }

    /**
     * Builds a SHOW_ITEM hover from the namespaced material key and the stack size. Full NBT is
     * tried only for items with a custom name or lore. Otherwise, or when any reflective step
     * throws, the item is sent with an empty "{}" tag. An exception outside the inner block falls
     * back to the text card.
     */
    private static HoverEvent createItemHoverEvent(ItemStack item) {
        try {

            String materialKey = item.getType().getKey().toString();
            int amount = item.getAmount();

            ItemTag itemTag = null;

            if (item.hasItemMeta() &&
                    (item.getItemMeta().hasDisplayName() || item.getItemMeta().hasLore())) {

                // Serialize the item's NBT through CraftBukkit/NMS via reflection
                try {
                    Class<?> craftItemStackClass = Class.forName("org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack");
                    Method asNMSCopyMethod = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class);
                    // asNMSCopy is static, hence the null receiver; the toString of save's result
                    // is used as the NBT string.
                    Object nmsItem = asNMSCopyMethod.invoke(null, item);

                    Method saveMethod = nmsItem.getClass().getMethod("save",
                            Class.forName("net.minecraft.nbt.CompoundTag"));
                    Object compoundTag = Class.forName("net.minecraft.nbt.CompoundTag").getDeclaredConstructor().newInstance();
                    Object result = saveMethod.invoke(nmsItem, compoundTag);

                    String nbtData = result.toString();
                    if (nbtData != null && !nbtData.isEmpty()) {
                        itemTag = ItemTag.ofNbt(nbtData);
                    }
                } catch (Exception ignored) {

                }
            }

            if (itemTag != null) {
                return new HoverEvent(
                        HoverEvent.Action.SHOW_ITEM,
                        new Content[] { new Item(materialKey, amount, itemTag) }
                );
            } else {

                // Without item data the hover still shows the material and count.
                ItemTag emptyTag = ItemTag.ofNbt("{}");
                return new HoverEvent(
                        HoverEvent.Action.SHOW_ITEM,
                        new Content[] { new Item(materialKey, amount, emptyTag) }
                );
            }

        } catch (Exception e) {

            return createSimpleItemHoverEvent(item);
        }
    }

    /**
     * Text card listing the name, enum type, amount and each lore line indented by two spaces; it
     * is used only when building the SHOW_ITEM hover throws.
     */
    private static HoverEvent createSimpleItemHoverEvent(ItemStack item) {

        StringBuilder hoverText = new StringBuilder();

        hoverText.append(ChatColor.GOLD).append("物品信息\n");

        String displayName = getItemDisplayName(item);
        hoverText.append(ChatColor.GRAY).append("名称: ").append(ColorUtil.colorize(displayName)).append("\n");

        hoverText.append(ChatColor.GRAY).append("类型: ").append(ChatColor.AQUA).append(item.getType().name()).append("\n");
        hoverText.append(ChatColor.GRAY).append("数量: ").append(ChatColor.YELLOW).append(item.getAmount()).append("\n");

        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            hoverText.append(ChatColor.GRAY).append("描述:\n");
            for (String line : item.getItemMeta().getLore()) {
                hoverText.append("  ").append(ColorUtil.colorize(line)).append("\n");
            }
        }

        BaseComponent[] components = new BaseComponent[] {
                new TextComponent(ColorUtil.colorize(hoverText.toString()))
        };

        return new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] { new Text(components) });
    }

    /**
     * Casts the first element, which exists in both branches of createHandItemComponentSimple and
     * is a TextComponent in each.
     */
    private static TextComponent createHandItemComponent(Player player) {

        return (TextComponent) createHandItemComponentSimple(player)[0];
    }
}
