/*
 * Holds only a log4j logger for this class; defines no behavior.
 */
package com.lorlevik.windchill.structconf;

import org.apache.log4j.Logger;

public class PropertyToXconfMapper {
  static final Logger log = Logger.getLogger(PropertyToXconfMapper.class);
}
