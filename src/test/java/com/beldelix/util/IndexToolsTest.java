/*
 * Tests the desktop index tools on small dictionaries written to a temporary folder.
 * CreateIndex.main builds the .piny, .simp and .engl index files beside a tab-separated
 * dictionary. QueryIndex searches those files through a QueryCommand and returns QueryHit rows.
 * The main methods' output is captured by swapping System.out. The static IndexUser helpers and
 * QueryCommand's comparison, which test index choice and wildcard matching, are checked directly.
 */
package com.beldelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The desktop tools CreateIndex and QueryIndex, and the index rules they share with the app. */
public class IndexToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Swaps System.out for a UTF-8 buffer and restores it in finally, so a run that throws still
	 * leaves the real stream in place. UTF-8 keeps the Chinese output intact.
	 */
	private static String captureOut(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Opens a fresh QueryIndex for one search and destroys it before asserting, so a wrong count
	 * still releases it. The term serves as the failure message.
	 */
	private static QueryHit only(String dict, String index, String term) throws Exception {
		QueryIndex qi = new QueryIndex();
		List<QueryHit> hits = qi.search(new QueryCommand(dict, index, term));
		qi.destroy();
		assertEquals(term, 1, hits.size());
		return hits.get(0);
	}

	@Test
	public void createIndexWritesTheSortedIndexesThatQueryIndexSearches() throws Exception {
		String dict = folder.getRoot() + "/dict";
		// Each row holds simplified, traditional, pinyin, English and level, split by tabs. Of
		// these ten lines the three short ones are dropped, which leaves 7 records.
		Files.write(Paths.get(dict), String.join("\n",
				"我\t我\two3\tI,me\t1",
				"我们\t我們\two3 men5\twe,us\t1",
				"a line with no tab",
				"猫\t貓",
				"狗\t狗\tgou3",
				"丈夫\t丈夫\tzhang4 fu5\thusband\t2",
				"中华人民共和国\t中華人民共和國\tzhong1 hua2 ren2 min2 gong4 he2 guo2\tPRC\t1",
				"女\t女\tnu:3\tfemale,woman\t2",
				"好\t好\thao3\tgood,to be fond of\t1",
				"帮助\t幫助\tbang1 zhu4\tto help sb,(slang) aid\t2", "").getBytes(StandardCharsets.UTF_8));

		String printed = captureOut(() -> CreateIndex.main(new String[] {dict}));
		assertTrue(printed.contains("File: " + dict + ".piny.idx has 7 records"));
		// Each .simp.idx record takes CHINESE_IDX_SIZE bytes plus 4, so the file length is 7 times
		// that.
		assertEquals(7 * (IndexUser.CHINESE_IDX_SIZE + 4), new File(dict + ".simp.idx").length());

		assertEquals("我", only(dict, ".piny.idx", "wo3").getSimplifed());
		// nu:3 becomes nǚ, with a trailing space after the syllable.
		assertEquals("nǚ ", only(dict, ".piny.idx", "nu:3").getPinyin());
		assertEquals("我們", only(dict, ".simp.idx", "我们").getTraditional());
		// A five-character prefix finds the seven-character word.
		assertEquals("中華人民共和國", only(dict, ".simp.idx", "中华人民共").getTraditional());
		assertEquals("husband", only(dict, ".engl.idx", "husband").getEnglish());
		// The stored English has "sb" spelled out and a space after each comma.
		assertEquals("to help somebody, (slang) aid", only(dict, ".engl.idx", "aid").getEnglish());
		assertEquals("1", only(dict, ".engl.idx", "fond").getHSKLevel());
		QueryIndex qi = new QueryIndex();
		// For these terms search returns null rather than an empty list.
		assertNull(qi.search(new QueryCommand(dict, ".engl.idx", "of")));
		assertNull(qi.search(new QueryCommand(dict, ".engl.idx", "(slang)")));
		qi.destroy();

		// main prints simplified, English, pinyin and level on one line.
		assertEquals("我 I, me wǒ  1\n", captureOut(() -> QueryIndex.main(new String[] {dict, ".piny.idx", "wo3"})));
	}

	@Test
	public void aWordAtOffsets65536ApartIsIndexedAtBoth() throws Exception {
		String dict = folder.getRoot() + "/dict";
		// The first row takes 4 + 10 bytes, the second 4 + 65518, so the third starts at 65536.
		Files.write(Paths.get(dict), ("a\ta\ta1\tfoo\nb\t" + "x".repeat(65509) + "\tb1\tbar\nc\tc\tc1\tfoo\n").getBytes(StandardCharsets.UTF_8));
		captureOut(() -> CreateIndex.main(new String[] {dict}));
		QueryIndex qi = new QueryIndex();
		// Both foo rows come back, so the entry at offset 65536 does not replace the one at offset
		// 0.
		assertEquals(2, qi.search(new QueryCommand(dict, ".engl.idx", "foo")).size());
		qi.destroy();
	}

	@Test
	public void queryIndexWithFewerThanThreeArgumentsPrintsItsUsageAndExits1() throws Exception {
		// Runs main in a child JVM so the test can read its exit status. The classpath is the
		// location QueryIndex was loaded from, and stderr is merged so the usage text is caught on
		// either stream.
		String classes = new File(QueryIndex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				QueryIndex.class.getName(), "dict", ".piny.idx").redirectErrorStream(true).start();
		String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, p.waitFor());
		assertTrue(printed.contains("QueryIndex <dictionary> <index> <criteria>"));
	}

	@Test
	public void toPinyinMarksTheFirstVowelInAoeiuOrder() {
		// Digits 1 to 4 mark the first of a, o, e, i, u that is present. gui4 has no a, o or e, so
		// i takes the grave accent. 5 or no digit leaves the syllable plain, and u: becomes ü.
		assertEquals("wǒ", IndexUser.toPinyin("wo3"));
		assertEquals("guì", IndexUser.toPinyin("gui4"));
		assertEquals("xué", IndexUser.toPinyin("xue2"));
		assertEquals("lǜ", IndexUser.toPinyin("lu:4"));
		assertEquals("ma", IndexUser.toPinyin("ma5"));
		assertEquals("de", IndexUser.toPinyin("de"));
		assertEquals("", IndexUser.toPinyin(""));
	}

	@Test
	public void vowelsAndTonesChooseTheIndex() {
		// Here v does not count as a vowel, while a digit, - or ? counts as a tone, and Chinese
		// text has neither.
		assertTrue(IndexUser.hasVowel("Good") && !IndexUser.hasTone("Good"));
		assertTrue(!IndexUser.hasVowel("lv4") && IndexUser.hasTone("lv4"));
		assertTrue(IndexUser.hasTone("wo-") && IndexUser.hasTone("ni?"));
		assertFalse(IndexUser.hasVowel("你好") || IndexUser.hasTone("你好"));
	}

	@Test
	public void wildcardsMatchAToneDigitOrARunOfLetters() {
		// compareTo returns 0 on a match and otherwise orders the term against the entry. Here -
		// stands for one tone digit, so "wo-" matches "wo3" but sorts after "wo3 men5", while ?
		// also matched the "3 hao3" after "ni". A lone - is not fuzzy.
		QueryCommand tone = new QueryCommand("x", ".piny.idx", "wo-");
		assertEquals(0, tone.compareTo("wo3"));
		assertTrue(tone.compareTo("wo3 men5") > 0);
		QueryCommand run = new QueryCommand("x", ".piny.idx", "ni?");
		assertEquals(0, run.compareTo("ni3 hao3"));
		assertTrue(run.compareTo("ma1") < 0);
		assertFalse(new QueryCommand("x", ".piny.idx", "-").isFuzzy());
		assertTrue(new QueryCommand("x", ".piny.idx", "-").compareTo("wo3") > 0);
	}
}
