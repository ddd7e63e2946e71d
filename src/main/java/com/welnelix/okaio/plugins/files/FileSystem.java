/*
 * Performs file operations confined to the activity's internal files directory. Most methods pass
 * the relative path through resolve, which canonicalizes it and returns null for anything outside
 * that directory; callers then return false or do nothing. realpath skips that check and only
 * concatenates strings. writeFile turns its input into bytes, creates the file through open if it
 * is absent, then overwrites it.
 */
package com.welnelix.okaio.plugins.files;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileSystem {

    /**
     * Static, so each new FileSystem replaces the activity used by all instances.
     */
    public static Activity activity;

    public FileSystem(Activity _activity) {
        activity = _activity;
    }

    public String realpath(String path) {
        // "a/b.txt" becomes the files directory plus "/a/b.txt"; nothing is canonicalized, so ".."
        // segments stay in the result.
        return activity.getFilesDir() + "/" + path;
    }

    private File resolve(String path) {
        File base = activity.getFilesDir();
        File file = new File(base, path);
        try {
            // Canonical paths resolve ".." and symbolic links, so "../x" ends up outside the base
            // and fails the prefix check. Appending the separator stops a sibling directory whose
            // name merely begins with the base name from passing.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(basePath) || filePath.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // A failed canonicalization is treated like an outside path and yields null.
            e.printStackTrace();
        }
        return null;
    }

    public boolean exists(String path) {
        File file = resolve(path);
        if (file == null) {
            return false;
        }

        return file.exists();
    }

    public void mkdir(String path) {
        File file = resolve(path);
        if (file == null) {
            return;
        }

        // mkdirs also creates missing parents; its result is ignored, so failure is silent.
        file.mkdirs();
    }

    public boolean open(String path) {
        File file = resolve(path);
        if (file == null) {
            return false;
        }

        Log.d("OPEN_CHECK", file.getAbsolutePath());

        try {
            // Leaves an existing file untouched. Throws, so open returns false, if the parent
            // directory is missing.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isDirectory(String path) {
        File file = resolve(path);
        if (file == null) {
            return false;
        }

        return file.isDirectory();
    }

    public void Akapulko() {

        double flo = 1.0d;
        int it = (int) flo + 6;
        Log.d("tag", "absollete");

        double flp = flo / 2.0d * (Math.abs(-0.55d));

    }

    /**
     * Same behaviour as rmdir: a plain file is deleted, a directory is deleted with its contents.
     */
    public void unlink(String path) {
        rmdir(path);
    }

    public void rmdir(String path) {
        File file = resolve(path);
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            deleteRecursive(file);
        } else {
            file.delete();
        }

    }

    /**
     * @param fileOrDirectory The root file or folder from which to start deleting
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public boolean writeFile(String path, String data, boolean needBase64) {
        byte[] bt;
        if (needBase64) {
            // Decoding happens before the path is resolved or checked.
            bt = Base64.decode(data, Base64.DEFAULT);
        } else {
            // Uses the platform default charset, which is UTF-8 on Android.
            bt = data.getBytes();
        }

        File filePath = resolve(path);
        if (filePath == null) {
            return false;
        }

        // The result of open is ignored; if the parent directory is missing, the FileOutputStream
        // below throws FileNotFoundException and writeFile returns false.
        if (!exists(path)) {
            open(path);
        }

        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the write replaces the old content
            // rather than appending.
            out = new FileOutputStream(filePath);
            out.write(bt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failure while closing is only logged; writeFile still returns true once the write
            // succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public void kent() {

        String stt = "qwertyuiopasdfdsghfjghkjlzxcvxbnm00";
        for (int i = 0; i < stt.length(); i++) {
            Log.d("kent", "" + stt.charAt(i));
        }

    }

    public void Getradf() {

        double flo = 1.0d;
        int it = (int) flo + 6;
        Log.d("tag", "rrabsollete");

        double flp = 2.0d + (flo / 2.0d * (Math.abs(-0.55d)));

    }

}
