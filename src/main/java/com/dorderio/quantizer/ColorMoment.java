/*
 * Channel sums and count are long, so large images cannot overflow them.
 */
package com.dorderio.quantizer;

/**
 * Color totals of one histogram cell, or of all cells below it once the moments are cumulative.
 */
class ColorMoment
{
   long redSum;
   long greenSum;
   long blueSum;
   long count;
   float squareSum;
}
