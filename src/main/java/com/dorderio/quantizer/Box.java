/*
 * Cell bounds of one box on each color axis, with volume as its cell count.
 */
package com.dorderio.quantizer;

/**
 * A box of the 17x17x17 moment table. Each min is exclusive and each max inclusive.
 */
class Box
{
   int redMin;
   int redMax;
   int greenMin;
   int greenMax;
   int blueMin;
   int blueMax;
   int volume;
}
