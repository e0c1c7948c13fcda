/*
 * Tests that LevelBuilder turns each PNG in a folder into a GIF of the same name and ignores other
 * files. Each row of the test image has eight colours that must come through unchanged, five noise
 * colours, and one other colour. Each noise colour may shift its channels within the given
 * offsets, keeps only their high four bits, and stores its flag in the low bit of red. The other
 * colour loses the lowest bit of each channel.
 */
package com.valrelor.desktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LevelBuilderTest {
    /**
     * These colours must appear unchanged in the GIF.
     */
    private static final int[] KEPT = {0xFF0001FE, 0xFF003031, 0xFF010001, 0xFF4EA0F0, 0xFFA18464, 0xFFA63234, 0xFFF49BC0, 0xFFFEE82A};
    /** Noise colours: the colour, the widest offsets of its channels, and whether it carries BIT_MODIFY. */
    private static final int[][] NOISY = {
            {0xFF1E970D, -12, 11, 1}, {0xFF236C0F, -12, 11, 1}, {0xFFA1744B, -9, 8, 1},
            {0xFF6F6F6F, -10, 29, 0}, {0xFFC0C0C0, -20, 7, 0}};
    private static final int OTHER = 0xFF113355;
    private static final int ROWS = 20;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsEachPngIntoAGifOfTheSameName() throws IOException {
        File in = folder.newFolder("in");
        File out = folder.newFolder("out");
        // 8 kept colours + 5 noise colours + 1 other colour gives 14 columns, and every row is the
        // same.
        int width = KEPT.length + NOISY.length + 1;
        BufferedImage image = new BufferedImage(width, ROWS, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < KEPT.length; x++) {
                image.setRGB(x, y, KEPT[x]);
            }
            for (int i = 0; i < NOISY.length; i++) {
                image.setRGB(KEPT.length + i, y, NOISY[i][0]);
            }
            image.setRGB(width - 1, y, OTHER);
        }
        ImageIO.write(image, "png", new File(in, "level_1.png"));
        // A text file in the input folder must produce no output.
        FileWriter notes = new FileWriter(new File(in, "notes.txt"));
        notes.write("not a level");
        notes.close();

        LevelBuilder.build(in.getPath(), out.getPath());

        assertArrayEquals(new String[] {"level_1.gif"}, out.list());
        BufferedImage gif = ImageIO.read(new File(out, "level_1.gif"));
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < KEPT.length; x++) {
                assertEquals(KEPT[x], gif.getRGB(x, y));
            }
            for (int i = 0; i < NOISY.length; i++) {
                int pixel = gif.getRGB(KEPT.length + i, y);
                // Only red's low nibble may be set, and it equals 1 exactly when the colour is
                // flagged; the low nibbles of green and blue are zero.
                assertEquals(NOISY[i][3] << 16, pixel & 0x0F0F0F);
                for (int shift = 0; shift <= 16; shift += 8) {
                    int base = (NOISY[i][0] >> shift) & 0xFF;
                    int channel = (pixel >> shift) & 0xF0;
                    // The high nibble of each channel lies within the base value plus the offsets.
                    // For 0xFFA1744B, red 0xA1 with offsets -9 to +8 gives a high nibble between
                    // 0x90 and 0xA0.
                    assertTrue(channel >= ((base + NOISY[i][1]) & 0xF0) && channel <= ((base + NOISY[i][2]) & 0xF0));
                }
            }
            // 0xFF113355 becomes 0xFF103254, because each channel loses its lowest bit.
            assertEquals(0xFF103254, gif.getRGB(width - 1, y));
        }
    }
}
