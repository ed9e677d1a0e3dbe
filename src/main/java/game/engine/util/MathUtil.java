package game.engine.util;

/**
 * Small math helpers.
 */
public class MathUtil
{
	/**
	 * Wraps a value into the range <code>[min,max)</code>, e.g. 370 into [0,360) gives 10 and -90
	 * gives 270.
	 */
	public static float wrap(float value, float min, float max)
	{
		float range = max - min;
		// max must exceed min. Equal bounds divide by zero and give NaN.
		return value - range * (float) Math.floor((value - min) / range);
	}
	
	public static float sqrtf(float value)
	{
		return (float) Math.sqrt(value);
	}
}
