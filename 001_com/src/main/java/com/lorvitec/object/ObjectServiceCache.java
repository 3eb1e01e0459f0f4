/*
 * Holds, for each service class name, a concurrent set of ObjectDestination entries, plus a
 * separate map of in-process processors keyed by DN. addAddress stores entries and starts their
 * TTL. Readers filter by stillFresh rather than removing stale entries; only addAddress, on a
 * collision, and getProcessor, for a stale processor, remove anything. Concurrent maps and set
 * views let lookups and adds run without locks, and putIfAbsent settles two threads that create a
 * set for the same name.
 */
package com.lorvitec.object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.lorvitec.procunit.IeProcessor;

import org.apache.log4j.Logger;

import wt.jmx.core.MBeanUtilities;
import wt.log4j.LogR;

public class ObjectServiceCache {
	private static final Logger log = LogR
			.getLogger(ObjectServiceCache.class.getName());

	/**
	 * Key is the service class name; each value is a concurrent set view created in addAddress.
	 */
	private final ConcurrentHashMap<String, Set<ObjectDestination>> cache = new ConcurrentHashMap();

	private final ConcurrentHashMap<String, IeProcessorWrapper> processors = new ConcurrentHashMap<String, IeProcessorWrapper>();

	/**
	 * An in-process processor kept for a service, with the destination it serves.
	 */
	public static class IeProcessorWrapper {
		public final IeProcessor processor;
		public final ObjectDestination destination;

		IeProcessorWrapper(ObjectDestination destination, IeProcessor processor) {
			this.destination = destination;
			this.processor = processor;
		}
	}

	/**
	 * Returns the processor kept for the service with the given DN, or null when none is kept or
	 * its destination is no longer fresh.
	 */
	public IeProcessorWrapper getProcessor(String dn) {
		IeProcessorWrapper pw = this.processors.get(dn);
		if ((pw != null) && !(pw.destination.stillFresh())) {
			// The two-argument remove drops the entry only if it still maps to this wrapper, so a
			// newer processor put at the same time is kept.
			this.processors.remove(dn, pw);
			return null;
		}
		return pw;
	}

	/** Keeps the processor for the service with the given DN. */
	public void putProcessor(String dn, ObjectDestination destination, IeProcessor processor) {
		this.processors.put(dn, new IeProcessorWrapper(destination, processor));
	}

	public ObjectDestination getAddress(String className) {
		boolean debug = log.isTraceEnabled();
		if (debug) {
			log.trace("getAddress('" + className + "')");
		}
		Set destinations = (Set) this.cache.get(className);
		if ((destinations == null) || (destinations.isEmpty()))
			return null;
		ObjectDestination destination;
		// Fast path for a single entry: it is returned only while fresh.
		if ((destinations.size() == 1) && (destinations.iterator().hasNext())) {
			destination = (ObjectDestination) destinations.iterator().next();
			if (!(destination.stillFresh())) {
				if (debug)
					log.trace("single stale destination '"
							+ destination.getDn() + "'");
				return null;
			}
			if (debug)
				log.trace("returning single fresh destination for '"
						+ destination.getDn() + "'");
			return destination;
		}

		// Fresh entries without a class name are gathered here in case no in-process definition
		// turns up.
		Set fresh = MBeanUtilities.newHashSet(destinations.size(), 0.75F);
		for (ObjectDestination destination2 : (Set<ObjectDestination>) destinations) {
			if (destination2.stillFresh()) {
				// A fresh entry with a class name wins at once; otherwise the first fresh entry in
				// hash-set order is returned, which is not a defined order.
				if (destination2.getClassName() != null) {
					if (debug) {
						log.trace("returning in-process service definition '"
								+ destination2.getDn() + "'");
					}
					return destination2;
				}
				fresh.add(destination2);
			}
		}

		if (fresh.isEmpty()) {
			if (debug) {
				log.trace("all service defitions stale for '" + className + "'");
			}
			return null;
		}
		if (debug) {
			log.trace("returning first non-stale service definition for '"
					+ className + "'");
		}

		return (ObjectDestination) fresh.iterator().next();
	}

	public boolean contains(String className) {
		Set destinations = (Set) this.cache.get(className);

		if (destinations != null) {
			for (ObjectDestination destination : (Set<ObjectDestination>) destinations) {
				if (destination.stillFresh()) {
					return true;
				}
			}
		}
		return false;
	}

	public Enumeration getAllAddresses(String className, Boolean chk) {
		Set destinations = (Set) this.cache.get(className);
		if (destinations == null) {
			return Collections.emptyEnumeration();
		}
		List fresh = new ArrayList(destinations.size());
		for (ObjectDestination destination2 : (Set<ObjectDestination>) destinations) {
			if (destination2.stillFresh()) {
				// With chk true, expired entries that were not marked failed by makeStale are also
				// returned; chk must not be null because it is unboxed.
				fresh.add(destination2);
			} else if ((chk.booleanValue()) && (!destination2.hasFailed())) {
				fresh.add(destination2);
			}
		}
		if (!(fresh.isEmpty())) {
			// Sorted by ascending port, so ports 9001 and 9000 come back as 9000 first.
			Collections.sort(fresh, new Comparator<ObjectDestination>() {
				public int compare(ObjectDestination o1, ObjectDestination o2) {
					return o1.getPort() - o2.getPort();
				}
			});
		}
		return Collections.enumeration(fresh);
	}

	public Enumeration getAllAddresses(String className) {
		return getAllAddresses(className, Boolean.valueOf(false));
	}

	public void addAddress(ObjectDestination objectDestination, String className) {
		Set destinations = (Set) this.cache.get(className);
		if (destinations == null) {
			// Small concurrent-backed set, so readers may iterate while other threads add.
			destinations = Collections.newSetFromMap(new ConcurrentHashMap(4));
			Set previous = this.cache.putIfAbsent(className, 
					destinations);
			// Another thread stored a set first; using its set keeps every add in the one set.
			if (previous != null) {
				destinations = previous;
			}
		}
		// add fails when an equal entry, by runtime name, host, port and class name, is already
		// present; the existing one stays and the new one gets no TTL.
		boolean added = destinations.add(objectDestination);
		if (added) {
			objectDestination.setTimeToLive();
		} else {
			// an equal entry is already present; drop stale entries and retry
			for (Iterator iter = destinations.iterator(); iter.hasNext();) {
				ObjectDestination element = (ObjectDestination) iter.next();
				if (!(element.stillFresh()))
					iter.remove();
			}
			added = destinations.add(objectDestination);
			if (added)
				objectDestination.setTimeToLive();
		}
	}

	public Iterator<ObjectDestination> getAllDestinations() {
		// The HashSet merges equal destinations stored under several service names.
		Set destinations = new HashSet();
		Iterator iterator = this.cache.values().iterator();
		while (iterator.hasNext()) {
			Set<ObjectDestination> d = (Set<ObjectDestination>) iterator.next();
			for (ObjectDestination dest : d) {
				if (dest.stillFresh()) {
					destinations.add(dest);
				}
			}
		}
		return destinations.iterator();
	}

	public Iterator<String> getServiceNames() {
		// Includes names whose entries are all stale.
		return this.cache.keySet().iterator();
	}

	public void purge() {
		// Clears only the destinations; the processors map is left as it is.
		this.cache.clear();
	}

	public void purge(String className) {
		this.cache.remove(className);
	}
}
