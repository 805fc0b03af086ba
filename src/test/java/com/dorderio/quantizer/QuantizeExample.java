/*
 * Command-line demo: reads args[0], quantizes it with args[2] parsed as the bit count, writes a
 * PNG to args[1] and prints how many distinct colors there were before and after.
 */
package com.dorderio.quantizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Quantizes an image file: QuantizeExample input.png output.png bits
 */
public class QuantizeExample
{
   /**
    * Counts distinct getRGB values, so pixels that differ only in alpha count separately; every
    * pixel is visited, so time grows with width times height.
    */
   private static int colorCount(final BufferedImage image) {
      final Set<Integer> colors = new HashSet<>();
      for (int y = 0; y < image.getHeight(); ++y) {
         for (int x = 0; x < image.getWidth(); ++x) {
            colors.add(image.getRGB(x, y));
         }
      }
      return colors.size();
   }

   public static void main(final String[] args) throws Exception {
      final BufferedImage image = ImageIO.read(new File(args[0]));
      final BufferedImage result = WuQuantizer.quantize(image, Integer.parseInt(args[2]), false, false);
      ImageIO.write(result, "png", new File(args[1]));
      System.out.println(image.getWidth() + "x" + image.getHeight() + ": " + colorCount(image) + " colors before, " + colorCount(result) + " after, written to " + args[1]);
   }
}
