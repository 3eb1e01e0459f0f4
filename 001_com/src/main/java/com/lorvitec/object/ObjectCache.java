package com.lorvitec.object;

import java.util.ArrayList;
import java.util.List;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;

/**
 * A cache of objects kept by a service, managed as an MBean. Every cache created in the VM is
 * listed by getCaches, so the configuration MBean of its service can take it as a child.
 */
public abstract class ObjectCache extends SelfAwareMBean {

	private static final List<ObjectCache> CACHES = new ArrayList<ObjectCache>();

	private final String serviceName;

	/**
	 * @param mbeanInterface The MBean interface of the cache.
	 * @param serviceName The service the cache belongs to, or null for the VM's own service.
	 */
	protected ObjectCache(Class mbeanInterface, String serviceName) throws NotCompliantMBeanException {
		super(mbeanInterface);
		this.serviceName = serviceName;
		synchronized (CACHES) {
			CACHES.add(this);
		}
	}

	/** Returns every cache created in the VM. */
	public static ObjectCache[] getCaches() {
		synchronized (CACHES) {
			return CACHES.toArray(new ObjectCache[CACHES.size()]);
		}
	}

	/** The service the cache belongs to, or null for the VM's own service. */
	public String getServiceName() {
		return serviceName;
	}
}
