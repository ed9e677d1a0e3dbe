/*
 * Checks that one update of a KeepInViewCamera holding a single entity puts its screen position on
 * the centre of that entity's bounds.
 */
package game.engine;

import static org.junit.Assert.assertEquals;

import game.TestGame;

import org.junit.Test;

public class KeepInViewCameraTest
{
	@Test
	public void followsItsEntity() throws Exception
	{
		KeepInViewCamera camera = new KeepInViewCamera();
		camera.init(800, 600);
		// A waypoint has 32x32 bounds at its position.
		BaseEntity entity = TestGame.loader().create("waypoint");
		entity.setPos(500, 300);
		camera.addEntity(entity);
		camera.update(20);
		// 516 is the x of 500 plus half of the 32 px width, and 316 is 300 plus 16.
		assertEquals(516f, camera.getScreenPos().x, 1e-3f);
		assertEquals(316f, camera.getScreenPos().y, 1e-3f);
	}
}
