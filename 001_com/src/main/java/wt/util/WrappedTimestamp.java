package wt.util;

import java.sql.Timestamp;

/**
 * A timestamp that can be made empty and filled in afterwards (setTime, setNanos).
 */
public class WrappedTimestamp extends Timestamp {

    private static final long serialVersionUID = 1L;

    public WrappedTimestamp() {
        super(0L);
    }
}
