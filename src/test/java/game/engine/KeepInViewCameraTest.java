package game.engine;

import static org.junit.Assert.assertEquals;

import game.TestGame;

import org.junit.Test;

public class KeepInViewCameraTest
{
	@Test
	public void followsItsEntityAndScalesWithinTheLimits() throws Exception
	{
		KeepInViewCamera camera = new KeepInViewCamera();
		camera.init(800, 600);
		// A waypoint has 32x32 bounds at its position.
		BaseEntity near = TestGame.loader().create("waypoint");
		near.setPos(500, 300);
		camera.addEntity(near);
		camera.update(20);
		assertEquals(516f, camera.getScreenPos().x, 1e-3f);
		assertEquals(316f, camera.getScreenPos().y, 1e-3f);
		assertEquals(1f, camera.getScale(), 1e-6f);
		
		BaseEntity far = TestGame.loader().create("waypoint");
		far.setPos(3500, 300);
		camera.addEntity(far);
		camera.setScaleLimits(0.5f, 2f);
		camera.update(20);
		assertEquals(2016f, camera.getScreenPos().x, 1e-3f);
		assertEquals(0.5f, camera.getScale(), 1e-6f);
		
		far.setPos(600, 300);
		camera.update(20);
		// 132 px of entities and 64 px of margin on each side fit 800 px about 3 times.
		assertEquals(2f, camera.getScale(), 1e-6f);
	}
}
