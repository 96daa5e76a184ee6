/*
 * Builds a zip holding a folder entry, a file inside that folder and an entry whose name climbs
 * out with "../". It then unzips the archive into a Stickers folder and checks that the file
 * arrives with its bytes unchanged, while the climbing entry is not written outside the
 * destination.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsEntriesAndSkipsThoseOutsideItsFolder() throws Exception {
        byte[] png = {1, 2, 3, 4};
        File zip = tmp.newFile("Butterfly.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Butterfly/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("Butterfly/thumb_Butterfly.png"));
            out.write(png);
            out.closeEntry();
            out.putNextEntry(new ZipEntry("../escaped.png"));
            out.write(png);
            out.closeEntry();
        }
        File dest = new File(tmp.getRoot(), "Stickers");

        // The destination is passed with a trailing separator, and the folder does not exist
        // beforehand.
        new Unzipper(zip.getPath(), dest.getPath() + File.separator).unzip();

        assertArrayEquals(png, Files.readAllBytes(new File(dest, "Butterfly/thumb_Butterfly.png").toPath()));
        // Resolved against the Stickers folder, "../escaped.png" would land in the temporary root
        // beside it, which is where its absence is checked.
        assertFalse(new File(tmp.getRoot(), "escaped.png").exists());
    }
}
