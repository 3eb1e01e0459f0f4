package com.lorlevik.windchill.install.util;

import org.apache.log4j.Logger;

/**
 * Class used for thread synchronization. Threads can wait on this class till all necessary conditions are met. Due to "Object Centric"
 * thread design, any two threads that need to do something in co-ordination/synchronization can share an object of this class. Simple
 * usage is to have waiting threads call waitFor() and the event initiating thread call set() or setStatus().
 * 
 */
public class Event
{
	static final Logger log = Logger.getLogger(Event.class);

	/**
	 * Stays true after set() until reset() is called, so a waiter that arrives late returns at
	 * once.
	 */
	private boolean isNotified = false;

	private int status = 0;

	/**
	 * Creates an event. However, please note that threads can still wait on a event as soon as it is created irrespective of the state.
	 * waitFor method will wait for occurrence of a set call irrespective of the initial value.
	 * 
	 * The parameter here is for cases where you want threads to wait only when a certain condition is met, otherwise you are interested in
	 * knowing if it has already happened. e.g. if anybody cares to wait after the process has already finished, there may be some process
	 * completion variable being set already.
	 */
	public Event(boolean initialValue)
	{
		isNotified = initialValue;
	}

	// Used to set the inital state at creation
	public Event(boolean initialValue, int initialStatus)
	{
		isNotified = initialValue;
		status = initialStatus;

	}

	/**
	 * Check if event set or not. This will help breaking out of a while loop in some non-blocking 'using' thread.
	 */
	public synchronized boolean isSet()
	{
		return isNotified;
	}

	/**
	 * Synchronized this method (must) and all the waiting methods - including synchronized (use) methods of the using class - to avoid race
	 * conditions.
	 */
	public synchronized void reset()
	{

		isNotified = false;
	}

	/**
	 * Synchronized this method (must) and all the waiting methods - including synchronized (use) methods of the using class - to avoid race
	 * conditions.
	 */
	public synchronized void set()
	{
		isNotified = true;
        this.notifyAll();
	}

	/**
	 * Call this method in your own synchronized methods.
	 */
	public synchronized boolean waitFor(long timeout) throws InterruptedException
	{
		// If the event is already set, this returns without waiting.
		if (isNotified)
			return true;

		// A timeout of 0 waits until notified. The flag is read again after waking, so false means
		// the event was not set when the wait ended.
		wait(timeout);

		return isNotified;
	}

	public int getStatus()
	{
		return status;

	}

	/**
	 * Sets the status and also sets the event as set (or notified). It also gets the existing status for use in last set event
	 */
	public synchronized int setStatus(int aNewStatus)
	{
		// The previous status is returned so the caller can tell what an earlier setStatus stored.
		int existingStatus = status;
		status = aNewStatus;
		isNotified = true;
		this.notifyAll();
		return existingStatus;

	}

}
