package syvitec.selvolio.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import syvitec.selvolio.hybridconfig.HybridConfig;
import syvitec.selvolio.model.HybridData;

import org.junit.After;
import org.junit.Test;

public class EncryptionTest {
    private final Encryption.Companion encryption = Encryption.Companion;

    @After
    public void clearKey() {
        encryption.setKey(null);
        HybridConfig.INSTANCE.setFileEncryption(false);
    }

    @Test
    public void anEncryptedResourceReadsBackOnlyUnderItsKey() throws Exception {
        File file = File.createTempFile("resource", ".js");
        byte[] script = "function setStatus(id, msg) {}".getBytes(StandardCharsets.UTF_8);
        encryption.setKey(Utility.Encoding.HexDigest.INSTANCE.hashTextToHex("instance-id"));
        encryption.writeEncrypted(script, file);

        assertTrue(encryption.isInvalidEncrypted(file));
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("setStatus"));
        try (InputStream in = encryption.openDecrypted(file)) {
            assertArrayEquals(script, in.readAllBytes());
        }

        encryption.setKey(Utility.Encoding.HexDigest.INSTANCE.hashTextToHex("another-install"));
        try (InputStream in = encryption.openDecrypted(file)) {
            // a wrong key mostly fails on the padding; when the padding happens to hold, the text is garbage
            assertFalse(Arrays.equals(script, in.readAllBytes()));
        } catch (Exception expected) {
            // the page's loader deletes such a file and fetches it again
        }
    }

    @Test
    public void anEncryptedFileThatIsATargetIsValid() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        File file = new File(storage, "enc/resource.js");
        HybridConfig.INSTANCE.setFileEncryption(true);
        HybridConfig.INSTANCE.setResourceLocationEnginePath("websquare");
        HybridData.INSTANCE.setStoragePath(storage.getAbsolutePath() + "/");
        HybridData.INSTANCE.setAssetFileList(new ArrayList<>());
        HybridData.INSTANCE.setFileEncryptionFilter(new ArrayList<>(Arrays.asList("js")));
        HybridData.INSTANCE.setFileEncryptionRuleTable(new ConcurrentHashMap<>(Map.of("/enc/", "accept")));
        encryption.setKey("key");
        encryption.writeEncrypted("var a;".getBytes(StandardCharsets.UTF_8), file);

        assertFalse(encryption.isInvalidEncrypted(file));
    }

    @Test
    public void aPlainFileIsNotOpenedAsEncrypted() throws Exception {
        File file = File.createTempFile("resource", ".js");
        Files.write(file.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        encryption.setKey("key");

        assertFalse(encryption.isInvalidEncrypted(file));
        try {
            encryption.openDecrypted(file);
            fail("opened a plain file");
        } catch (Exception expected) {
            assertEquals("plain", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
