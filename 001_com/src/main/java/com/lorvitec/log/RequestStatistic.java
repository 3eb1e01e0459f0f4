package com.lorvitec.log;

import com.lorvitec.object.factory.Group;

/**
 * One line of request statistics in a service log: who asked for what, how long it took and
 * how it ended.
 */
public class RequestStatistic {

    private final String remoteAddress;
    private final long elapsedMillis;
    private final int requestSize;
    private final int responseSize;
    private final String requestName;
    private final String result;
    private final Group form;
    private final String user;

    /**
     * @param remoteAddress The address of the client, or null.
     * @param elapsedMillis The time taken to handle the request.
     * @param requestSize The size of the request in bytes, or -1 when unknown.
     * @param responseSize The size of the response in bytes, or -1 when unknown.
     * @param requestName The name of the request.
     * @param result The class of the exception the request ended with, or of its result.
     * @param form The FORM context group of the request, or null.
     * @param user The user who made the request.
     */
    public RequestStatistic( String remoteAddress, long elapsedMillis, int requestSize, int responseSize,
                             String requestName, String result, Group form, String user ) {
        this.remoteAddress = remoteAddress;
        this.elapsedMillis = elapsedMillis;
        this.requestSize = requestSize;
        this.responseSize = responseSize;
        this.requestName = requestName;
        this.result = result;
        this.form = form;
        this.user = user;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( remoteAddress ).append( ' ' ).append( user ).append( ' ' ).append( requestName )
          .append( ' ' ).append( elapsedMillis ).append( "ms " ).append( requestSize ).append( ' ' )
          .append( responseSize ).append( ' ' ).append( result );
        if ( form != null && form.getElementAt( 0 ) != null )
            sb.append( ' ' ).append( form.getElementAt( 0 ).getMap() );
        return sb.toString();
    }
}
