package com.lorvitec.object;

import java.util.Set;

/**
 * Chooses which of the addresses of a service a client connects to.
 */
public interface LoadBalancer {

	/**
	 * Returns one of the candidate addresses.
	 */
	public ObjectDestination select(Set<ObjectDestination> candidates);
}
