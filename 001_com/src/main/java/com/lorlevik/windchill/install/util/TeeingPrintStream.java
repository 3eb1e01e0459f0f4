/*
 * Copies every byte passed to the write methods onto two streams, in order: the first is wrapped
 * by the PrintStream superclass with autoflush on, the second is written directly. Flushing and
 * closing act on both.
 */
package com.lorlevik.windchill.install.util;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 A ''PrintStream'' that writes to two underlying streams.
 */
public class TeeingPrintStream extends PrintStream {

    static final Logger log = Logger.getLogger(TeeingPrintStream.class);

    private PrintStream out2;

    public TeeingPrintStream( OutputStream out1, PrintStream out2 ) {
        super( out1, true );
        this.out2 = out2;
    }

    @Override
    public void write( int b ) {
        super.write( b );
        out2.write( b );
    }

    @Override
    public void write( byte[] buf, int off, int len ) {
        super.write( buf, off, len );
        out2.write( buf, off, len );
    }

    @Override
    public void flush() {
        super.flush();
        out2.flush();

    }

    @Override
    public void close() {
        // Flushing first lets both streams receive any pending bytes before either closes.
        flush();
        super.close();
        out2.close();
    }

}
