/*
 * Holds one random integer drawn once, when the object is built.
 */
package app.license2;

import java.util.Random;

public class RandomInRange
{
    public static final Random random = new Random ();

    public int rangeSize;
    public int value;
    public long state;

    public RandomInRange (int min, int max)
    {
        if (min < 0 || min > max)
        {
            throw new IllegalArgumentException ();
        }

        rangeSize = (max - min);
        // nextInt excludes its bound, so value lies in [min, max): for 3 and 7 it is 3 to 6.
        value = min + random.nextInt (rangeSize);
        state = -2L;

        return;
    }
}
