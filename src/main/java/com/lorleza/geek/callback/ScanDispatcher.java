package com.lorleza.geek.callback;

import java.util.ArrayList;
import java.util.List;

public class ScanDispatcher
{

	private static volatile ScanDispatcher instance;

	public List<ScanListener> listeners;

	private ScanDispatcher()
	{
		listeners = new ArrayList<ScanListener>();
	}

	public static ScanDispatcher getInstance()
	{
		if (null == instance)
		{
			synchronized (ScanDispatcher.class)
			{
				if (null == instance)
				{
					instance = new ScanDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces any earlier listener of the same class rather than adding a duplicate.
	 */
	public final void register(ScanListener aListener)
	{
		unregister(aListener);
		listeners.add(aListener);
	}

	/**
	 * Null is ignored. Removal goes by class name, so a different instance of the same class is
	 * also removed.
	 */
	public final void unregister(ScanListener aListener)
	{
		if (null != aListener)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				ScanListener existing = listeners.get(i);
				if (null != existing
						&& existing.getClass().getName()
								.equals(aListener.getClass().getName()))
				{
					listeners.remove(existing);
					break;
				}
			}
		}
	}

}
