package com.example.cmaketest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's encryption engine. Keys come from PBKDF2 of a secret (the password set with setPrivateKey,
 * or the app's signing constant); a sealed box is nonce(12) | AES-256-CTR ciphertext | HMAC-SHA256(nonce|ciphertext)[16].
 * Text token: "~M" + base64url(sealed box, no padding) + "~". File (.me): "EME1" | nonce(12) | ciphertext | HMAC(all before)[32].
 * Product label (the "productid" of a QR label): signCode + "." + base64url(SHA256withECDSA signature of "label:" + signCode),
 * where signCode = base64url(sealed box of the guid under the keys of the label's orgclientid). The QR server signs with its
 * private key (make_autograph_short); the app holds only the public half, LABEL_KEY, and cannot make labels.
 */
public class EncodeUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int B64 = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final Pattern TOKEN = Pattern.compile("~M([A-Za-z0-9_-]{38,})~");
    private static final byte[] FILE_MAGIC = {'E', 'M', 'E', '1'};
    private static final int NONCE = 12, TAG = 16, FILE_TAG = 32;
    private static final byte[] SALT = "cn.renrevik.easyencryption/EncodeUtil".getBytes(UTF8);
    /** The app's own signing secret for chat signatures and the sealed guid of product labels. */
    private static final String SIGN_SECRET = "EasyEncryption.autograph.v1";
    /** The public half (X.509, P-256) of the key the QR server signs product labels with. */
    private static final String LABEL_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEgo8MxUQhdF9fCgKiYUUnBfHd2SsEEq45WtC7femuku0uwwSXZTSYTipqFD2MCzPLeg6dO1CNg1f2pULJwFJNTA==";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String privateKey = "";
    private static volatile boolean decodeFlag;
    private static final int[] areaValues = new int[20];
    private static final Map<String, byte[][]> KEY_CACHE = new LinkedHashMap<String, byte[][]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[][]> eldest) {
            return size() > 16;
        }
    };

    public static void setPrivateKey(String key) {
        privateKey = key == null ? "" : key;
    }

    /** Encrypts a text with the current key into one token; a new nonce every call. */
    public static String runEncode(String plain) {
        byte[] data = (plain == null ? "" : plain).getBytes(UTF8);
        return "~M" + b64(seal(keys(privateKey), data, randomNonce())) + "~";
    }

    /**
     * Replaces every token of the text that opens with the current key by its plain text and keeps the
     * rest. The decode flag is true when at least one token was found and all of them opened.
     */
    public static String runDecode(String text) {
        if (text == null) {
            decodeFlag = false;
            return "";
        }
        byte[][] k = keys(privateKey);
        Matcher m = TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        boolean found = false, ok = true;
        while (m.find()) {
            found = true;
            byte[] plain = open(k, unb64(m.group(1)));
            ok &= plain != null;
            m.appendReplacement(out, Matcher.quoteReplacement(plain == null ? m.group() : new String(plain, UTF8)));
        }
        m.appendTail(out);
        decodeFlag = found && ok;
        return out.toString();
    }

    public static boolean getDecodeFlag() {
        return decodeFlag;
    }

    /** Whether the text holds at least one well-formed token (no key needed). */
    public static boolean isEncodeStr(String text) {
        if (text == null) {
            return false;
        }
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            byte[] box = unb64(m.group(1));
            if (box != null && box.length >= NONCE + TAG) {
                return true;
            }
        }
        return false;
    }

    /** Encrypts the file src into dst with the current key; mode is not used. */
    public static boolean run_encode_file(String src, String dst, int mode) {
        byte[][] k = keys(privateKey);
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(src));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            byte[] nonce = randomNonce();
            Cipher cipher = ctr(k[0], nonce);
            Mac mac = mac(k[1]);
            os.write(FILE_MAGIC);
            os.write(nonce);
            mac.update(FILE_MAGIC);
            mac.update(nonce);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] ct = cipher.update(buf, 0, n);
                if (ct != null) {
                    mac.update(ct);
                    os.write(ct);
                }
            }
            byte[] rest = cipher.doFinal();
            mac.update(rest);
            os.write(rest);
            os.write(mac.doFinal());
            return true;
        } catch (IOException | GeneralSecurityException e) {
            out.delete();
            return false;
        }
    }

    /**
     * Checks the file's MAC with the current key, then decrypts it into dst. Sets the decode flag;
     * on a wrong key or a damaged file nothing is left at dst.
     */
    public static boolean run_decode_file(String src, String dst, int mode) {
        decodeFlag = false;
        byte[][] k = keys(privateKey);
        File in = new File(src);
        long length = in.length() - FILE_MAGIC.length - NONCE - FILE_TAG;
        if (!in.isFile() || length < 0) {
            return false;
        }
        File out = new File(dst);
        try {
            byte[] head = new byte[FILE_MAGIC.length + NONCE];
            byte[] tag = new byte[FILE_TAG];
            Mac mac = mac(k[1]);
            try (DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(in)))) {
                is.readFully(head);
                mac.update(head);
                copy(is, null, mac, null, length);
                is.readFully(tag);
            }
            if (!Arrays.equals(Arrays.copyOf(head, FILE_MAGIC.length), FILE_MAGIC)
                    || !MessageDigest.isEqual(mac.doFinal(), tag)) {
                return false;
            }
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            Cipher cipher = ctr(k[0], Arrays.copyOfRange(head, FILE_MAGIC.length, head.length));
            try (DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(in)));
                 OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                is.readFully(head);
                copy(is, os, null, cipher, length);
                os.write(cipher.doFinal());
            }
            decodeFlag = true;
            return true;
        } catch (IOException | GeneralSecurityException e) {
            out.delete();
            return false;
        }
    }

    /** Signs a chat message with the app's signing secret; the result is a token. */
    public static String make_autograph_str(String maskedPhone, String text, String signName) {
        String content = signName + "\n" + maskedPhone + "\n" + (text == null ? "" : text);
        return "~M" + b64(seal(keys("autograph:" + SIGN_SECRET), content.getBytes(UTF8), randomNonce())) + "~";
    }

    /** The signer, masked phone and text of a signed message ("signName:" + token), or "" if forged. */
    public static String read_autograph_str(String message) {
        Matcher m = TOKEN.matcher(message == null ? "" : message);
        if (!m.find()) {
            return "";
        }
        byte[] plain = open(keys("autograph:" + SIGN_SECRET), unb64(m.group(1)));
        if (plain == null) {
            return "";
        }
        String[] parts = new String(plain, UTF8).split("\n", 3);
        return "签名：" + parts[0] + "\n手机：" + parts[1] + "\n" + parts[2];
    }

    /**
     * Makes the productid of a product label for the guid of a product of the organisation orgclientid,
     * signed with the QR server's labelKey.
     */
    public static String make_autograph_short(String orgclientid, String guid, PrivateKey labelKey) {
        byte[][] k = keys("org:" + orgclientid + ":" + SIGN_SECRET);
        byte[] data = guid.getBytes(UTF8);
        String signCode = b64(seal(k, data, Arrays.copyOf(hmac(k[1], data), NONCE)));
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(labelKey);
            signature.update(("label:" + signCode).getBytes(UTF8));
            return signCode + "." + b64(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign code of a product label, or "" if its signature is forged. */
    public static String read_autograph_short(String productid) {
        int dot = productid == null ? -1 : productid.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        String signCode = productid.substring(0, dot);
        byte[] tag = unb64(productid.substring(dot + 1));
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(LABEL_KEY, Base64.DEFAULT))));
            signature.update(("label:" + signCode).getBytes(UTF8));
            return tag != null && signature.verify(tag) ? signCode : "";
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /** The guid sealed in a sign code for the organisation orgclientid, or "" if it does not open. */
    public static String read_autograph_short_content(String orgclientid, String signCode) {
        byte[] plain = open(keys("org:" + orgclientid + ":" + SIGN_SECRET), unb64(signCode));
        return plain == null ? "" : new String(plain, UTF8);
    }

    /** Stores a value in one of the 20 measurement slots; each check overwrites all of them. */
    public static synchronized void set_area_colour_by_index(int value, int index) {
        if (index >= 0 && index < areaValues.length) {
            areaValues[index] = value;
        }
    }

    public static synchronized int get_area_colour_by_index(int index) {
        return index >= 0 && index < areaValues.length ? areaValues[index] : 0;
    }

    /**
     * Measures the dark pattern of an image: scaled to width x height when scale is set, a pixel is dark
     * when its luminance is below grey percent of white. Slots: 0 dark area, 1 light area, 2-5 bounding
     * box (left, top, right, bottom), 6-7 centre, 8-15 topmost, bottommost, leftmost and rightmost dark
     * pixel (x, y), 16-19 dark pixels that are red, green, blue or neutral (chroma at most 32 + colorBase).
     * Writes the black and white picture to outImgPng; true when the dark area is within
     * minPercent..maxPercent of the image. colorMode is not used by this measurement.
     */
    public static synchronized boolean get_position_rect_and_check(String inImg, String outImgPng, int width, int height,
                                                                   boolean scale, int grey, int minPercent, int maxPercent,
                                                                   boolean colorMode, int colorBase) {
        Arrays.fill(areaValues, 0);
        Bitmap bitmap = BitmapFactory.decodeFile(inImg);
        if (bitmap == null) {
            return false;
        }
        if (scale && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int threshold = grey * 255 / 100;
        int dark = 0, left = w, top = h, right = -1, bottom = -1;
        long sumX = 0, sumY = 0;
        int[] v = areaValues;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // transparent parts count as white paper
                if (((r * 299 + g * 587 + b * 114) / 1000 * a + 255 * (255 - a)) / 255 >= threshold) {
                    pixels[y * w + x] = 0xffffffff;
                    continue;
                }
                pixels[y * w + x] = 0xff000000;
                if (dark == 0) {
                    v[8] = x;
                    v[9] = y;
                }
                dark++;
                sumX += x;
                sumY += y;
                v[10] = x;
                v[11] = y;
                if (x < left) {
                    left = x;
                    v[12] = x;
                    v[13] = y;
                }
                if (x > right) {
                    right = x;
                    v[14] = x;
                    v[15] = y;
                }
                top = Math.min(top, y);
                bottom = y;
                int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                v[max - min <= 32 + colorBase ? 19 : max == r ? 16 : max == g ? 17 : 18]++;
            }
        }
        v[0] = dark;
        v[1] = w * h - dark;
        if (dark > 0) {
            v[2] = left;
            v[3] = top;
            v[4] = right;
            v[5] = bottom;
            v[6] = (int) (sumX / dark);
            v[7] = (int) (sumY / dark);
        }
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File outFile = new File(outImgPng);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(outFile)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            return false;
        }
        long total = (long) w * h;
        return dark > 0 && dark * 100L >= minPercent * total && dark * 100L <= maxPercent * total;
    }

    /** {encryption key, MAC key} of a secret, cached since PBKDF2 is slow on purpose. */
    private static byte[][] keys(String secret) {
        synchronized (KEY_CACHE) {
            byte[][] k = KEY_CACHE.get(secret);
            if (k == null) {
                try {
                    SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] bytes = f.generateSecret(new PBEKeySpec(secret.toCharArray(), SALT, 10000, 512)).getEncoded();
                    k = new byte[][]{Arrays.copyOf(bytes, 32), Arrays.copyOfRange(bytes, 32, 64)};
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                KEY_CACHE.put(secret, k);
            }
            return k;
        }
    }

    private static byte[] seal(byte[][] k, byte[] data, byte[] nonce) {
        try {
            byte[] box = new byte[NONCE + data.length + TAG];
            System.arraycopy(nonce, 0, box, 0, NONCE);
            ctr(k[0], nonce).doFinal(data, 0, data.length, box, NONCE);
            System.arraycopy(hmac(k[1], Arrays.copyOf(box, NONCE + data.length)), 0, box, NONCE + data.length, TAG);
            return box;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of a sealed box, or null if it is malformed or was sealed with other keys. */
    private static byte[] open(byte[][] k, byte[] box) {
        if (box == null || box.length < NONCE + TAG) {
            return null;
        }
        int end = box.length - TAG;
        byte[] expected = Arrays.copyOf(hmac(k[1], Arrays.copyOf(box, end)), TAG);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(box, end, box.length))) {
            return null;
        }
        try {
            return ctr(k[0], Arrays.copyOf(box, NONCE)).doFinal(box, NONCE, end - NONCE);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher ctr(byte[] key, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(nonce, 16)));
        return cipher;
    }

    private static Mac mac(byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            return mac(key).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads length bytes; feeds them to mac (if any) and writes them through cipher to os (if any). */
    private static void copy(InputStream is, OutputStream os, Mac mac, Cipher cipher, long length) throws IOException {
        byte[] buf = new byte[64 * 1024];
        while (length > 0) {
            int n = is.read(buf, 0, (int) Math.min(buf.length, length));
            if (n < 0) {
                throw new IOException("file too short");
            }
            length -= n;
            if (mac != null) {
                mac.update(buf, 0, n);
            }
            byte[] plain = os == null ? null : cipher.update(buf, 0, n);
            if (plain != null) {
                os.write(plain);
            }
        }
    }

    private static byte[] randomNonce() {
        byte[] nonce = new byte[NONCE];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, B64);
    }

    private static byte[] unb64(String text) {
        try {
            return Base64.decode(text, B64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
