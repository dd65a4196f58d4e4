/*
 * Calls MixedColorUtil directly and reads SensitiveWordManager from an enabled plugin.
 * parseMessage splits text at colour codes into fixed-colour runs and gradient runs, and
 * applyGradient colours a run by each character's place in the whole message. The word test writes
 * the word file before enabling, so the plugin loads it. It then rewrites the file and calls
 * reload.
 */
package org.ixvinia.lengchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.ixvinia.lengchat.utils.MixedColorUtil;
import org.ixvinia.lengchat.utils.MixedColorUtil.MessageSegment;
import org.ixvinia.lengchat.utils.SensitiveWordManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Job 13, MixedColorUtil, and job 14, the sensitive words. */
class ColorAndWordsTest {
    @TempDir
    Path root;

    /**
     * Collects the hex name of each component's own colour, in order.
     */
    static List<String> colors(TextComponent[] components) {
        return Arrays.stream(components).map(component -> component.getColorRaw().getName()).toList();
    }

    @Test
    void parseMessageSplitsIntoFixedAndGradientSegments() {
        // &c starts a red run and §r returns to the gradient, so both & and § work as code
        // markers.
        MessageSegment[] segments = MixedColorUtil.parseMessage("ab&ccd§ref");
        assertEquals(List.of("ab", "cd", "ef"), Arrays.stream(segments).map(segment -> segment.text).toList());
        assertTrue(segments[0].useGradient());
        assertEquals(ChatColor.RED, segments[1].fixedColor);
        assertNull(segments[2].fixedColor);
        // Empty input gives no segments at all.
        assertEquals(0, MixedColorUtil.parseMessage("").length);
    }

    @Test
    void applyGradientColoursEachCharacterByItsPlaceInTheMessage() {
        Color[] blackToWhite = {Color.BLACK, Color.WHITE};
        assertEquals(List.of("#000000", "#7f7f7f", "#ffffff"),
                colors(MixedColorUtil.applyGradient("abc", blackToWhite, 0, 3)));
        assertEquals(List.of("#7f7f7f", "#ffffff"), colors(MixedColorUtil.applyGradient("bc", blackToWhite, 1, 3)));
        // A lone character takes the midpoint colour, not the first colour of the gradient.
        assertEquals(List.of("#7f7f7f"), colors(MixedColorUtil.applyGradient("x", blackToWhite, 0, 1)));
    }

    @Test
    void wordFileSkipsCommentsAndMatchesWithoutColourCodesThenReloads() throws Exception {
        Path file = root.resolve("plugins/LengChat/sensitive_words/sensitive_words.txt");
        Files.createDirectories(file.getParent());
        // Lines starting with # or //, and blank lines, are skipped, and each word is trimmed.
        Files.writeString(file, "# 注释\n// 注释\n\n  坏蛋  \nBad\n");
        LengChat plugin = (LengChat) new StandInServer(root.toFile()).enablePlugin();
        SensitiveWordManager words = plugin.getSensitiveWordManager();
        assertEquals(Set.of("坏蛋", "Bad"), words.getAllWords());
        assertEquals(2, words.getWordCount());

        // Colour codes inside the text are dropped before matching, so 坏&a蛋 still matches 坏蛋.
        // Matching is case-sensitive, so "bad" misses Bad.
        assertTrue(words.containsSensitiveWord("大§c坏&a蛋"));
        assertFalse(words.containsSensitiveWord("bad"));
        assertEquals(Set.of("坏蛋", "Bad"), Set.copyOf(words.findSensitiveWords("坏蛋 and Bad")));

        Files.writeString(file, "新词\n");
        // reload replaces the whole set with the file's contents rather than adding to it.
        words.reload();
        assertEquals(Set.of("新词"), words.getAllWords());
    }
}
