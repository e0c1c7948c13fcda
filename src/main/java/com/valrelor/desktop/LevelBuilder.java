/*
 * Converts every PNG in an input folder into a GIF with the same base name in an output folder,
 * rewriting each pixel on the way. Listed colours pass through unchanged. Five terrain colours get
 * random per-channel noise, are floored to multiples of 16, and have their flag bits cleared, with
 * BIT_MODIFY then set for three of them. Every other colour only has its flag bits cleared.
 * Because of Math.random, two runs over the same input give different images.
 */
package com.valrelor.desktop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.valrelor.core.model.Pixel;

public class LevelBuilder {
    public static void build(String inDirPath, String outDirPath) throws IOException {
        File inDir = new File(inDirPath);

        // The input path must be an existing directory; otherwise listFiles gives null and the
        // loop throws.
        File[] inFiles = inDir.listFiles();
        for (File inFile : inFiles) {
            // Suffix match is case-sensitive, so "LEVEL.PNG" is skipped.
            if (!inFile.getName().endsWith("png")) continue;

            // Base name up to the last dot, so "level1.png" ends up as "level1.gif" under
            // outDirPath.
            String name = inFile.getName().substring(0, inFile.getName().lastIndexOf("."));
            BufferedImage image = ImageIO.read(inFile);

            int width = image.getWidth();
            int height = image.getHeight();

            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // getRGB returns packed ARGB with alpha in the top byte, which is why every
                    // case compares a full 0xFF-alpha value.
                    int rgb = image.getRGB(i, j);

                    // Listed colours are copied unchanged, flag bits included, so
                    // Pixel.CLEAR keeps its BIT_TUNNEL and BIT_MODIFY bits.
                    switch (rgb) {
                        case 0xFF0001FE:
                        case 0xFF003031:
                        case Pixel.CLEAR:
                        case Pixel.ITEM_LIFE_WATER:
                        case Pixel.FILL:
                        case Pixel.ITEM_RUBIDIUM:
                        case 0xFFF49BC0:
                        case Pixel.ITEM_GOLD:
                            // do not modify
                            break;
                        // Noise ranges: red and blue -8..7, green -12..11.
                        case 0xFF1E970D:
                        case 0xFF236C0F:
                            // add noise
                            rgb = rgb +
                                    ((((int) (Math.random() * 16)) - 8) << 16) +
                                    ((((int) (Math.random() * 24)) - 12) << 8) +
                                    (((int) (Math.random() * 16)) - 8);
                            // Masking with 0xFFF0F0F0 floors each channel to a multiple of 16,
                            // which already clears all four flag bits; BIT_MODIFY then sets the
                            // lowest red bit.
                            rgb = rgb & 0xFFF0F0F0 & Pixel.INVERSE | Pixel.BIT_MODIFY; // clean noise and set BIT_MODIFY
                            break;
                        // Each channel gets noise in -10..29, so this grey mostly lightens.
                        case 0xFF6F6F6F:
                            // add noise
                            rgb = rgb +
                                    ((((int) (Math.random() * 40)) - 10) << 16) +
                                    ((((int) (Math.random() * 40)) - 10) << 8) +
                                    (((int) (Math.random() * 40)) - 10);
                            rgb = rgb & 0xFFF0F0F0 & Pixel.INVERSE; // clean noise and reset BITS
                            break;
                        // Each channel gets noise in -9..8.
                        case 0xFFA1744B:
                            // add noise
                            rgb = rgb +
                                    ((((int) (Math.random() * 18)) - 9) << 16) +
                                    ((((int) (Math.random() * 18)) - 9) << 8) +
                                    (((int) (Math.random() * 18)) - 9);
                            // With zero noise, 0xFFA1744B becomes 0xFFA07040 after masking and
                            // 0xFFA17040 after BIT_MODIFY.
                            rgb = rgb & 0xFFF0F0F0 & Pixel.INVERSE | Pixel.BIT_MODIFY; // clean noise and set BIT_MODIFY
                            break;
                        // Each channel gets noise in -20..7, so this grey mostly darkens.
                        case 0xFFC0C0C0:
                            // add noise
                            rgb = rgb +
                                    ((((int) (Math.random() * 28)) - 20) << 16) +
                                    ((((int) (Math.random() * 28)) - 20) << 8) +
                                    (((int) (Math.random() * 28)) - 20);
                            rgb = rgb & 0xFFF0F0F0 & Pixel.INVERSE; // clean noise and reset BITS
                            break;
                        default:
                            // Flags survive only in the pass-through colours above or where
                            // BIT_MODIFY is set explicitly.
                            rgb = rgb & Pixel.INVERSE; // reset BITS
                            break;
                    }

                    // Pixels are rewritten in place, and each is read before it is replaced, so no
                    // pixel is processed twice.
                    image.setRGB(i, j, rgb);
                }
            }

            File outFile = new File(outDirPath + "/" + name + ".gif");
            ImageIO.write(image, "gif", outFile);
        }
    }

}
