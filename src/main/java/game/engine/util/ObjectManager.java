package game.engine.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the objects of a world, each once. Objects may be added and removed while the list from
 * {@link #get()} is iterated; the iteration goes on over the objects held when it began.
 *
 * @param <T> The object type.
 */
public class ObjectManager<T>
{
	/**
	 * Each add or remove copies the array, so a running iteration keeps its snapshot.
	 */
	private final CopyOnWriteArrayList<T> objects = new CopyOnWriteArrayList<T>();
	
	/** Adds an object that is not held yet and calls {@link #onAdded(Object)} for it. */
	public void add(T object)
	{
		// Uses equals: an equal object already held is skipped without a callback.
		if (objects.addIfAbsent(object))
		{
			onAdded(object);
		}
	}
	
	/** Removes a held object and calls {@link #onRemoved(Object)} for it. */
	public void remove(T object)
	{
		// Removing an object not held does nothing and calls no hook.
		if (objects.remove(object))
		{
			onRemoved(object);
		}
	}
	
	public List<T> get()
	{
		// Returns the live list. Changes made through it bypass the hooks.
		return objects;
	}
	
	/** Returns a new list of the objects of the given type. */
	public <E extends T> List<E> get(Class<E> type)
	{
		List<E> list = new ArrayList<E>();
		for (T object : objects)
		{
			if (type.isInstance(object))
			{
				list.add(type.cast(object));
			}
		}
		return list;
	}
	
	/** Returns the first object of the given type, or <code>null</code>. */
	public <E extends T> E getOne(Class<E> type)
	{
		// Finds the earliest added match.
		for (T object : objects)
		{
			if (type.isInstance(object))
			{
				return type.cast(object);
			}
		}
		return null;
	}
	
	public int size()
	{
		return objects.size();
	}
	
	protected void onAdded(T object)
	{
	}
	
	protected void onRemoved(T object)
	{
	}
}
