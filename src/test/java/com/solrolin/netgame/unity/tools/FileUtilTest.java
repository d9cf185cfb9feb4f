/*
 * Plain JUnit tests, without Robolectric, of FileUtil's helpers on a fresh TemporaryFolder per
 * test. They cover properties files, listing, selective deletion, rename, copy, zip extraction
 * that keeps entries inside the target, and SHA-1 of a file. Results are checked through
 * java.io.File, so each helper is judged by what lands on disk.
 */
package com.solrolin.netgame.unity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders so nested paths work. It writes the text as UTF-8 and returns
     * the full path, which is what most FileUtil calls take.
     */
    private String write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    @Test
    public void propertiesAreKeptInTheFileTheyName() throws Exception {
        String file = tmp.getRoot() + "/game.properties";
        // The file does not exist yet, and a missing file gives null.
        assertNull(FileUtil.getProperty(file, "ver"));
        FileUtil.setProperty(file, "ver", "3");
        FileUtil.setProperty(file, "lang", "en");
        assertEquals("3", FileUtil.getProperty(file, "ver"));
        assertEquals("en", FileUtil.getProperty(file, "lang"));
    }

    @Test
    public void listDeleteWithExceptionsRenameAndCopy() throws Exception {
        String root = tmp.getRoot().getPath();
        write("a/keep.cfg", "k");
        write("a/b/x.dat", "x");
        write("save/slot1", "s");
        ArrayList<String> list = new ArrayList<String>();
        // Paths come back relative to root with a leading slash, and folders are not listed. The
        // list is sorted because directory listing order is not fixed.
        FileUtil.listFile(root, root, list, false);
        Collections.sort(list);
        assertEquals(Arrays.asList("/a/b/x.dat", "/a/keep.cfg", "/save/slot1"), list);

        // Files matched by "keep" and everything under "save/" survive, the rest goes, and the
        // root folder itself stays.
        FileUtil.delFile(root, false, new String[]{"keep"}, new String[]{"save/"});
        assertTrue(new File(root, "a/keep.cfg").exists());
        assertFalse(new File(root, "a/b/x.dat").exists());
        assertTrue(new File(root, "save/slot1").exists());
        assertTrue(tmp.getRoot().exists());

        // The folders new/dir do not exist yet, so rename must create them.
        FileUtil.rename(root + "/a/keep.cfg", root + "/new/dir/keep.cfg");
        assertTrue(new File(root, "new/dir/keep.cfg").exists());
        FileUtil.copyFile(root + "/new/dir/keep.cfg", root + "/copy.cfg");
        FileUtil.copyFile(new ByteArrayInputStream("data".getBytes("UTF-8")), root + "/stream.cfg", 1);
        // The copy of the one-byte file keeps length 1, and the stream holding "data" gives 4
        // bytes.
        assertEquals(1, new File(root, "copy.cfg").length());
        assertEquals(4, new File(root, "stream.cfg").length());
    }

    @Test
    public void unZipSkipsEntriesOutsideTheTarget() throws Exception {
        File zip = new File(tmp.getRoot(), "lib.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Two names climb out of the target: "../escape.txt", and "Data/../../escape2.txt", which
        // normalises to "../escape2.txt". Both would land in the temporary root.
        for (String name : new String[]{"Data/", "Data/level.txt", "../escape.txt", "Data/../../escape2.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            if (!name.endsWith("/")) out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        File target = tmp.newFolder("res");
        // null means success; failures come back as a message string, as the last two checks show.
        assertNull(FileUtil.unZip(zip.getPath(), target.getPath()));
        assertTrue(new File(target, "Data/level.txt").exists());
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        assertFalse(new File(tmp.getRoot(), "escape2.txt").exists());
        assertEquals("Zip file not found!", FileUtil.unZip(tmp.getRoot() + "/none.zip", target.getPath()));
        assertTrue(FileUtil.unZip(write("bad.zip", "not a zip"), target.getPath()).contains("ZipException"));
    }

    @Test
    public void sha1OfAFileInUpperCaseHex() throws Exception {
        // The well-known SHA-1 of "abc", as 40 upper-case hex digits without separators.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", FileUtil.SHA1(write("abc.txt", "abc")));
        assertNull(FileUtil.SHA1(tmp.getRoot() + "/missing"));
    }
}
