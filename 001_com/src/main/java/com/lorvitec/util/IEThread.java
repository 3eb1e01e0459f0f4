package com.lorvitec.util;

/**
 * A named thread of an Info*Engine service.
 */
public class IEThread extends Thread {

    public IEThread( String name ) {
        super( name );
    }
}
