package org.ixvinia.lengchat.utils;

import org.bukkit.ChatColor;

/**
 * 颜色转换工具类
 */
public class ColorUtil {
    
    /**
     * 将§颜色代码统一转换为&颜色代码，并应用Bukkit颜色代码
     * @param message 原始消息
     * @return 转换和应用颜色后的消息
     */
    public static String colorize(String message) {
        // Null and empty input both yield an empty string, so callers never receive null back.
        if (message == null || message.isEmpty()) {
            return "";
        }
        
        // 如果消息包含§符号，先转换为&符号
        String processedMessage = message.replace('§', '&');
        // 应用Bukkit颜色代码转换
        return ChatColor.translateAlternateColorCodes('&', processedMessage);
    }
    
    /**
     * 移除颜色代码
     * @param message 原始消息
     * @return 移除颜色代码后的消息
     */
    public static String stripColor(String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }
        // Colorized first, so that '&' codes are removed as well as '§' ones.
        return ChatColor.stripColor(colorize(message));
    }
    
    /**
     * 仅应用&前缀的颜色代码
     * @param message 原始消息
     * @return 应用颜色后的消息
     */
    public static String colorizeOnlyAmpersand(String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    /**
     * 检查消息是否包含颜色代码
     * @param message 待检查的消息
     * @return 是否包含颜色代码
     */
    public static boolean containsColorCodes(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        // 检查&或§开头的颜色代码
        return message.contains("&") || message.contains("§");
    }
    
    /**
     * 获取消息中最后一个颜色代码
     * @param message 原始消息
     * @return 最后一个颜色代码，如果没有则返回空字符串
     */
    public static String getLastColorCode(String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }
        
        // 从后向前查找颜色代码
        for (int i = message.length() - 2; i >= 0; i--) {
            char c = message.charAt(i);
            if (c == '&' || c == '§') {
                char next = message.charAt(i + 1);
                if (isColorChar(next)) {
                    // Returns the two-character code as written, keeping its original prefix, '&'
                    // or '§'.
                    return message.substring(i, i + 2);
                }
            }
        }
        return "";
    }
    
    /**
     * 检查字符是否为颜色代码字符
     * @param c 待检查的字符
     * @return 是否为颜色代码字符
     */
    private static boolean isColorChar(char c) {
        // Bukkit颜色代码和格式代码
        String colorChars = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
        // Accepts both upper and lower case, matching the letters that
        // translateAlternateColorCodes accepts.
        return colorChars.indexOf(c) != -1;
    }
}
