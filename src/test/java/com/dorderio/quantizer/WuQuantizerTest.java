/*
 * JUnit checks of WuQuantizer.quantize on tiny one-row images, read back through getRGB or, for
 * indexed output, the raw palette index. They cover exact colors when each color gets a box, the
 * reserved last index for pixels at or below half alpha, alpha kept in remapped output, box means,
 * and wide sums on a large image.
 */
package com.dorderio.quantizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;

import java.util.Arrays;

import org.junit.Test;

public class WuQuantizerTest
{
   /**
    * One row, one pixel per color, in the given image type.
    */
   private static BufferedImage image(final int type, final int... argb) {
      final BufferedImage image = new BufferedImage(argb.length, 1, type);
      image.setRGB(0, 0, argb.length, 1, argb, 0, argb.length);
      return image;
   }

   private static int indexAt(final BufferedImage image, final int x) {
      // Band 0 of an indexed raster holds the palette index, not a color.
      return image.getRaster().getSample(x, 0, 0);
   }

   @Test
   public void indexedImageKeepsColorsOfSeparateBins() {
      final int[] colors = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF808080, 0xFFFF0000 };
      final BufferedImage result = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_RGB, colors), 3, false, false);
      // 3 bits give 2^3 = 8 entries; index 7, the last, is never taken by these opaque pixels.
      assertEquals(8, ((IndexColorModel)result.getColorModel()).getMapSize());
      for (int x = 0; x < colors.length; ++x) {
         assertEquals(colors[x], result.getRGB(x, 0));
         assertNotEquals(7, indexAt(result, x));
      }
   }

   @Test
   public void pixelsAtOrBelowHalfAlphaMapToTheLastIndex() {
      // With 2 bits index 3 is the last: alpha 0x00 and 0x7F (127) go there, while 0x80 (128) and
      // 0xFF do not.
      final BufferedImage result = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_ARGB, 0x00FFFFFF, 0x7F000000, 0x80FF0000, 0xFF00FF00), 2, false, false);
      assertEquals(3, indexAt(result, 0));
      assertEquals(3, indexAt(result, 1));
      assertNotEquals(3, indexAt(result, 2));
      assertNotEquals(3, indexAt(result, 3));
      assertEquals(0, result.getRGB(0, 0) >>> 24);
   }

   @Test
   public void remapKeepsAnOpaqueSourceOpaqueAndASourcesOwnAlpha() {
      // With 9 bits only getRGB is checked: exact colors survive, and alpha 0x0A and 0xC8 come
      // through unchanged.
      final BufferedImage opaque = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_RGB, 0xFF102030, 0xFFF0E0D0, 0xFF102030), 9, false, false);
      assertEquals(0xFF102030, opaque.getRGB(0, 0));
      assertEquals(0xFFF0E0D0, opaque.getRGB(1, 0));
      assertEquals(0xFF102030, opaque.getRGB(2, 0));
      final BufferedImage translucent = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_ARGB, 0x0A102030, 0xC8F0E0D0), 9, false, false);
      assertEquals(0x0A, translucent.getRGB(0, 0) >>> 24);
      assertEquals(0xC8, translucent.getRGB(1, 0) >>> 24);
   }

   @Test
   public void colorsSharingABoxTakeTheBoxMean() {
      final BufferedImage remapped = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_RGB, 0xFF646464, 0xFF666666), 9, false, false);
      // 0x64 and 0x66 are 100 and 102, so the shared box mean is 101, that is 0x65.
      assertEquals(0xFF656565, remapped.getRGB(0, 0));
      assertEquals(0xFF656565, remapped.getRGB(1, 0));
      final BufferedImage indexed = WuQuantizer.quantize(image(BufferedImage.TYPE_INT_RGB, 0xFF000000, 0xFFC8C8C8), 1, false, false);
      // One bit leaves one entry besides the reserved last one; black and 200 share it, and its
      // mean is 100, that is 0x64.
      assertEquals(0xFF646464, indexed.getRGB(0, 0));
      assertEquals(0xFF646464, indexed.getRGB(1, 0));
   }

   @Test
   public void channelSumsOfALargeBrightImageDoNotOverflow() {
      // 9 million pixels of 255 in one red slice sum to more than an int holds.
      final BufferedImage white = new BufferedImage(3000, 3000, BufferedImage.TYPE_INT_RGB);
      Arrays.fill(((DataBufferInt)white.getRaster().getDataBuffer()).getData(), 0xFFFFFF);
      // 3000 * 3000 * 255 = 2,295,000,000 exceeds 2,147,483,647; white stays white only if the
      // sums do not wrap.
      assertEquals(0xFFFFFFFF, WuQuantizer.quantize(white, 1, false, false).getRGB(0, 0));
   }
}
