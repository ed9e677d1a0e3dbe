/*
 * Tests how ObjectManager holds objects like a set, how it looks them up by type, and when it
 * calls its onAdded and onRemoved hooks, which the anonymous subclass records in a log.
 */
package game.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ObjectManagerTest
{
	private final List<String> log = new ArrayList<String>();
	private final ObjectManager<Object> objects = new ObjectManager<Object>()
	{
		@Override
		protected void onAdded(Object object)
		{
			log.add("added " + object);
		}
		
		@Override
		protected void onRemoved(Object object)
		{
			log.add("removed " + object);
		}
	};
	
	@Test
	public void holdsEachObjectOnce()
	{
		objects.add("a");
		objects.add(1);
		// The second add of "a" is ignored and calls no hook, and removing the absent "b" calls
		// none either.
		objects.add("a");
		objects.remove("b");
		assertEquals(2, objects.size());
		assertEquals(Arrays.asList("added a", "added 1"), log);
		// Lookup by class returns only instances of that class, and getOne returns null when there
		// are none.
		assertEquals(Arrays.asList("a"), objects.get(String.class));
		assertEquals(Integer.valueOf(1), objects.getOne(Integer.class));
		assertNull(objects.getOne(Double.class));
	}
	
	@Test
	public void acceptsChangesWhileIterating()
	{
		objects.add("a");
		objects.add("b");
		List<Object> seen = new ArrayList<Object>();
		// Iteration sees the objects as they were when it began: "b" is still visited after its
		// removal, and "c" is not. The second add of "c" is ignored as a duplicate.
		for (Object object : objects.get())
		{
			seen.add(object);
			objects.remove("b");
			objects.add("c");
		}
		assertEquals(Arrays.asList("a", "b"), seen);
		assertEquals(Arrays.asList("a", "c"), objects.get());
		assertEquals(Arrays.asList("added a", "added b", "removed b", "added c"), log);
	}
}
