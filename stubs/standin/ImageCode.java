package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 图片验证码的替身（替身服务器的一部分）：生成4位数字验证码，用 3x5 点阵画成小的灰度 PNG，并记下最后一张。
 */
public class ImageCode {
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};
    private static final int SCALE = 5, W = 4 * 4 * SCALE + SCALE, H = 7 * SCALE;
    private final Random rnd = new Random();
    /** 操作员：最后生成的验证码与其图片。 */
    public String lastCode;
    public byte[] lastPng;

    public synchronized String next() throws IOException {
        StringBuilder code = new StringBuilder();
        byte[] gray = new byte[W * H];
        java.util.Arrays.fill(gray, (byte) 0xff);
        for (int k = 0; k < 4; k++) {
            int d = rnd.nextInt(10);
            code.append(d);
            for (int i = 0; i < 15; i++) {
                if (DIGITS[d].charAt(i) == '0') continue;
                for (int y = 0; y < SCALE; y++)
                    for (int x = 0; x < SCALE; x++)
                        gray[(SCALE + (i / 3) * SCALE + y) * W + SCALE + k * 4 * SCALE + (i % 3) * SCALE + x] = 0x30;
            }
        }
        lastCode = code.toString();
        lastPng = png(gray);
        return lastCode;
    }

    private static byte[] png(byte[] gray) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < H; y++) {
                z.write(0);
                z.write(gray, y * W, W);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(W).putInt(H).put((byte) 8).put(new byte[4]).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
