/*
 * Extracts a zip archive into a destination directory. The constructor creates destDir; unzip
 * streams the entries one at a time, makes directories for directory entries, copies file bytes in
 * 8 KB chunks, and skips any entry whose resolved path lies outside destDir.
 */
package app.ads;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    public static String marker = "8325";
    private String zipPath;
    private String destDir;

    /**
     * Entry names are appended to destDir by plain concatenation, so destDir should end with a
     * separator: out plus a.txt resolves to outa.txt, which fails the containment check and is
     * skipped.
     */
    public Unzipper(String zipPath, String destinationDir) {
        this.zipPath = zipPath;
        destDir = destinationDir;
        makeDirs("");
    }

    private boolean isInsideDestDir(String name) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        String target = new File(destDir + name).getCanonicalPath();
        // Comparing against base plus a separator keeps a sibling such as /data/out2 from passing
        // as inside /data/out.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private void makeDirs(String dir) {
        File dirFile = new File(destDir + dir);
        if (!dirFile.isDirectory())
            dirFile.mkdirs();
    }

    public void unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // Skip entries that would escape the destination directory
                if (!isInsideDestDir(ze.getName())) {
                    continue;
                }

                if (ze.isDirectory()) {
                    makeDirs(ze.getName());
                } else {
                    // Parent folders exist only if a directory entry created them earlier; opening
                    // the file otherwise throws, and the outer catch then ends the whole
                    // extraction, leaving files already written on disk.
                    try (FileOutputStream fout = new FileOutputStream(destDir + ze.getName())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    }
                    zin.closeEntry();
                }

            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
