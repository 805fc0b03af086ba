/*
 * Reduces a BufferedImage to a small palette by Wu-style box splitting over a color histogram with
 * 16 levels per channel. getPixels first redraws the image as packed int RGB or ARGB. Each pixel
 * is binned by the top four bits of each channel. buildMoments then turns the bins into running 3D
 * totals, so any box's count, channel sums and squared sums cost eight lookups. buildBoxes keeps
 * splitting the box with the largest variance at the cut maximizeCut scores best, and each final
 * box's mean color becomes a palette entry. For bits up to 8 the result is a byte-indexed image
 * whose last entry is reserved for transparent pixels; above 8 it is an ARGB image where each
 * pixel takes its box's mean color.
 */
package com.dorderio.quantizer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;

/**
 * Wu's color quantizer working on a 17x17x17 table of cumulative color moments
 * (index = red * 289 + green * 17 + blue). Cut axes: 0 = blue, 1 = green, 2 = red.
 */
class WuQuantizer
{
   /**
    * Float squares of 0..255, filled in the static block. The histogram passes add r²+g²+b² per
    * pixel from here, so every squareSum total is a float and carries float rounding.
    */
   private static final float[] squares;
   /**
    * Holds 257 entries, indices 0..256, filled in the static block by ranges: 0 maps to 2, 1..3 to
    * 4, 4..7 to 8, 8..15 to 16, 16..31 to 32, 32..63 to 64, 64..127 to 128, and 128..256 all to
    * 256.
    */
   private static final int[] roundUpTable;

   /**
    * Package-level entry to maximizeCut with the same arguments. It returns the best score along
    * the axis and writes the chosen position to cut[0], or -1 when no position qualifies.
    */
   static float bestCut(final Box box, final int axis, final int first, final int last, final int[] cut, final long wholeRed, final long wholeGreen, final long wholeBlue, final long wholeCount, final ColorMoment[] moments) {
      return maximizeCut(box, axis, first, last, cut, wholeRed, wholeGreen, wholeBlue, wholeCount, moments);
   }

   /**
    * Scores the best cut on each axis against the box's whole sums, picks the axis with the
    * highest score (ties favour red, then green), and splits there. box keeps (min, cut] on that
    * axis; newBox gets (cut, max] and copies the other two ranges. Returns 1 after a split with
    * both volumes recomputed, or 0 when nothing can be cut.
    */
   private static final int splitBox(final Box box, final Box newBox, final ColorMoment[] moments) {
      final int[] redCut = new int[1];
      final int[] greenCut = new int[1];
      final int[] blueCut = new int[1];
      final long redSum = cornerRedSum(box, moments);
      final long greenSum = cornerGreenSum(box, moments);
      final long blueSum = cornerBlueSum(box, moments);
      final long countSum = cornerCountSum(box, moments);
      // first = min + 1 and last = max, and maximizeCut stops before last, so the tried cuts leave
      // at least one cell on each side. For a red range (3,7] the cuts tried are 4, 5 and 6.
      final float maxRed = maximizeCut(box, 2, box.redMin + 1, box.redMax, redCut, redSum, greenSum, blueSum, countSum, moments);
      final float maxGreen = maximizeCut(box, 1, box.greenMin + 1, box.greenMax, greenCut, redSum, greenSum, blueSum, countSum, moments);
      final float maxBlue = maximizeCut(box, 0, box.blueMin + 1, box.blueMax, blueCut, redSum, greenSum, blueSum, countSum, moments);
      int axis;
      // Only this branch needs the -1 check. The else branch runs only when green or blue scored
      // strictly more than red; scores are never below 0, so the winner's score is positive and
      // its cut was set. Red can win with score 0 when all three axes found nothing.
      if (maxRed >= maxGreen && maxRed >= maxBlue) {
         axis = 2;
         // the box cannot be split
         if (redCut[0] < 0) {
            return 0;
         }
      }
      else {
         // Green wins if it is at least both others; otherwise blue, which can only get here by
         // beating green and red outright.
         axis = ((maxGreen >= maxRed && maxGreen >= maxBlue) ? 1 : 0);
      }
      // Upper bounds are copied before the switch, because the switch lowers one of box's max
      // values to the cut.
      newBox.redMax = box.redMax;
      newBox.greenMax = box.greenMax;
      newBox.blueMax = box.blueMax;
      switch (axis) {
         case 2: {
            // The chained assignment makes box.redMax and newBox.redMin the same plane. Ranges
            // exclude their min, so the cell at the cut stays in box and the two halves neither
            // overlap nor leave a gap.
            newBox.redMin = (box.redMax = redCut[0]);
            newBox.greenMin = box.greenMin;
            newBox.blueMin = box.blueMin;
            break;
         }
         case 1: {
            newBox.redMin = box.redMin;
            newBox.greenMin = (box.greenMax = greenCut[0]);
            newBox.blueMin = box.blueMin;
            break;
         }
         case 0: {
            newBox.redMin = box.redMin;
            newBox.greenMin = box.greenMin;
            newBox.blueMin = (box.blueMax = blueCut[0]);
            break;
         }
      }
      // volume counts histogram cells, not pixels. For example, (3,5] × (0,2] × (7,8] gives 2 * 2
      // * 1 = 4, and a volume of 1 means a single cell that cannot be cut further.
      box.volume = (box.redMax - box.redMin) * (box.greenMax - box.greenMin) * (box.blueMax - box.blueMin);
      newBox.volume = (newBox.redMax - newBox.redMin) * (newBox.greenMax - newBox.greenMin) * (newBox.blueMax - newBox.blueMin);
      return 1;
   }

