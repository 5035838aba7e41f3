/*
 * Unit tests that pin the behaviour of two helper classes: SimpleNoteUtil's string, e-mail, Base64
 * and folder helpers, and PathUtil's MIME, file-copy and charset helpers. Each test calls the
 * helpers directly and checks their return values or the files they leave in a JUnit temporary
 * folder, under the Robolectric runner.
 */
package tallaLio.easyNote.calendar.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SimpleNoteUtil's text helpers and PathUtil's file helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * JUnit gives each test a fresh, empty folder and deletes it afterwards, so files from one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void phoneNumbersLoseTheCountryCodeAndDialPrefixes() {
		assertNull(SimpleNoteUtil.removeRedundanceStr(null));
		// A string this short comes back unchanged; the longer one on the next line loses its
		// leading "+86".
		assertEquals("+861", SimpleNoteUtil.removeRedundanceStr("+861"));
		assertEquals("13800138000", SimpleNoteUtil.removeRedundanceStr("+8613800138000"));
		assertEquals("13800138000", SimpleNoteUtil.removeRedundanceStr("179511259313800138000"));
		// Only the leading "17951" goes here, while the longer input above loses more than that
		// before the 11-digit number.
		assertEquals("1380", SimpleNoteUtil.removeRedundanceStr("179511380"));
	}

	@Test
	public void chineseCharactersCountTwoBytes() {
		assertTrue(SimpleNoteUtil.isChinaChar("中"));
		// isChinaChar is true only for one single character, and the full-width comma does not
		// count.
		assertFalse(SimpleNoteUtil.isChinaChar("中文"));
		assertFalse(SimpleNoteUtil.isChinaChar("，"));
		assertTrue(SimpleNoteUtil.isContainChinaChar("abc中"));
		assertFalse(SimpleNoteUtil.isContainChinaChar("abc"));
		// Each Chinese character counts two and each ASCII letter one: 2+2+1+1 = 6.
		assertEquals(6, SimpleNoteUtil.getStrByteCount("中文ab"));
		// A limit of 3 fits the first character (2) but not the second (2+2 = 4).
		assertEquals("中", SimpleNoteUtil.getByteCountString("中文ab", 3));
		// The newline turns into a space, and all 6 bytes fit under the limit of 10.
		assertEquals("中文 a", SimpleNoteUtil.getByteCountString("中文\na", 10));
		// A limit of 0 returns the text untouched, newline included.
		assertEquals("a\nb", SimpleNoteUtil.getByteCountString("a\nb", 0));
		assertNull(SimpleNoteUtil.getByteCountString("", 3));
	}

	@Test
	public void filtersAndCuts() {
		assertTrue(SimpleNoteUtil.isNeedFilter("a#b"));
		assertFalse(SimpleNoteUtil.isNeedFilter("a-b"));
		// Surrounding spaces, '#' and the 【】 brackets are all dropped.
		assertEquals("ab", SimpleNoteUtil.stringFilter(" a#b【】 "));
		assertEquals("Tab", SimpleNoteUtil.dualAliasName("Tab(A)[B]"));
		assertEquals("机", SimpleNoteUtil.dualAliasName("机《x》"));
		// The index is that of the ideographic full stop, here position 2.
		assertEquals(2, (int) SimpleNoteUtil.getSplitCharIndex("ab。c"));
		assertEquals(-1, (int) SimpleNoteUtil.getSplitCharIndex("abc"));
		// The second argument is a regular expression, hence the escaped dot.
		assertTrue(SimpleNoteUtil.isInclude("x.y", "\\."));
		assertFalse(SimpleNoteUtil.isInclude("", "\\."));
		// Text longer than the limit keeps limit minus one characters, text of exactly the limit
		// is kept, and a limit of 0 gives null.
		assertEquals("abc", SimpleNoteUtil.getString("abcdef", 4));
		assertEquals("abcd", SimpleNoteUtil.getString("abcd", 4));
		assertNull(SimpleNoteUtil.getString("abc", 0));
		// Unlike getString, this cuts to exactly the limit, and null becomes an empty string.
		assertEquals("abcd", SimpleNoteUtil.getCurLengthStr("abcdef", 4));
		assertEquals("", SimpleNoteUtil.getCurLengthStr(null, 4));
	}

	@Test
	public void emailChecks() {
		assertTrue(SimpleNoteUtil.validateEmail("a_b.c@mail-x.example.cn"));
		assertFalse(SimpleNoteUtil.validateEmail("a@b"));
		assertFalse(SimpleNoteUtil.validateEmail(""));
		// Entries are split on ';', spaces inside an entry are ignored and empty entries are
		// skipped.
		assertTrue(SimpleNoteUtil.validateBatchEmail("a@b.com; c @d.cn;;"));
		// One invalid entry makes the whole batch fail.
		assertFalse(SimpleNoteUtil.validateBatchEmail("a@b.com;bad"));
	}

	@Test
	public void base64BothWays() {
		String encoded = SimpleNoteUtil.base64Encode("{\"day\":\"农历\"}");
		// The expected text ends with a newline, and the decoder on the next line accepts it back.
		assertEquals("eyJkYXkiOiLlhpzljoYifQ==\n", encoded);
		assertEquals("{\"day\":\"农历\"}", SimpleNoteUtil.base64Decode(encoded));
	}

	@Test
	public void sdCardFilesAndFolders() throws IOException {
		File dir = new File(folder.getRoot(), "a/b");
		// The nested folders a/b are created as needed and the same path is returned.
		assertEquals(dir.getPath(), SimpleNoteUtil.getExternalDir(dir.getPath()));
		assertTrue(dir.isDirectory());
		File note = new File(dir, "n.TXT");
		SimpleNoteUtil.saveContentToSdCard(note.getPath(), "便签");
		assertEquals("便签", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
		// Saving empty content leaves the earlier file as it was.
		SimpleNoteUtil.saveContentToSdCard(note.getPath(), "");
		assertEquals("便签", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
		new File(dir, "m.txt").createNewFile();
		// Both n.TXT and m.txt match ".txt", yet ".TXT" matches neither.
		assertEquals(2, SimpleNoteUtil.getSuffixListFile(dir.getPath(), ".txt").length);
		assertEquals(0, SimpleNoteUtil.getSuffixListFile(dir.getPath(), ".TXT").length);
	}

	@Test
	public void mimeTypesByExtension() {
		assertEquals("application/vnd.android.package-archive", PathUtil.getMIMEType(new File("a.apk")));
		// The extension is matched regardless of case.
		assertEquals("audio/*", PathUtil.getMIMEType(new File("song.MP3")));
		assertEquals("video/*", PathUtil.getMIMEType(new File("v.rmvb")));
		assertEquals("image/*", PathUtil.getMIMEType(new File("p.jpeg")));
		assertNull(PathUtil.getMIMEType(new File("README")));
		// A trailing dot with nothing after it counts as no extension.
		assertNull(PathUtil.getMIMEType(new File("x.")));
		assertNull(PathUtil.getMIMEType(null));
	}

	@Test
	public void writeCopyRenameAndDelete() throws IOException {
		File a = new File(folder.getRoot(), "a.txt");
		PathUtil.writeFileToSdcard("日历", a.getPath());
		// The text is written in the platform's default charset, followed by a line separator.
		assertEquals("日历" + System.lineSeparator(), new String(Files.readAllBytes(a.toPath()), Charset.defaultCharset()));
		File s = new File(folder.getRoot(), "s.bin");
		PathUtil.writeStreamFileToSdcard(new ByteArrayInputStream(new byte[3000]), s.getPath());
		assertEquals(3000, s.length());
		File c = new File(folder.getRoot(), "c.txt");
		PathUtil.copyFile(a.getPath(), c.getPath());
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(c.toPath()));
		File r = new File(folder.getRoot(), "r.txt");
		PathUtil.renameFile(c.getPath(), r.getPath());
		assertFalse(c.exists());
		assertTrue(r.exists());
		// a failed rename, into a folder that is missing, keeps the source
		PathUtil.renameFile(r.getPath(), new File(folder.getRoot(), "missing/r.txt").getPath());
		assertTrue(r.exists());
		assertTrue(PathUtil.isFileExist(r.getPath()));
		assertTrue(PathUtil.deleteFile(r.getPath()));
		// Deleting a file that is already gone returns false.
		assertFalse(PathUtil.deleteFile(r.getPath()));
		assertFalse(PathUtil.isFileExist(""));
	}

	/**
	 * Writes the exact given bytes to a file in the temporary folder and closes the stream before
	 * returning.
	 */
	private File withBytes(String name, byte[] bytes) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	@Test
	public void charsetByByteOrderMark() throws IOException {
		BufferedReader utf8 = PathUtil.getCurCharFormat(withBytes("u8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xE6, (byte) 0x97, (byte) 0xA5 }));
		// For this file the byte order mark stays as the first character of the line.
		assertEquals("\uFEFF日", utf8.readLine());
		BufferedReader utf16 = PathUtil.getCurCharFormat(withBytes("u16", new byte[] { (byte) 0xFF, (byte) 0xFE, 0x65, 0x65 }));
		// Here no mark character is expected, so this reader drops it.
		assertEquals("敥", utf16.readLine());
		BufferedReader be = PathUtil.getCurCharFormat(withBytes("be", new byte[] { (byte) 0xFE, (byte) 0xFF, 0x65, 0xE5 - 256 }));
		assertEquals("\uFEFF\u65E5", be.readLine());
		BufferedReader gbk = PathUtil.getCurCharFormat(withBytes("gbk", "日历".getBytes("GBK")));
		assertEquals("日历", gbk.readLine());
		// A missing file gives null instead of an exception.
		assertNull(PathUtil.getCurCharFormat(new File(folder.getRoot(), "missing")));
	}

	@Test
	public void extensions() throws IOException {
		assertEquals("a/b", PathUtil.removeFileExt("a/b.txt"));
		// A name whose only dot is its first character gives null.
		assertNull(PathUtil.removeFileExt(".nomedia"));
		// Only the part after the last dot is returned, with its case kept.
		assertEquals("GZ", PathUtil.getFileExt("a.tar.GZ"));
		assertNull(PathUtil.getFileExt("README"));
		File file = new File(folder.getRoot(), "x.Doc");
		// Null until the file exists, so this helper checks the disk and not just the string.
		assertNull(PathUtil.getFileExtFromPath(file.getPath()));
		file.createNewFile();
		assertEquals("Doc", PathUtil.getFileExtFromPath(file.getPath()));
	}
}
