/*
 * Tests EncodeUtil's key-based text and file encoding and its signatures. The key is static state
 * set by setPrivateKey, and each encode or decode uses whatever key was set last. getDecodeFlag
 * reports whether the latest decode succeeded. A wrong key leaves text unchanged and writes no
 * file, and tampered or wrongly matched signatures read back as an empty string.
 */
package com.example.cmaketest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import localserver.QrApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodeUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String tamper(String s, int index) {
        char c = s.charAt(index);
        // The character at index is replaced by 'A', or by 'B' when it already was 'A', so the
        // result always differs at that position.
        return s.substring(0, index) + (c == 'A' ? 'B' : 'A') + s.substring(index + 1);
    }

    @Test
    public void textRoundTripNeedsTheRightKey() {
        EncodeUtil.setPrivateKey("123456");
        String token = EncodeUtil.runEncode("密文 text");
        assertEquals("密文 text", EncodeUtil.runDecode(token));
        assertTrue(EncodeUtil.getDecodeFlag());

        // a file-name stem: Android may append "(1)" before the extension
        String fileName = EncodeUtil.runEncode("jpg") + "(1).me";
        // The stem with "(1)" appended still counts as encoded. Decoding, however, needs the
        // suffix cut off at "(" first.
        assertTrue(EncodeUtil.isEncodeStr(fileName.split("\\.")[0]));
        assertEquals("jpg", EncodeUtil.runDecode(fileName.split("\\.")[0].split("\\(")[0]));

        EncodeUtil.setPrivateKey("654321");
        // With another key the token comes back unchanged and the flag reports failure.
        assertEquals(token, EncodeUtil.runDecode(token));
        assertFalse(EncodeUtil.getDecodeFlag());
    }

    @Test
    public void tokensInPlainTextAreFoundAndReplaced() {
        EncodeUtil.setPrivateKey("000000");
        String mixed = "见面 " + EncodeUtil.runEncode("明天") + " 在 " + EncodeUtil.runEncode("老地方") + "。";
        EncodeUtil.setPrivateKey("");
        assertTrue(EncodeUtil.isEncodeStr("签名:" + mixed));
        // Text that holds no token is not taken for encoded.
        assertFalse(EncodeUtil.isEncodeStr("~Mplain text~ without a token"));

        EncodeUtil.setPrivateKey("000000");
        // Each token is decoded in place, and the plain text around the tokens is kept as it was.
        assertEquals("见面 明天 在 老地方。", EncodeUtil.runDecode(mixed));
        assertTrue(EncodeUtil.getDecodeFlag());
        // Text with no token comes back unchanged, and the flag is false because nothing was
        // decoded.
        assertEquals("no token here", EncodeUtil.runDecode("no token here"));
        assertFalse(EncodeUtil.getDecodeFlag());
    }

    @Test
    public void fileRoundTripAndWrongKey() throws Exception {
        // Random(1) makes the bytes the same on every run; the file is 200 × 1024 + 7 = 204807
        // bytes.
        byte[] data = new byte[200 * 1024 + 7];
        new Random(1).nextBytes(data);
        File src = folder.newFile("photo.jpg");
        Files.write(src.toPath(), data);
        // The dcim and out folders do not exist beforehand. The assertions below expect encoding
        // and the successful decode to produce files there anyway.
        File encoded = new File(folder.getRoot(), "dcim/x.me");
        File decoded = new File(folder.getRoot(), "out/photo.jpg");

        EncodeUtil.setPrivateKey("246810");
        assertTrue(EncodeUtil.run_encode_file(src.getPath(), encoded.getPath(), 0));
        EncodeUtil.setPrivateKey("111111");
        EncodeUtil.run_decode_file(encoded.getPath(), decoded.getPath(), 0);
        assertFalse(EncodeUtil.getDecodeFlag());
        // A decode with the wrong key leaves no output file behind.
        assertFalse(decoded.exists());

        EncodeUtil.setPrivateKey("246810");
        EncodeUtil.run_decode_file(encoded.getPath(), decoded.getPath(), 0);
        assertTrue(EncodeUtil.getDecodeFlag());
        assertArrayEquals(data, Files.readAllBytes(decoded.toPath()));
    }

    @Test
    public void forgedSignaturesAreRefused() {
        String label = EncodeUtil.make_autograph_short("org-1", "guid-42", QrApi.LABEL_KEY);
        String signCode = EncodeUtil.read_autograph_short(label);
        assertEquals("guid-42", EncodeUtil.read_autograph_short_content("org-1", signCode));
        // The same sign code read for a different organisation gives an empty string, as does a
        // label tampered at character 20.
        assertEquals("", EncodeUtil.read_autograph_short_content("org-2", signCode));
        assertEquals("", EncodeUtil.read_autograph_short(tamper(label, 20)));

        String message = "张三:" + EncodeUtil.make_autograph_str("138****0000", "你好", "张三");
        assertTrue(EncodeUtil.isEncodeStr(message));
        assertTrue(EncodeUtil.read_autograph_str(message).endsWith("你好"));
        // The signed message is found even after a name prefix, and its content ends with the
        // message body. Tampering at character 30 makes the read return an empty string.
        assertEquals("", EncodeUtil.read_autograph_str(tamper(message, 30)));
    }
}
