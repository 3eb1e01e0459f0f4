package com.lorvitec.object;

import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class RoundRobinLoadBalancer implements LoadBalancer {
	private static final Logger log = LogR
			.getLogger(RoundRobinLoadBalancer.class.getName());
	private int lastSelectedPort = -1;
	private String lastSelectedHost = null;

	/**
	 * Picks the first candidate, in set iteration order, that comes after the last chosen one by
	 * port and then host (ignoring case), the order of the adapter's pools. If none does, it falls
	 * back to the first candidate.
	 */
	public ObjectDestination select(Set<ObjectDestination> candidates) {
		ObjectDestination result = null;
		for (ObjectDestination candidate : candidates) {
			if (candidate.getPort() < this.lastSelectedPort || (candidate.getPort() == this.lastSelectedPort
					&& candidate.getHost().compareToIgnoreCase(this.lastSelectedHost) <= 0))
				continue;
			result = candidate;
			break;
		}

		if (result == null) {
			result = candidates.iterator().next();
		}

		if (result != null) {
			this.lastSelectedPort = result.getPort();
			this.lastSelectedHost = result.getHost();
		}

		if (log.isDebugEnabled()) {
			log.debug("selected " + result);
		}
		return result;
	}
}
