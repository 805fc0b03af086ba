/*
 * Takes the box's channel sums and count once, asks bestCut for a score and a cut on each axis,
 * then moves only the winning axis's boundary. Both boxes keep all other bounds, and both volumes
 * are recomputed after the cut.
 */
package com.dorderio.quantizer;

/**
 * Splits a box the way WuQuantizer.splitBox does: box keeps the lower part and newBox receives the
 * upper part, along the axis whose best cut scores highest. Returns 1 on success and 0 when box
 * is left unchanged.
 */
class BoxCutter
{
   static int cut(final Box box, final Box newBox, final ColorMoment[] moments) {
      final long red = WuQuantizer.redSum(box, moments);
      final long green = WuQuantizer.greenSum(box, moments);
      final long blue = WuQuantizer.blueSum(box, moments);
      final long count = WuQuantizer.countSum(box, moments);
      // One-element arrays let bestCut hand back the cut position along with its score.
      final int[] redCut = new int[1];
      final int[] greenCut = new int[1];
      final int[] blueCut = new int[1];
      // Trial cuts run from min + 1 to max; the axis argument 2, 1 or 0 goes with the red, green
      // or blue bounds.
      final float maxRed = WuQuantizer.bestCut(box, 2, box.redMin + 1, box.redMax, redCut, red, green, blue, count, moments);
      final float maxGreen = WuQuantizer.bestCut(box, 1, box.greenMin + 1, box.greenMax, greenCut, red, green, blue, count, moments);
      final float maxBlue = WuQuantizer.bestCut(box, 0, box.blueMin + 1, box.blueMax, blueCut, red, green, blue, count, moments);
      // newBox starts as a full copy so that only the cut axis differs afterwards.
      newBox.redMin = box.redMin;
      newBox.greenMin = box.greenMin;
      newBox.blueMin = box.blueMin;
      newBox.redMax = box.redMax;
      newBox.greenMax = box.greenMax;
      newBox.blueMax = box.blueMax;
      // Ties favour red, then green, then blue.
      if (maxRed >= maxGreen && maxRed >= maxBlue) {
         // A negative red cut means bestCut found none; box is untouched, though newBox already
         // holds a copy of its bounds.
         if (redCut[0] < 0) {
            return 0;
         }
         // Example: red bounds (0, 16] cut at 8 leave box with (0, 8] and newBox with (8, 16], so
         // no cell is in both.
         newBox.redMin = (box.redMax = redCut[0]);
      }
      else if (maxGreen >= maxBlue) {
         newBox.greenMin = (box.greenMax = greenCut[0]);
      }
      else {
         newBox.blueMin = (box.blueMax = blueCut[0]);
      }
      // With green and blue at (0, 16], the lower box from the example has volume 8 * 16 * 16 =
      // 2048.
      box.volume = (box.redMax - box.redMin) * (box.greenMax - box.greenMin) * (box.blueMax - box.blueMin);
      newBox.volume = (newBox.redMax - newBox.redMin) * (newBox.greenMax - newBox.greenMin) * (newBox.blueMax - newBox.blueMin);
      return 1;
   }
}
