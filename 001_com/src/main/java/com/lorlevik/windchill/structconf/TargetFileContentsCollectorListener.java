/*
 * Callback through which a contents collector reports its progress as a percentage.
 */
package com.lorlevik.windchill.structconf;

import java.util.EventListener;

public interface TargetFileContentsCollectorListener extends EventListener
{
  abstract public void reportStatus(float percentComplete);
}