   /**
    * Converts the histogram in place to cumulative moments, then grows up to count boxes from one
    * box covering the whole table. Each step splits the box of highest variance into the next free
    * slot. It returns how many slots hold real boxes, which is less than count when no box can
    * usefully be split. count must be at least 1, since boxes[0] is used unconditionally.
    */
   private static final int buildBoxes(final ColorMoment[] moments, final Box[] boxes, final int count) {
      buildMoments(moments);
      for (int i = 0; i < count; ++i) {
         boxes[i] = new Box();
      }
      final float[] variances = new float[count];
      final Box whole = boxes[0];
      // Bounds (0,16] on every axis cover bins 1..16, which hold all 256 values per channel; plane
      // 0 is the all-zero border the corner sums subtract.
      whole.blueMin = (whole.greenMin = (whole.redMin = 0));
      whole.blueMax = (whole.greenMax = (whole.redMax = 16));
      int next = 0;
      for (int j = 1; j < count; ++j) {
         // After a failed split, the box's variance is zeroed so the scan below never picks it
         // again. j is decremented so the same slot is retried with the next-best box.
         if (splitBox(boxes[next], boxes[j], moments) == 0) {
            variances[next] = 0.0f;
            --j;
         }
         else {
            // A one-cell box has no interior cut position, so a variance of 0 keeps it out of the
            // next choice.
            if (boxes[next].volume <= 1) {
               variances[next] = 0.0f;
            }
            else {
               variances[next] = boxVariance(boxes[next], moments);
            }
            if (boxes[j].volume <= 1) {
               variances[j] = 0.0f;
            }
            else {
               variances[j] = boxVariance(boxes[j], moments);
            }
         }
         // Picks the box to split next among slots 0..j. Only a strictly larger variance replaces
         // the current pick, so ties go to the lower index.
         float maxVariance = variances[0];
         next = 0;
         for (int k = 1; k <= j; ++k) {
            if (variances[k] > maxVariance) {
               maxVariance = variances[k];
               next = k;
            }
         }
         // When every variance is 0, no split can help and the slots filled so far are returned.
         // For example, a failure at j = 5 sets j to 4, and 5 boxes are reported.
         if (maxVariance <= 0.0) {
            return j + 1;
         }
      }
      // Reached only when every one of the count slots was filled by a successful split.
      return count;
   }

