/*
 * Robolectric tests of FSPlugin's file actions through the page bridge, with every path relative
 * to the app's files directory. They cover text and base64 writes, mkdir, open, exists,
 * isDirectory and realpath, and recursive deletion through unlink and rmdir. They also cover bad
 * calls, which get no answer, and paths containing "..", which must not touch a file outside that
 * directory.
 */
package com.welnelix.okaio.plugins.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnelix.okaio.BridgeTest;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FSPluginTest extends BridgeTest {

    private JSONArray fs(String action, String path) throws Exception {
        // The path is spliced into the JSON unescaped, so test paths must not contain quotes or
        // backslashes.
        return call("FSPlugin", action, "[{\"path\":\"" + path + "\"}]");
    }

    private String read(String path) throws Exception {
        // Decoding as UTF-8 makes the "héllo" round trip check the plugin's encoding too.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), path).toPath()), "UTF-8");
    }

    @Test
    public void writeFileWritesTextAndBase64() throws Exception {
        JSONArray answer = call("FSPlugin", "writeFile", "[{\"path\":\"a.txt\",\"data\":\"héllo\",\"needBase64\":false}]");
        // No + 1 here, because call has already incremented the id.
        assertEquals("[" + lastId() + ",1,\"ok\",\"\"]", answer.toString());
        assertEquals("héllo", read("a.txt"));
        call("FSPlugin", "writeFile", "[{\"path\":\"a.txt\",\"data\":\"aGk=\",\"needBase64\":true}]");
        assertEquals("hi", read("a.txt"));
        // The parent directory "no" does not exist, and the write reports "err" rather than
        // creating it.
        assertEquals("err", call("FSPlugin", "writeFile", "[{\"path\":\"no/a.txt\",\"data\":\"x\",\"needBase64\":false}]").getString(2));
    }

    @Test
    public void mkdirOpenExistsIsDirectoryAndRealpath() throws Exception {
        fs("mkdir", "d/e");
        assertEquals("true", fs("isDirectory", "d/e").getString(3));
        fs("open", "d/e/f");
        // open creates an empty file.
        assertEquals("", read("d/e/f"));
        assertEquals("true", fs("exists", "d/e/f").getString(3));
        assertEquals("false", fs("isDirectory", "d/e/f").getString(3));
        assertEquals("false", fs("exists", "d/x").getString(3));
        assertEquals(activity.getFilesDir() + "/d/e/f", fs("realpath", "d/e/f").getString(3));
    }

    @Test
    public void unlinkAndRmdirDeleteADirectoryWithItsContent() throws Exception {
        // Each action must remove a non-empty directory; the loop rebuilds the tree before each
        // one.
        for (String action : new String[] {"unlink", "rmdir"}) {
            fs("mkdir", "d/e");
            fs("open", "d/e/f");
            assertEquals("ok", fs(action, "d").getString(2));
            assertFalse(new File(activity.getFilesDir(), "d").exists());
        }
    }

    @Test
    public void badCallsGetNoAnswerAndPathsOutsideTheFilesDirectoryAreLeftAlone() throws Exception {
        // An unknown action and a wrong key ("name" instead of "path") both yield null, meaning
        // nothing reached the page.
        assertNull(fs("remove", "a"));
        assertNull(call("FSPlugin", "exists", "[{\"name\":\"a\"}]"));

        File outside = new File(activity.getFilesDir().getParentFile(), "x");
        assertTrue(outside.createNewFile());
        // The file exists just outside the files directory, yet "../x" is reported absent, and the
        // write below leaves its length at 0.
        assertEquals("false", fs("exists", "../x").getString(3));
        call("FSPlugin", "writeFile", "[{\"path\":\"../x\",\"data\":\"bad\",\"needBase64\":false}]");
        assertEquals(0, outside.length());
    }
}
