package com.lorvitec.util;

/**
 * A named thread of a LorviTec service.
 */
public class IEThread extends Thread {

    public IEThread( String name ) {
        super( name );
    }
}
