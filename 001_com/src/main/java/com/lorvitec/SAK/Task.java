package com.lorvitec.SAK;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Request;

import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The server side of a task started from an HTTP request: builds the context groups of the
 * task from the request, and checks who the task runs for.
 */
public class Task {

    private Group serverGroup;
    private Group formGroup;
    private Group cookieGroup;

    public Task() {
    }

    /**
     * Builds the context groups from the HTTP request: SERVER holds the request headers and the
     * client's address (ip), user (auth-user), method, URI, server name and port; FORM holds the
     * request parameters; COOKIE the cookies, when there are any.
     */
    public void setRequest( HttpServletRequest request ) {
        Element server = new Element();
        for ( Enumeration names = request.getHeaderNames(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            Att att = new Att( name );
            for ( Enumeration values = request.getHeaders( name ); values.hasMoreElements(); )
                att.addValue( values.nextElement() );
            server.addAtt( att );
        }
        addValue( server, "ip", request.getRemoteAddr() );
        addValue( server, "auth-user", request.getRemoteUser() );
        addValue( server, "request-method", request.getMethod() );
        addValue( server, "request-uri", request.getRequestURI() );
        addValue( server, "server-name", request.getServerName() );
        addValue( server, "server-port", Integer.toString( request.getServerPort() ) );
        serverGroup = new Group( "SERVER" );
        serverGroup.addElement( server );

        Element form = new Element();
        for ( Enumeration names = request.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String)names.nextElement();
            Att att = new Att( name );
            for ( String value : request.getParameterValues( name ) )
                att.addValue( value );
            form.addAtt( att );
        }
        formGroup = new Group( "FORM" );
        formGroup.addElement( form );

        Cookie[] cookies = request.getCookies();
        cookieGroup = null;
        if ( cookies != null && cookies.length > 0 ) {
            Element element = new Element();
            for ( Cookie cookie : cookies )
                element.addAtt( new Att( cookie.getName(), cookie.getValue() ) );
            cookieGroup = new Group( "COOKIE" );
            cookieGroup.addElement( element );
        }
    }

    public Group getServerGroup() {
        return serverGroup;
    }

    public Group getFormGroup() {
        return formGroup;
    }

    /** The cookies of the request, or null when it had none. */
    public Group getCookieGroup() {
        return cookieGroup;
    }

    /**
     * The credentials mapped for the user of the request, or null when none are mapped: the HTTP
     * requests handled here carry no credential mapping.
     */
    public Group getAuthMapGroup() {
        return null;
    }

    /**
     * Prepares the access checks the request's processors make. The processors of this build
     * make their checks on the request itself, so there is nothing to prepare.
     */
    public static void initRequiredAccessIfcs( Request request ) {
    }

    /**
     * Whether the user named by auth-user in the task's SERVER context can be trusted without a
     * signer's certificate: never.
     */
    public static Boolean verifyUsername( com.lorvitec.object.factory.Task task ) {
        return Boolean.FALSE;
    }

    /**
     * Whether the user named by auth-user in the task's SERVER context was signed by the
     * holder of the certificate: auth-signature must hold the Base64 SHA256withRSA signature of
     * the user name, made with the signer's private key.
     */
    public static Boolean verifyUsername( com.lorvitec.object.factory.Task task, Certificate certificate ) {
        Request request = new Request( task.getRequest() );
        Group server = request.getContextGroup( "SERVER" );
        Object user = ( server != null ) ? server.getAttributeValue( 0, "auth-user" ) : null;
        Object signature = ( server != null ) ? server.getAttributeValue( 0, "auth-signature" ) : null;
        if ( user == null || signature == null )
            return Boolean.FALSE;
        try {
            Signature verifier = Signature.getInstance( "SHA256withRSA" );
            verifier.initVerify( certificate.getPublicKey() );
            verifier.update( user.toString().getBytes( "UTF-8" ) );
            return Boolean.valueOf( verifier.verify( java.util.Base64.getDecoder().decode( signature.toString() ) ) );
        }
        catch ( Exception e ) {
            return Boolean.FALSE;
        }
    }

    private static void addValue( Element element, String name, String value ) {
        if ( value != null )
            element.addAtt( new Att( name, value ) );
    }
}
