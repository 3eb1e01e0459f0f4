package com.lorvitec.object;

import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class RoundRobinLoadBalancer implements LoadBalancer {
	private static final Logger log = LogR
			.getLogger(RoundRobinLoadBalancer.class.getName());
	private int lastSelectedPort = -1;

	/**
	 * Picks the first candidate, in set iteration order, whose port is above the last chosen port.
	 * If none is, it falls back to the first candidate.
	 */
	public ObjectDestination select(Set<ObjectDestination> candidates) {
		ObjectDestination result = null;
		for (ObjectDestination candidate : candidates) {
			if (candidate.getPort() <= this.lastSelectedPort)
				continue;
			result = candidate;
			break;
		}

		if (result == null) {
			result = (ObjectDestination) candidates.iterator().next();
		}

		if (result != null) {
			this.lastSelectedPort = result.getPort();
		}

		if (log.isDebugEnabled()) {
			log.debug("selected " + result);
		}
		return result;
	}
}
