package com.calrinor.wc.util.adobeForms;

import com.lorlevik.core.meta.common.RemoteWorker;

/**
 * Saves, in the method server, the objects an {@link AdobeXMLHelper} has built from a forms XML.
 * The input is an array whose first element is the helper; the result is its status text.
 */
public class UpdateObjectRemoteWorker extends RemoteWorker {

	public Object doWork(Object input) throws Exception {
		AdobeXMLHelper helper = (AdobeXMLHelper) ((Object[]) input)[0];
		return helper.updateObjects();
	}
}
