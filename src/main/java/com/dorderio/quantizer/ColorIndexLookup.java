/*
 * Scans the parallel red, green and blue palette arrays linearly for every lookup and keeps the
 * entry with the smallest squared distance. The arrays are kept as given, not copied.
 */
package com.dorderio.quantizer;

/**
 * Finds the palette entry nearest to a color by squared RGB distance, skipping the transparent
 * entry. Ties go to the lowest index.
 */
class ColorIndexLookup
{
   private final byte[] reds;
   private final byte[] greens;
   private final byte[] blues;
   private final int transparentIndex;

   ColorIndexLookup(final byte[] reds, final byte[] greens, final byte[] blues, final int transparentIndex) {
      this.reds = reds;
      this.greens = greens;
      this.blues = blues;
      this.transparentIndex = transparentIndex;
   }

   int indexOf(final int argb) {
      // Alpha is ignored, so colors differing only in alpha map to the same entry.
      final int red = argb >> 16 & 0xFF;
      final int green = argb >> 8 & 0xFF;
      final int blue = argb & 0xFF;
      int best = 0;
      int bestDistance = Integer.MAX_VALUE;
      // With no entries, or only the transparent one, the loop finds nothing and index 0 is
      // returned.
      for (int i = 0; i < reds.length; ++i) {
         if (i == transparentIndex) {
            continue;
         }
         // Masking undoes Java's signed bytes: (byte) 0xC8 reads as -56 but masks to 200.
         final int redDelta = (reds[i] & 0xFF) - red;
         final int greenDelta = (greens[i] & 0xFF) - green;
         final int blueDelta = (blues[i] & 0xFF) - blue;
         // At most 3 * 255 * 255 = 195075, well inside an int.
         final int distance = redDelta * redDelta + greenDelta * greenDelta + blueDelta * blueDelta;
         // Strict less-than keeps the first index on a tie.
         if (distance < bestDistance) {
            bestDistance = distance;
            best = i;
         }
      }
      return best;
   }
}
