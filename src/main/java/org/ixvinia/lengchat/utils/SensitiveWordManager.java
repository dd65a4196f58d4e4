/*
 * Keeps a set of blocked words read from a UTF-8 text file under the plugin's data folder and
 * tests chat text against it by plain substring search. The single instance is built on the first
 * getInstance call from LengChat.getInstance(), and creates the word directory then. initialize
 * loads the file and, when it is missing or yields no words, writes an example file instead.
 * Checks first strip color codes and then scan a copy of the set, while reload refills the set
 * holding its lock, which the copy also takes.
 */
package org.ixvinia.lengchat.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.ixvinia.lengchat.LengChat;

/**
 * 敏感词管理器
 * 仅使用本地文件进行敏感词检测
 */
public class SensitiveWordManager {
    
    private static SensitiveWordManager instance;
    private final LengChat plugin;
    
    // 敏感词库
    private final Set<String> sensitiveWords = Collections.synchronizedSet(new HashSet<>());
    
    // 敏感词文件配置
    private final File wordDir;
    private final File wordFile;
    
    private SensitiveWordManager(LengChat plugin) {
        this.plugin = plugin;
        
        // 设置敏感词库目录和文件
        this.wordDir = new File(plugin.getDataFolder(), "sensitive_words");
        // Made here so createExampleWordFile can open the file with its parent directory present.
        if (!this.wordDir.exists()) {
            this.wordDir.mkdirs();
        }
        this.wordFile = new File(this.wordDir, "sensitive_words.txt");
    }
    
    /**
     * 获取单例实例
     */
    public static SensitiveWordManager getInstance() {
        // Created on first call, so the plugin instance must already be set by then.
        if (instance == null) {
            instance = new SensitiveWordManager(LengChat.getInstance());
        }
        return instance;
    }
    
    /**
     * 初始化敏感词管理器
     */
    public void initialize() {
        boolean usingLocal = loadLocalWords();
        
        // usingLocal is true whenever the file was read, even with zero words, so an empty or
        // comment-only file lands in the second branch.
        if (usingLocal && !sensitiveWords.isEmpty()) {
            plugin.getLogger().info(ChatColor.GREEN + "已加载 " + sensitiveWords.size() + " 个敏感词");
        } else if (usingLocal && sensitiveWords.isEmpty()) {
            // The example file replaces the existing one, and its words are only written, not read
            // back, so the set stays empty until reload.
            plugin.getLogger().warning(ChatColor.YELLOW + "敏感词库文件为空，请在 " + wordFile.getPath() + " 中添加敏感词");
            // 创建一些示例敏感词供用户参考
            createExampleWordFile();
        } else {
            plugin.getLogger().warning(ChatColor.YELLOW + "本地敏感词库不存在，已创建示例文件: " + wordFile.getPath());
            createExampleWordFile();
        }
    }
    
    /**
     * 加载本地敏感词库
     */
    private boolean loadLocalWords() {
        // A missing file returns false before anything is cleared.
        if (!wordFile.exists()) {
            return false;
        }
        
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(wordFile), StandardCharsets.UTF_8))) {
            
            // Reached only once the file has opened, so a failed open leaves the earlier words in
            // place, while a read error midway leaves the words read so far.
            sensitiveWords.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimmed lines are stored as they are, so matching is case-sensitive and exact
                // duplicates collapse in the set; "Admin" and " admin " give two entries, Admin
                // and admin.
                line = line.trim();
                // 跳过空行和注释行
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
                    continue;
                }
                sensitiveWords.add(line);
            }
            
            // True even when every line was skipped, which initialize treats as an empty library.
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("加载本地敏感词库失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 创建示例敏感词库文件
     */
    private void createExampleWordFile() {
        // FileOutputStream without append overwrites any existing file.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(wordFile), StandardCharsets.UTF_8))) {
            
            // Header lines start with # so loadLocalWords skips them on the next load.
            writer.write("# LengChat 敏感词库文件\n");
            writer.write("# 位置: plugins/LengChat/sensitive_words/sensitive_words.txt\n");
            writer.write("# 每行一个敏感词，支持中文、英文、符号\n");
            writer.write("# 注释以 # 或 // 开头\n");
            writer.write("# 更新时间: " + new Date() + "\n\n");
            
            // 一些常见示例
            String[] exampleWords = {
                "admin", "管理员", "op", "gm", "server", "服主",
                "fuck", "shit", "damn", "asshole",
                "色情", "暴力", "毒品", "赌博", "诈骗"
            };
            
            writer.write("# 示例敏感词:\n");
            for (String word : exampleWords) {
                writer.write(word + "\n");
            }
            
            plugin.getLogger().info("已创建示例敏感词库文件: " + wordFile.getPath());
        } catch (IOException e) {
            plugin.getLogger().severe("创建敏感词库文件失败: " + e.getMessage());
        }
    }
    
    /**
     * 检查文本是否包含敏感词
     * @param text 需要检查的文本
     * @return 如果包含敏感词返回true，否则返回false
     */
    public boolean containsSensitiveWord(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        
        if (sensitiveWords.isEmpty()) {
            return false;
        }
        
        // 移除颜色代码和格式代码
        String cleanText = ChatColor.stripColor(text);
        
        // 移除未转换的&或§颜色代码
        cleanText = cleanText.replaceAll("[&§][0-9a-fk-or]", "");
        
        // 检查是否包含敏感词
        // A copy, taken under the set's lock, so a reload cannot change the list mid-loop.
        for (String word : new ArrayList<>(sensitiveWords)) {
            // Example: with the word fuck, the input "fu&lck" becomes "fuck" once the & code is
            // removed, and matches; a § code is removed by stripColor the same way.
            if (cleanText.contains(word)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 查找文本中包含的敏感词
     * @param text 需要检查的文本
     * @return 包含的敏感词列表
     */
    public List<String> findSensitiveWords(String text) {
        List<String> foundWords = new ArrayList<>();
        
        if (text == null || text.isEmpty() || sensitiveWords.isEmpty()) {
            return foundWords;
        }
        
        String cleanText = ChatColor.stripColor(text);
        cleanText = cleanText.replaceAll("[&§][0-9a-fk-or]", "");
        
        // A copy, taken under the set's lock, so a reload cannot change the list mid-loop.
        for (String word : new ArrayList<>(sensitiveWords)) {
            // Each word is listed once, in set iteration order rather than the order it appears in
            // the text, and overlapping words such as ab and abc are both reported.
            if (cleanText.contains(word)) {
                foundWords.add(word);
            }
        }
        
        return foundWords;
    }
    
    /**
     * 重新加载敏感词库
     */
    public void reload() {
        // Clearing first means that if the file is missing, the word list stays empty until the
        // next successful load.
        // Held across clear and refill, so a check sees the old or the new list, never a part.
        synchronized (sensitiveWords) {
            sensitiveWords.clear();
            loadLocalWords();
        }
        // Logged after the lock is released, so the count can reflect a later change.
        plugin.getLogger().info(ChatColor.GREEN + "敏感词库已重新加载，当前词数: " + sensitiveWords.size());
    }
    
    /**
     * 获取当前敏感词数量
     */
    public int getWordCount() {
        return sensitiveWords.size();
    }
    
    /**
     * 获取所有敏感词（只读）
     */
    public Set<String> getAllWords() {
        // A live read-only view: later reloads show through it, and callers cannot add or remove
        // words.
        return Collections.unmodifiableSet(sensitiveWords);
    }
}
