/*
 * Splits a chat message at color codes into segments and renders text as one hex-colored component
 * per character along a multi-stop gradient. parseMessage yields segments whose fixedColor is null
 * where no code, or a reset, is in force, and useGradient marks those for applyGradient.
 * applyGradient places each character by its index in the whole message, so callers pass a running
 * start index and the total length to keep the gradient continuous across segments.
 * interpolateGradient blends the two stops next to each position.
 */
package org.ixvinia.lengchat.utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * 混合颜色处理工具类
 * 处理混合颜色代码和渐变颜色
 */
public class MixedColorUtil {
    
    // 颜色代码模式
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("([&§][0-9a-fk-or])");
    
    /**
     * 消息片段类
     */
    public static class MessageSegment {
        /**
         * Holds no code markers, since parseMessage cuts each matched code out of the text.
         */
        public final String text;          // 片段文本
        public final ChatColor fixedColor; // 固定颜色（null表示使用渐变）
        
        public MessageSegment(String text, ChatColor fixedColor) {
            this.text = text;
            this.fixedColor = fixedColor;
        }
        
        public boolean hasFixedColor() {
            return fixedColor != null;
        }
        
        public boolean useGradient() {
            return fixedColor == null;
        }
        
        /**
         * Counted in UTF-16 chars, the same unit applyGradient uses for its start index and total,
         * so summing segment lengths gives totalChars.
         */
        public int length() {
            return text.length();
        }
    }
    
    /**
     * 解析消息中的颜色代码，生成消息片段列表
     * @param message 原始消息
     * @return 消息片段数组
     */
    public static MessageSegment[] parseMessage(String message) {
        if (message == null || message.isEmpty()) {
            return new MessageSegment[0];
        }
        
        List<MessageSegment> segments = new ArrayList<>();
        // Only digits and lowercase letters are matched after & or §, so &A or §L stays in the
        // text as plain characters.
        Matcher matcher = COLOR_CODE_PATTERN.matcher(message);
        int lastIndex = 0;
        ChatColor currentColor = null; // 当前活动颜色
        
        // Text before each code takes the color active before it, and every matched code but r
        // then replaces currentColor, format codes included. Example: "ab&cde&rf" gives ab (null),
        // de (red), f (null).
        while (matcher.find()) {
            // 提取颜色代码前的文本
            if (matcher.start() > lastIndex) {
                String text = message.substring(lastIndex, matcher.start());
                // Back-to-back codes, or a code at index 0, add no empty segment, and a code at
                // the very end adds none either.
                segments.add(new MessageSegment(text, currentColor));
            }
            
            // 处理颜色代码
            String code = matcher.group(1);
            char colorChar = code.charAt(1);
            
            if (colorChar == 'r' || colorChar == 'R') {
                // 重置格式，回到渐变模式
                currentColor = null;
            } else {
                // 设置新颜色
                currentColor = ChatColor.getByChar(colorChar);
            }
            
            lastIndex = matcher.end();
        }
        
        // 添加剩余文本
        if (lastIndex < message.length()) {
            String text = message.substring(lastIndex);
            segments.add(new MessageSegment(text, currentColor));
        }
        
        return segments.toArray(new MessageSegment[0]);
    }
    
    /**
     * 为文本应用渐变颜色
     * @param text 片段文本
     * @param gradientColors 渐变颜色数组
     * @param startCharIndex 片段在整个消息中的起始字符索引
     * @param totalChars 整个消息的总字符数（用于渐变计算）
     * @return 渐变后的文本组件数组
     */
    public static TextComponent[] applyGradient(String text, 
                                               Color[] gradientColors, 
                                               int startCharIndex, 
                                               int totalChars) {
        if (text == null || text.isEmpty() || gradientColors.length == 0) {
            return new TextComponent[0];
        }
        
        TextComponent[] components = new TextComponent[text.length()];
        
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            // 计算当前字符在整个渐变中的位置（0.0-1.0）
            float position;
            // Example: totalChars 5, startCharIndex 3, i 1 gives 4 / 4 = 1.0, the last stop;
            // positions past 1.0 are clamped in interpolateGradient.
            if (totalChars > 1) {
                position = (float)(startCharIndex + i) / (totalChars - 1);
            } else {
                position = 0.5f; // 如果只有一个字符，使用中间颜色
            }
            
            // 计算当前位置的颜色
            Color color = interpolateGradient(gradientColors, position);
            
            // 转换为十六进制颜色代码
            String hexColor = String.format("#%02x%02x%02x", 
                color.getRed(), color.getGreen(), color.getBlue());
            
            // 创建带颜色的文本组件
            // A surrogate pair stays whole in its first component; its second half is left empty.
            boolean pairTail = i > 0 && Character.isSurrogatePair(text.charAt(i - 1), c);
            TextComponent component = new TextComponent(pairTail ? "" : new String(Character.toChars(text.codePointAt(i))));
            // Each component carries its own hex color, which is why the output has one component
            // per char rather than one per segment.
            component.setColor(ChatColor.of(hexColor));
            components[i] = component;
        }
        
        return components;
    }
    
    /**
     * 插值计算渐变颜色
     */
    private static Color interpolateGradient(Color[] colors, float position) {
        position = Math.max(0.0f, Math.min(1.0f, position));
        
        if (colors.length == 1) {
            return colors[0];
        }
        
        // 确定位置对应的颜色段
        float segment = 1.0f / (colors.length - 1);
        // With three stops the segment width is 0.5; position 0.75 gives index 1 and localPos 0.5,
        // halfway from colors[1] to colors[2]. Position 1.0 would give index 2, so the cap keeps
        // index + 1 in range and yields localPos 1.0, exactly the last stop.
        int index = Math.min((int)(position / segment), colors.length - 2);
        
        // 计算在当前段中的位置
        float localPos = (position - (index * segment)) / segment;
        
        // 线性插值
        Color start = colors[index];
        Color end = colors[index + 1];
        
        // Each channel is truncated toward zero by the int cast, not rounded.
        return new Color(
            (int)(start.getRed() + (end.getRed() - start.getRed()) * localPos),
            (int)(start.getGreen() + (end.getGreen() - start.getGreen()) * localPos),
            (int)(start.getBlue() + (end.getBlue() - start.getBlue()) * localPos)
        );
    }
}
