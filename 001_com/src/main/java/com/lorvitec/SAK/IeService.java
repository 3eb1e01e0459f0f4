package com.lorvitec.SAK;

import com.lorvitec.object.IeCollection;
import com.lorvitec.object.factory.Group;

/**
 * A service used from within the server: it holds the collection of groups (the virtual
 * database) that the webjects it runs work on, and says whether their errors are thrown or
 * left in the collection as exception groups.
 */
public class IeService {

    private final IeCollection collection = new IeCollection( "VirtualDataBase" );
    private boolean enableExceptions = false;

    public IeService() {
    }

    /** Whether errors of the webjects run for this service are thrown. */
    public void setEnableExceptions( boolean enableExceptions ) {
        this.enableExceptions = enableExceptions;
    }

    boolean isEnableExceptions() {
        return enableExceptions;
    }

    /** The collection of groups of the service. */
    public IeCollection getCollection() {
        return collection;
    }

    public void addGroup( Group group ) {
        collection.addGroup( group.getGroup() );
    }
}
