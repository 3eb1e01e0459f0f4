package wt.util;

import java.io.Serializable;

/**
 * Marks a class whose serialized form may change between releases: it writes a version tag with
 * its externalized fields and reads each version it has written.
 */
public interface Evolvable extends Serializable {
}
