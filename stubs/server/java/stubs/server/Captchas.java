package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: the image captchas it issues (type 2, four digits drawn into a
 * PNG sent as a data URI) and the check of an answer against the one issued. A token is good for
 * one answer and five minutes.
 */
public final class Captchas {

    public static final int TYPE_IMAGE = 2;
    /** The type a CaptchaInfo carries once its answer has passed: the client hands the token on. */
    public static final int TYPE_PASSED = 0;
    private static final long LIFETIME_MS = 5 * 60 * 1000;

    /** 3x5 digit glyphs, one string of 15 cells per digit, row by row. */
    private static final String[] GLYPHS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Captchas() {
    }

    public static Store.Captcha issue(Store store) {
        Store.Captcha captcha = new Store.Captcha();
        captcha.token = Long.toHexString(StandInServer.random.nextLong()) + Long.toHexString(StandInServer.random.nextLong());
        captcha.type = TYPE_IMAGE;
        captcha.answer = String.format("%04d", StandInServer.random.nextInt(10000));
        captcha.expires = System.currentTimeMillis() + LIFETIME_MS;
        store.captchas.put(captcha.token, captcha);
        store.captchas.values().removeIf(c -> c.expires < System.currentTimeMillis() - LIFETIME_MS);
        return captcha;
    }

    /**
     * Checks the answer to a token, which is used up either way; refuses with CAPTCHA_ERR_BAD_TOKEN,
     * CAPTCHA_ERR_EXPIRED or CAPTCHA_ERR_ANSWER.
     */
    public static void check(Store store, String token, String answer) {
        Store.Captcha captcha = token == null ? null : store.captchas.remove(token);
        if (captcha == null) {
            throw StandInServer.error(400, "CAPTCHA_ERR_BAD_TOKEN");
        }
        if (captcha.expires < System.currentTimeMillis()) {
            throw StandInServer.error(400, "CAPTCHA_ERR_EXPIRED");
        }
        if (!captcha.passed && (answer == null || !captcha.answer.equals(answer.trim()))) {
            throw StandInServer.error(400, "CAPTCHA_ERR_ANSWER");
        }
    }

    /** The challenge as the app shows it: a PNG data URI of the answer's digits with noise. */
    public static String image(Store.Captcha captcha) {
        int scale = 6;
        int width = 120;
        int height = 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xF0F0F0 - (StandInServer.random.nextInt(5) == 0 ? 0x303030 : 0));
            }
        }
        for (int i = 0; i < captcha.answer.length(); i++) {
            String glyph = GLYPHS[captcha.answer.charAt(i) - '0'];
            int left = 8 + i * 28 + StandInServer.random.nextInt(4);
            int top = 6 + StandInServer.random.nextInt(8);
            int color = 0x202060 + StandInServer.random.nextInt(0x60) * 0x10000;
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) == '1') {
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            image.setRGB(left + (cell % 3) * scale + dx, top + (cell / 3) * scale + dy, color);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
