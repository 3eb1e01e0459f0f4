// Stand-in for the application server's file viewer MBean interface.
package wt.jmx.core.mbeans;

public interface FileViewerMBean {

    String getPath();

    long getSize();

    long getLastModified();

    /** The last lines of the file. */
    String[] tail(int lines);
}
