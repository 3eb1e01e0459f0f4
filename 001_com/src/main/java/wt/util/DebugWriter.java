package wt.util;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The writer that debug output of one class or area goes to; made by
 * {@link DebugProperties#getWriter(String)}.
 */
public class DebugWriter extends PrintWriter {

    public DebugWriter(OutputStream out) {
        super(out, true);
    }
}
