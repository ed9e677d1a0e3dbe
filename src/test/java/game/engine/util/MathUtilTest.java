package game.engine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest
{
	@Test
	public void wrapsIntoTheHalfOpenRange()
	{
		assertEquals(10f, MathUtil.wrap(370, 0, 360), 1e-4f);
		assertEquals(270f, MathUtil.wrap(-90, 0, 360), 1e-4f);
		assertEquals(0f, MathUtil.wrap(360, 0, 360), 1e-4f);
		assertEquals(45f, MathUtil.wrap(45, 0, 360), 1e-4f);
		assertEquals(-1f, MathUtil.wrap(1, -2, 0), 1e-4f);
	}
}
