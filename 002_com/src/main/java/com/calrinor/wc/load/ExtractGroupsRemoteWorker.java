package com.calrinor.wc.load;

import com.lorlevik.core.meta.common.RemoteWorker;

/**
 * Runs the group extract in the method server on the parameters {@link ExtractGroups#main} hands
 * over (file name, site flag).
 */
public class ExtractGroupsRemoteWorker extends RemoteWorker {

	public Object doWork(Object input) throws Exception {
		ExtractGroups.process(input);
		return null;
	}
}
