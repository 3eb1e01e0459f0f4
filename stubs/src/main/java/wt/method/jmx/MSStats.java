// Stand-in for the application server's method server statistics: per-thread counts and times of
// the JDBC and JNDI calls made while serving a call, to which the calls made for the thread in
// other services are added.
package wt.method.jmx;

public class MSStats {

    /** The JDBC and JNDI call counts and nanoseconds of one thread. */
    public static class DataForThread {
        public Long jdbcCalls = 0L;
        public Long jdbcNanos = 0L;
        public Long jndiCalls = 0L;
        public Long jndiNanos = 0L;
    }

    private static final ThreadLocal<DataForThread> DATA = new ThreadLocal<DataForThread>() {
        protected DataForThread initialValue() {
            return new DataForThread();
        }
    };

    /** Adds the counts and times to those of the current thread. */
    public static void addToData(DataForThread data) {
        DataForThread d = DATA.get();
        d.jdbcCalls += (data.jdbcCalls != null ? data.jdbcCalls : 0L);
        d.jdbcNanos += (data.jdbcNanos != null ? data.jdbcNanos : 0L);
        d.jndiCalls += (data.jndiCalls != null ? data.jndiCalls : 0L);
        d.jndiNanos += (data.jndiNanos != null ? data.jndiNanos : 0L);
    }
}