   /**
    * Red total over a slab: the box's ranges on the two other axes, with the cut axis running from
    * the start of the table up to position. It is found by four-corner inclusion-exclusion on the
    * cumulative table; axis 0 fixes blue at position, 1 fixes green and 2 fixes red.
    */
   private static final long sliceSum(final Box box, final int axis, final int position, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + position];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + position];
            return colorMoment.redSum - colorMoment2.redSum - colorMoment3.redSum + colorMoment4.redSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + position * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + position * 17 + box.blueMin];
            return colorMoment5.redSum - colorMoment6.redSum - colorMoment7.redSum + colorMoment8.redSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[position * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[position * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[position * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[position * 289 + box.greenMin * 17 + box.blueMin];
            return colorMoment9.redSum - colorMoment10.redSum - colorMoment11.redSum + colorMoment12.redSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * The same four-corner slab as sliceSum but taken at the box's lower bound on the axis, and
    * negated. Adding it to sliceSum(position) leaves only cells in (min, position]. For example,
    * with blue range (2,9] and position 5, the slab up to 5 minus the slab up to 2 covers blue
    * bins 3..5.
    */
   private static final long oppositeSliceSum(final Box box, final int axis, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment.redSum + colorMoment2.redSum + colorMoment3.redSum - colorMoment4.redSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment5.redSum + colorMoment6.redSum + colorMoment7.redSum - colorMoment8.redSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment9.redSum + colorMoment10.redSum + colorMoment11.redSum - colorMoment12.redSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Total red over the box, via the eight-corner sum.
    */
   static long redSum(final Box box, final ColorMoment[] moments) {
      return cornerRedSum(box, moments);
   }

   /**
    * Builds a palette of 1 << bits entries, where the last entry is reserved and marked
    * transparent, then writes one byte index per pixel into an image using that IndexColorModel.
    */
   private static final BufferedImage quantizeToIndexed(final BufferedImage image, final int bits) {
      int alphaThreshold;
      // A source without alpha is copied as TYPE_INT_RGB, whose top byte is 0. A threshold of 127
      // would then mark every pixel transparent, while -1 is below any alpha, so no pixel is.
      if (!image.getColorModel().hasAlpha()) {
         alphaThreshold = -1;
      }
      else {
         alphaThreshold = 0x7F;
      }
      int i = 0;
      int bandOffset = 0;
      final int width = image.getWidth();
      final int height = image.getHeight();
      // With bits 4 there are 16 entries: boxes fill indices 0..14 and 15 is transparent. bits
      // must be at least 1, because at 0 the box array is empty and buildBoxes reads boxes[0].
      final int paletteSize = 1 << bits;
      final int transparentIndex = paletteSize - 1;
      final int[] pixels = getPixels(image);
      // 4913 entries, one per cell of the 17-per-axis table, each starting at zero so the
      // histogram can accumulate into it.
      final ColorMoment[] moments = new ColorMoment[4913];
      for (int j = 0; j < 4913; ++j) {
         moments[j] = new ColorMoment();
      }
      // Transparent pixels stay out of the histogram, so they never pull palette colors toward
      // themselves; their color goes only into the reserved entry.
      final byte[] transparentColor = addHistogramSkipTransparent(moments, pixels, alphaThreshold);
      final byte[] blues = new byte[paletteSize];
      final byte[] greens = new byte[paletteSize];
      final byte[] reds = new byte[paletteSize];
      // The reserved entry still gets an RGB value from the transparent pixels, although the color
      // model gives it zero alpha.
      reds[transparentIndex] = transparentColor[0];
      greens[transparentIndex] = transparentColor[1];
      blues[transparentIndex] = transparentColor[2];
      // The box array has transparentIndex slots, so a color box never takes the reserved index.
      final Box[] boxes = new Box[transparentIndex];
      final int boxCount = buildBoxes(moments, boxes, transparentIndex);
      final int length = pixels.length;
      // When buildBoxes returns fewer boxes than slots, entries from boxCount up to
      // transparentIndex - 1 keep the zero of a new byte array, which is black.
      for (int k = 0; k < boxCount; ++k) {
         final long cornerCountSum = cornerCountSum(boxes[k], moments);
         if (cornerCountSum != 0L) {
            // The mean is taken by integer division, which truncates: two pixels with red 100 and
            // 101 sum to 201 and give 100. The & 0xFF keeps the low byte before the narrowing
            // cast.
            reds[k] = (byte)(cornerRedSum(boxes[k], moments) / cornerCountSum & 0xFFL);
            greens[k] = (byte)(cornerGreenSum(boxes[k], moments) / cornerCountSum & 0xFFL);
            blues[k] = (byte)(cornerBlueSum(boxes[k], moments) / cornerCountSum & 0xFFL);
         }
        else {
            // A box with no pixels gets black. An example is the single whole box left when every
            // pixel is transparent: all cut scores are 0, the first split fails and buildBoxes
            // returns 1.
            blues[k] = (greens[k] = (reds[k] = 0));
         }
      }
      // The last argument is the transparent pixel index, so IndexColorModel gives that palette
      // entry alpha 0 while the others stay opaque.
      final IndexColorModel indexColorModel = new IndexColorModel(bits, paletteSize, reds, greens, blues, transparentIndex);
      final DataBufferByte dataBufferByte = new DataBufferByte(length);
      final byte[] data = dataBufferByte.getData();
      final ColorIndexLookup colorIndexLookup = new ColorIndexLookup(reds, greens, blues, transparentIndex);
      while (i < length) {
         // The test matches the one in the histogram pass, so exactly the pixels left out of the
         // histogram are the ones written as transparentIndex.
         if ((pixels[i] >> 24 & 0xFF) <= alphaThreshold) {
            data[i] = (byte)transparentIndex;
         }
         else {
            // Indices up to 255 wrap to negative bytes here; DataBufferByte samples are read back
            // as unsigned, so the color model sees the original index.
            data[i] = (byte)colorIndexLookup.indexOf(pixels[i]);
         }
         ++i;
      }
      // Scanline stride is width, pixel stride is 1 and there is one band at offset 0. data[i] is
      // therefore the pixel at (i % width, i / width), the same row order as the packed array from
      // getPixels.
      return new BufferedImage(indexColorModel, Raster.createInterleavedRaster(dataBufferByte, width, height, width, 1, new int[] { bandOffset }, null), false, null);
   }

   /**
    * Above 8 bits the result is an ARGB image recolored from the palette; up to 8 bits it is a
    * byte-indexed image with a transparent entry.
    */
   public static BufferedImage quantize(final BufferedImage image, final int bits, final boolean flag, final boolean otherFlag) {
      if (bits > 8) {
         return remapToPalette(image, bits);
      }
      return quantizeToIndexed(image, bits);
   }

   /**
    * Writes index into every cell of (min, max] on all three axes, the same cells the corner sums
    * cover. For example, box (0,2] × (4,5] × (10,12] marks red 1..2, green 5 and blue 11..12,
    * which is 4 cells.
    */
   private static final void fillBoxIndex(final Box box, final int index, final int[] boxIndexOf) {
      for (int redMin = box.redMin, redMax = box.redMax, i = redMin + 1; i <= redMax; ++i) {
         for (int greenMin = box.greenMin, greenMax = box.greenMax, j = greenMin + 1; j <= greenMax; ++j) {
            for (int blueMin = box.blueMin, blueMax = box.blueMax, k = blueMin + 1; k <= blueMax; ++k) {
               boxIndexOf[i * 289 + j * 17 + k] = index;
            }
         }
      }
   }

   // turns the histogram into cumulative moments
   private static final void buildMoments(final ColorMoment[] moments) {
      // After this pass, moments at (r,g,b) holds the totals of all cells with r' ≤ r, g' ≤ g and
      // b' ≤ b. Plane, row and column 0 are never written and stay zero. These small arrays
      // collect running totals over green for each blue column within the current red plane.
      final long[] redArea = new long[17];
      final long[] greenArea = new long[17];
      final long[] blueArea = new long[17];
      final int[] countArea = new int[17];
      final float[] squareArea = new float[17];
      // Red planes go in order 1..16, because each one adds the plane before it and that plane
      // must already be cumulative.
      for (int i = 1; i <= 16; ++i) {
         // Reset for each red plane, since the area totals are two-dimensional sums within one
         // plane.
         for (int j = 0; j <= 16; ++j) {
            blueArea[j] = 0;
            greenArea[j] = 0;
            redArea[j] = 0;
            countArea[j] = 0;
            squareArea[j] = 0.0f;
         }
         for (int k = 1; k <= 16; ++k) {
            // Running totals along blue within one green row of the current plane.
            int count = 0;
            long redSum = 0;
            long greenSum = 0;
            long blueSum = 0;
            float squareSum = 0.0f;
            for (int l = 1; l <= 16; ++l) {
               final ColorMoment colorMoment = moments[i * 289 + k * 17 + l];
               final ColorMoment previous = moments[(i - 1) * 289 + k * 17 + l];
               count += colorMoment.count;
               redSum += colorMoment.redSum;
               greenSum += colorMoment.greenSum;
               blueSum += colorMoment.blueSum;
               squareSum += colorMoment.squareSum;
               // Adding this row's running total to the earlier rows of the same blue column gives
               // the 2D total over green ≤ k and blue ≤ l.
               countArea[l] += count;
               redArea[l] += redSum;
               greenArea[l] += greenSum;
               blueArea[l] += blueSum;
               squareArea[l] += squareSum;
               // Adding the previous plane's cumulative cell completes the 3D total. For example,
               // if only cell (1,1,1) held 5 pixels, every cell with all coordinates ≥ 1 ends up
               // holding 5, and any box containing that cell reports a count of 5.
               colorMoment.count = previous.count + countArea[l];
               colorMoment.redSum = previous.redSum + redArea[l];
               colorMoment.greenSum = previous.greenSum + greenArea[l];
               colorMoment.blueSum = previous.blueSum + blueArea[l];
               colorMoment.squareSum = previous.squareSum + squareArea[l];
            }
         }
      }
   }

   /**
    * Counts every pixel, whatever its alpha, into the bin chosen by the top four bits of each
    * channel plus one. For example, (200, 17, 255) goes to red bin 13, green bin 2 and blue bin
    * 16, which is index 13*289 + 2*17 + 16 = 3807.
    */
   private static final void addHistogram(final ColorMoment[] moments, final int[] pixels) {
      for (int i = 0; i < pixels.length; ++i) {
         final int red = pixels[i] >> 16 & 0xFF;
         final int green = pixels[i] >> 8 & 0xFF;
         final int blue = pixels[i] & 0xFF;
         final ColorMoment colorMoment = moments[(1 + (red >> 4)) * 289 + (1 + (green >> 4)) * 17 + (1 + (blue >> 4))];
         colorMoment.redSum += red;
         colorMoment.greenSum += green;
         colorMoment.blueSum += blue;
         ++colorMoment.count;
         // The exact channel values are summed and squared, not the bin values, so box variance
         // measures the spread of the real colors inside a bin.
         colorMoment.squareSum += WuQuantizer.squares[red] + WuQuantizer.squares[green] + WuQuantizer.squares[blue];
      }
   }

   // fills the histogram with opaque pixels and returns the averaged color of the transparent ones
   private static final byte[] addHistogramSkipTransparent(final ColorMoment[] moments, final int[] pixels, final int alphaThreshold) {
      // Starts at zero and stays black when no pixel is transparent.
      final byte[] transparentColor = new byte[3];
      boolean first = true;
      for (int i = 0; i < pixels.length; ++i) {
         final int alpha = pixels[i] >> 24 & 0xFF;
         final int red = pixels[i] >> 16 & 0xFF;
         final int green = pixels[i] >> 8 & 0xFF;
         final int blue = pixels[i] & 0xFF;
         // With the -1 threshold used for sources without alpha, this test is never true.
         if (alpha <= alphaThreshold) {
            if (!first) {
               // Precedence makes this (stored + value) >> 1, with the stored byte read unsigned.
               // Each transparent pixel is averaged into the running value, so the latest counts
               // for half. For example, reds 10, 20 and 40 give 10, then 15, then 27.
               transparentColor[0] = (byte)((transparentColor[0] & 0xFF) + red >> 1);
               transparentColor[1] = (byte)((transparentColor[1] & 0xFF) + green >> 1);
               transparentColor[2] = (byte)((transparentColor[2] & 0xFF) + blue >> 1);
            }
            else {
               transparentColor[0] = (byte)red;
               transparentColor[1] = (byte)green;
               transparentColor[2] = (byte)blue;
               first = false;
            }
         }
         else {
            final ColorMoment colorMoment = moments[(1 + (red >> 4)) * 289 + (1 + (green >> 4)) * 17 + (1 + (blue >> 4))];
            colorMoment.redSum += red;
            colorMoment.greenSum += green;
            colorMoment.blueSum += blue;
            ++colorMoment.count;
            colorMoment.squareSum += WuQuantizer.squares[red] + WuQuantizer.squares[green] + WuQuantizer.squares[blue];
         }
      }
      return transparentColor;
   }

   /**
    * Redraws any source image into a new packed-int image, so every caller reads plain ARGB or RGB
    * ints. The copy is TYPE_INT_ARGB when the source has alpha, or TYPE_INT_RGB (top byte 0)
    * otherwise. The copy's backing array is returned directly: width * height entries in row
    * order.
    */
   static final int[] getPixels(final BufferedImage image) {
      Graphics2D graphics = null;
      final int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
      final BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
      try {
         graphics = copy.createGraphics();
         // A null operation draws the image unfiltered at the origin, filling the whole copy.
         graphics.drawImage(image, null, 0, 0);
      }
      finally {
         if (graphics != null) {
            // Disposing in finally releases the graphics context even if drawing throws.
            graphics.dispose();
         }
      }
      return ((DataBufferInt)copy.getRaster().getDataBuffer()).getData();
   }

   /**
    * Tries each cut position in [first, last) along the axis. For both halves it adds (R² + G² +
    * B²) / count, where the lower half covers (min, i] and the upper half is the whole box minus
    * it. The box's squared sums do not depend on the cut, so the highest score gives the lowest
    * total squared error. For example, halves with sums (20,20,20)/2 and (200,200,200)/2 score 600
    * + 60000 = 60600.
    */
   private static final float maximizeCut(final Box box, final int axis, final int first, final int last, final int[] cut, final long wholeRed, final long wholeGreen, final long wholeBlue, final long wholeCount, final ColorMoment[] moments) {
      final long baseRed = oppositeSliceSum(box, axis, moments);
      final long baseGreen = greenOppositeSliceSum(box, axis, moments);
      final long baseBlue = blueOppositeSliceSum(box, axis, moments);
      final long baseCount = countOppositeSliceSum(box, axis, moments);
      // Only a strictly higher score replaces max, so the earliest position wins ties. A box whose
      // scores are all 0, such as one holding only black pixels, leaves cut[0] at -1.
      float max = 0.0f;
      cut[0] = -1;
      for (int i = first; i < last; ++i) {
         final long halfRed = sliceSum(box, axis, i, moments) + baseRed;
         final long halfGreen = greenSliceSum(box, axis, i, moments) + baseGreen;
         final long halfBlue = blueSliceSum(box, axis, i, moments) + baseBlue;
         final long halfCount = countSliceSum(box, axis, i, moments) + baseCount;
         // Both halves must hold pixels: the score divides by each count, and a cut with an empty
         // side would not separate anything.
         if (halfCount != 0L) {
            // Squares are formed in float after the cast, so the score is a float approximation of
            // the exact long values.
            final float halfValue = ((float)halfRed * halfRed + (float)halfGreen * halfGreen + (float)halfBlue * halfBlue) / halfCount;
            final long restRed = wholeRed - halfRed;
            final long restGreen = wholeGreen - halfGreen;
            final long restBlue = wholeBlue - halfBlue;
            final long restCount = wholeCount - halfCount;
            if (restCount != 0L) {
               final float total = halfValue + ((float)restRed * restRed + (float)restGreen * restGreen + (float)restBlue * restBlue) / restCount;
               if (total > max) {
                  max = total;
                  cut[0] = i;
               }
            }
         }
      }
      return max;
   }

   /**
    * Green total over the same slab as sliceSum: the two other box ranges, with the cut axis
    * running up to position.
    */
   private static final long greenSliceSum(final Box box, final int axis, final int position, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + position];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + position];
            return colorMoment.greenSum - colorMoment2.greenSum - colorMoment3.greenSum + colorMoment4.greenSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + position * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + position * 17 + box.blueMin];
            return colorMoment5.greenSum - colorMoment6.greenSum - colorMoment7.greenSum + colorMoment8.greenSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[position * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[position * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[position * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[position * 289 + box.greenMin * 17 + box.blueMin];
            return colorMoment9.greenSum - colorMoment10.greenSum - colorMoment11.greenSum + colorMoment12.greenSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Negated green slab at the box's lower bound on the axis; added to greenSliceSum, it leaves
    * the green total over (min, position].
    */
   private static final long greenOppositeSliceSum(final Box box, final int axis, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment.greenSum + colorMoment2.greenSum + colorMoment3.greenSum - colorMoment4.greenSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment5.greenSum + colorMoment6.greenSum + colorMoment7.greenSum - colorMoment8.greenSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment9.greenSum + colorMoment10.greenSum + colorMoment11.greenSum - colorMoment12.greenSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Total green over the box, via the eight-corner sum.
    */
   static long greenSum(final Box box, final ColorMoment[] moments) {
      return cornerGreenSum(box, moments);
   }

   /**
    * Replaces each pixel's RGB with the mean color of its box and keeps the pixel's own alpha
    * byte. A source without alpha stays opaque, since its TYPE_INT_RGB copy holds 0 there.
    */
   private static final BufferedImage remapToPalette(final BufferedImage image, final int bits) {
      // Every pixel, transparent or not, goes into the histogram, and all 1 << bits slots are used
      // for color boxes. With bits 9 up to 512 boxes are allowed, but the table has only 4096
      // cells, so buildBoxes may stop early once no box has positive variance.
      final int width = image.getWidth();
      final int height = image.getHeight();
      final int paletteSize = 1 << bits;
      final int[] pixels = getPixels(image);
      final ColorMoment[] moments = new ColorMoment[4913];
      for (int i = 0; i < 4913; ++i) {
         moments[i] = new ColorMoment();
      }
      addHistogram(moments, pixels);
      final Box[] boxes = new Box[paletteSize];
      final int boxCount = buildBoxes(moments, boxes, paletteSize);
      final byte[] blues = new byte[paletteSize];
      final byte[] greens = new byte[paletteSize];
      final byte[] reds = new byte[paletteSize];
      if (width < -2) {
         BoxCutter.cut(boxes[0], boxes[1], moments);
      }
      // Maps each histogram cell to the box that owns it. Every box comes from splitting (0,16]³
      // into disjoint pieces, so each cell from 1 to 16 on every axis is written by exactly one
      // fillBoxIndex call.
      final int[] boxIndexOf = new int[4913];
      final int length = pixels.length;
      for (int j = 0; j < boxCount; ++j) {
         fillBoxIndex(boxes[j], j, boxIndexOf);
         final long cornerCountSum = cornerCountSum(boxes[j], moments);
         if (cornerCountSum != 0L) {
            // Integer mean of the box, truncated as in the indexed path; an empty box gets black
            // below.
            reds[j] = (byte)(cornerRedSum(boxes[j], moments) / cornerCountSum & 0xFFL);
            greens[j] = (byte)(cornerGreenSum(boxes[j], moments) / cornerCountSum & 0xFFL);
            blues[j] = (byte)(cornerBlueSum(boxes[j], moments) / cornerCountSum & 0xFFL);
         }
        else {
            blues[j] = (greens[j] = (reds[j] = 0));
         }
      }
      final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final int[] data = ((DataBufferInt)result.getRaster().getDataBuffer()).getData();
      // For a source without alpha, OR-ing in 0xFF000000 forces each pixel fully opaque. Otherwise
      // the mask is 0 and the pixel's own alpha byte passes through.
      final int opaque = image.getColorModel().hasAlpha() ? 0 : 0xFF000000;
      for (int k = 0; k < length; ++k) {
         // Same bin formula as addHistogram, so each pixel finds the box its own histogram entry
         // fell into.
         final int boxIndex = boxIndexOf[(1 + ((pixels[k] >> 16 & 0xFF) >> 4)) * 289 + (1 + ((pixels[k] >> 8 & 0xFF) >> 4)) * 17 + (1 + ((pixels[k] & 0xFF) >> 4))];
         // Takes the alpha byte from the pixel (or the forced 255) and the red and green from the
         // palette; the blue is joined on the next line.
         final int alphaRedGreen = (pixels[k] | opaque) & 0xFF000000 | (reds[boxIndex] & 0xFF) << 16 | (greens[boxIndex] & 0xFF) << 8;
         data[k] = ((blues[boxIndex] & 0xFF) | alphaRedGreen);
      }
      return result;
   }

   /**
    * Blue total over the same slab as sliceSum, with the cut axis running up to position.
    */
   private static final long blueSliceSum(final Box box, final int axis, final int position, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + position];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + position];
            return colorMoment.blueSum - colorMoment2.blueSum - colorMoment3.blueSum + colorMoment4.blueSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + position * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + position * 17 + box.blueMin];
            return colorMoment5.blueSum - colorMoment6.blueSum - colorMoment7.blueSum + colorMoment8.blueSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[position * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[position * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[position * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[position * 289 + box.greenMin * 17 + box.blueMin];
            return colorMoment9.blueSum - colorMoment10.blueSum - colorMoment11.blueSum + colorMoment12.blueSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Negated blue slab at the box's lower bound on the axis; added to blueSliceSum, it leaves the
    * blue total over (min, position].
    */
   private static final long blueOppositeSliceSum(final Box box, final int axis, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment.blueSum + colorMoment2.blueSum + colorMoment3.blueSum - colorMoment4.blueSum;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment5.blueSum + colorMoment6.blueSum + colorMoment7.blueSum - colorMoment8.blueSum;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment9.blueSum + colorMoment10.blueSum + colorMoment11.blueSum - colorMoment12.blueSum;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Total blue over the box, via the eight-corner sum.
    */
   static long blueSum(final Box box, final ColorMoment[] moments) {
      return cornerBlueSum(box, moments);
   }

   /**
    * Pixel count over the same slab as sliceSum. maximizeCut uses it both as a divisor and to skip
    * empty halves.
    */
   private static final long countSliceSum(final Box box, final int axis, final int position, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + position];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + position];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + position];
            return colorMoment.count - colorMoment2.count - colorMoment3.count + colorMoment4.count;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + position * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + position * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + position * 17 + box.blueMin];
            return colorMoment5.count - colorMoment6.count - colorMoment7.count + colorMoment8.count;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[position * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[position * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[position * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[position * 289 + box.greenMin * 17 + box.blueMin];
            return colorMoment9.count - colorMoment10.count - colorMoment11.count + colorMoment12.count;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Negated count slab at the box's lower bound; added to countSliceSum, it leaves the pixels in
    * (min, position].
    */
   private static final long countOppositeSliceSum(final Box box, final int axis, final ColorMoment[] moments) {
      switch (axis) {
         case 0: {
            final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment3 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment4 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment.count + colorMoment2.count + colorMoment3.count - colorMoment4.count;
         }
         case 1: {
            final ColorMoment colorMoment5 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment6 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
            final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment5.count + colorMoment6.count + colorMoment7.count - colorMoment8.count;
         }
         case 2: {
            final ColorMoment colorMoment9 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
            final ColorMoment colorMoment10 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
            final ColorMoment colorMoment11 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
            final ColorMoment colorMoment12 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
            return -colorMoment9.count + colorMoment10.count + colorMoment11.count - colorMoment12.count;
         }
         default: {
            return 1L;
         }
      }
   }

   /**
    * Pixel count in the box, via the eight-corner sum.
    */
   static long countSum(final Box box, final ColorMoment[] moments) {
      return cornerCountSum(box, moments);
   }

   /**
    * Eight-corner inclusion-exclusion on the cumulative table gives the red total over (redMin,
    * redMax] × (greenMin, greenMax] × (blueMin, blueMax]. Corners with an odd number of min
    * coordinates are subtracted. For the whole box every min corner lies in the zero border, so
    * the result is just the value at (16,16,16).
    */
   private static final long cornerRedSum(final Box box, final ColorMoment[] moments) {
      final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment3 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment4 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
      final ColorMoment colorMoment5 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment6 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
      return colorMoment.redSum - colorMoment2.redSum - colorMoment3.redSum + colorMoment4.redSum - colorMoment5.redSum + colorMoment6.redSum + colorMoment7.redSum - colorMoment8.redSum;
   }

   /**
    * Green counterpart of cornerRedSum, with the same corners and signs.
    */
   private static final long cornerGreenSum(final Box box, final ColorMoment[] moments) {
      final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment3 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment4 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
      final ColorMoment colorMoment5 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment6 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
      return colorMoment.greenSum - colorMoment2.greenSum - colorMoment3.greenSum + colorMoment4.greenSum - colorMoment5.greenSum + colorMoment6.greenSum + colorMoment7.greenSum - colorMoment8.greenSum;
   }

   /**
    * Blue counterpart of cornerRedSum, with the same corners and signs.
    */
   private static final long cornerBlueSum(final Box box, final ColorMoment[] moments) {
      final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment3 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment4 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
      final ColorMoment colorMoment5 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment6 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
      return colorMoment.blueSum - colorMoment2.blueSum - colorMoment3.blueSum + colorMoment4.blueSum - colorMoment5.blueSum + colorMoment6.blueSum + colorMoment7.blueSum - colorMoment8.blueSum;
   }

   /**
    * Pixel count over the box with the same eight corners and signs; callers divide by it for mean
    * colors and variance.
    */
   private static final long cornerCountSum(final Box box, final ColorMoment[] moments) {
      final ColorMoment colorMoment = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment2 = moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment3 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment4 = moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin];
      final ColorMoment colorMoment5 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax];
      final ColorMoment colorMoment6 = moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin];
      final ColorMoment colorMoment7 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax];
      final ColorMoment colorMoment8 = moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin];
      return colorMoment.count - colorMoment2.count - colorMoment3.count + colorMoment4.count - colorMoment5.count + colorMoment6.count + colorMoment7.count - colorMoment8.count;
   }

   /**
    * The box's squared sum minus |sum|² / count equals the summed squared distance of its pixels
    * from their mean color, not divided by count, so boxes with more pixels weigh more. For
    * example, two pixels with red 0 and 10 (other channels 0) give 100 - 100/2 = 50, which is 25 +
    * 25 around a mean of 5. The squares of the sums are formed in long before conversion to float.
    */
   private static final float boxVariance(final Box box, final ColorMoment[] moments) {
      final long cornerRedSum = cornerRedSum(box, moments);
      final long cornerGreenSum = cornerGreenSum(box, moments);
      final long cornerBlueSum = cornerBlueSum(box, moments);
      final long cornerCountSum = cornerCountSum(box, moments);
      return moments[box.redMax * 289 + box.greenMax * 17 + box.blueMax].squareSum - moments[box.redMax * 289 + box.greenMax * 17 + box.blueMin].squareSum - moments[box.redMax * 289 + box.greenMin * 17 + box.blueMax].squareSum + moments[box.redMax * 289 + box.greenMin * 17 + box.blueMin].squareSum - moments[box.redMin * 289 + box.greenMax * 17 + box.blueMax].squareSum + moments[box.redMin * 289 + box.greenMax * 17 + box.blueMin].squareSum + moments[box.redMin * 289 + box.greenMin * 17 + box.blueMax].squareSum - moments[box.redMin * 289 + box.greenMin * 17 + box.blueMin].squareSum - (float)(cornerRedSum * cornerRedSum + cornerBlueSum * cornerBlueSum + cornerGreenSum * cornerGreenSum) / cornerCountSum;
   }

   static {
      // Runs once when the class loads, so both tables are filled before any quantize call reads
      // squares.
      squares = new float[256];
      roundUpTable = new int[257];
      // Entries 0..7 are set one by one and the loops below fill each later range with a single
      // power of two, so every index 0..256 ends up set.
      WuQuantizer.roundUpTable[0] = 2;
      WuQuantizer.roundUpTable[3] = 4;
      WuQuantizer.roundUpTable[2] = 4;
      WuQuantizer.roundUpTable[1] = 4;
      WuQuantizer.roundUpTable[7] = 8;
      WuQuantizer.roundUpTable[6] = 8;
      WuQuantizer.roundUpTable[5] = 8;
      WuQuantizer.roundUpTable[4] = 8;
      int n = 8;
      while (n < 16) {
         WuQuantizer.roundUpTable[n] = 16;
         ++n;
      }
      int n2 = 16;
      while (n2 < 32) {
         WuQuantizer.roundUpTable[n2] = 32;
         ++n2;
      }
      int n3 = 32;
      while (n3 < 64) {
         WuQuantizer.roundUpTable[n3] = 64;
         ++n3;
      }
      int n4 = 64;
      while (n4 < 128) {
         WuQuantizer.roundUpTable[n4] = 128;
         ++n4;
      }
      int n5 = 128;
      while (n5 <= 256) {
         WuQuantizer.roundUpTable[n5] = 256;
         ++n5;
      }
      // squares[i] = i * i for 0..255, covering every possible channel value read by the histogram
      // passes.
      int i = 0;
      while (i < 256) {
         WuQuantizer.squares[i] = i * i;
         ++i;
      }
   }
}
