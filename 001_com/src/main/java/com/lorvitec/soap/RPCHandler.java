/*
 * Turns one SOAP RPC call into a run of a stored task and writes the answer back as SOAP. process
 * parses the HTTP request into a SOAP message, derives the SOAP class from the operation's
 * namespace and the parameters from its child elements, then calls runTask. runTask finds the task
 * file by operation name, runs its webjects one after another on a shared virtual database and
 * returns the group named by the last GROUP_OUT. process serializes that group, or turns an
 * exception from these steps into a Server fault with status 500; setDefaultDomain must come first
 * for operations without a namespace.
 */
package com.lorvitec.soap;

import com.lorvitec.SAK.TaskFile;
import com.lorvitec.object.IeGroup;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.XML;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.IEExceptionUtil;
import com.lorvitec.procunit.webject.WebjectProcessor;
import com.lorvitec.soap.util.IESOAPUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Handles a SOAP RPC request: the operation element of the body names a task of the SOAP class
 * given by its namespace ("urn:&lt;class&gt;", the default domain when it has none), its child
 * elements the task's input parameters. The task's webjects run in order on one virtual
 * database (see TaskFile); the response returns the last webject's output group, each element
 * as an item holding an element per attribute value. Errors come back as SOAP faults.
 */
public class RPCHandler {

    private static final Logger LOG = LogR.getLogger( RPCHandler.class.getName() );

    /**
     * Used as the SOAP class when the operation element has no namespace; null until
     * setDefaultDomain is called.
     */
    private String defaultDomain;

    public RPCHandler() {
    }

    /**
     * The URL of the SOAP servlet from the property "com.lorvitec.soap.servletURL", or null
     * when the servlet's URL is to be taken from the request.
     */
    public static String getServletURL() {
        return System.getProperty( "com.lorvitec.soap.servletURL" );
    }

    public void setDefaultDomain( String defaultDomain ) {
        this.defaultDomain = defaultDomain;
    }

    public void process( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        SOAPMessage reply;
        try {
            MimeHeaders headers = new MimeHeaders();
            // Copies every HTTP header so the SOAP factory sees the content type when it parses
            // the body stream.
            for ( Enumeration names = request.getHeaderNames(); names.hasMoreElements(); ) {
                String name = (String)names.nextElement();
                headers.addHeader( name, request.getHeader( name ) );
            }
            SOAPMessage message = MessageFactory.newInstance().createMessage( headers, request.getInputStream() );
            // firstElement skips non-element children such as whitespace text, so the operation is
            // the first real element of the body.
            SOAPElement operation = firstElement( message.getSOAPBody() );
            if ( operation == null )
                throw new IOException( "The SOAP body names no operation." );
            String namespace = operation.getNamespaceURI();
            // For namespace "urn:Parts" the class is "Parts"; a namespace without the urn: prefix
            // is used whole, and an empty or absent one falls back to defaultDomain.
            String soapClass = ( namespace == null || namespace.length() == 0 ) ? defaultDomain
                : namespace.startsWith( "urn:" ) ? namespace.substring( 4 ) : namespace;
            // Keeps parameters in document order; a repeated child name keeps the position of its
            // first occurrence but the value of its last.
            Map<String, String> params = new LinkedHashMap<String, String>();
            for ( Iterator i = operation.getChildElements(); i.hasNext(); ) {
                Object child = i.next();
                if ( child instanceof SOAPElement )
                    params.put( ( (SOAPElement)child ).getLocalName(), ( (SOAPElement)child ).getValue() );
            }
            Group result = runTask( request, soapClass, operation.getLocalName(), params );
            reply = MessageFactory.newInstance().createMessage();
            // For class Parts and operation getParts this is ns:getPartsResponse in namespace
            // urn:Parts, even when the request used a namespace without the urn: prefix.
            SOAPElement out = reply.getSOAPBody().addChildElement( operation.getLocalName() + "Response", "ns", "urn:" + soapClass );
            SOAPElement ret = out.addChildElement( "return" );
            // A null result, when no webject named a GROUP_OUT, leaves the return element empty.
            for ( int i = 0; result != null && i < result.getElementCount(); i++ ) {
                SOAPElement item = ret.addChildElement( "item" );
                for ( Enumeration atts = result.getElementAt( i ).getAtts(); atts.hasMoreElements(); ) {
                    Att att = (Att)atts.nextElement();
                    // An attribute name that is not a valid XML tag is written as "att" so the
                    // reply stays well-formed; each value gets its own element and a null value an
                    // empty one.
                    String name = XML.validTag( att.getName() ) ? att.getName() : "att";
                    for ( Enumeration values = att.getValues(); values.hasMoreElements(); ) {
                        Object value = values.nextElement();
                        item.addChildElement( name ).addTextNode( value != null ? value.toString() : "" );
                    }
                }
            }
        }
        catch ( Exception e ) {
            // Unwrapping puts the underlying cause, not its wrappers, into the log and the fault
            // text.
            Throwable t = IESOAPUtils.unwrap( e );
            LOG.error( "SOAP request failed", t );
            try {
                reply = MessageFactory.newInstance().createMessage();
                SOAPBody body = reply.getSOAPBody();
                body.addFault( new javax.xml.namespace.QName( "http://schemas.xmlsoap.org/soap/envelope/", "Server" ),
                               t.getClass().getName() + ": " + t.getLocalizedMessage() );
                // Only the fault path sets a status; a successful reply keeps the container's
                // default.
                response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
            catch ( Exception e2 ) {
                throw new IOException( e2 );
            }
        }
        // Reached on both paths, writing either the result or the fault message.
        try {
            response.setContentType( "text/xml; charset=utf-8" );
            reply.writeTo( response.getOutputStream() );
        }
        catch ( javax.xml.soap.SOAPException e ) {
            throw new IOException( e );
        }
    }

    /** Runs the named task of the SOAP class and returns its last output group, or null. */
    private Group runTask( HttpServletRequest request, String soapClass, String name, Map<String, String> params ) throws Exception {
        // The task root comes from the system property named after the class, e.g. Parts.tasks, as
        // resolved by TaskFile.root.
        String root = TaskFile.root( System.getProperty( soapClass + ".tasks" ), soapClass );
        TaskFile taskFile = null;
        // The loop does not stop at a match, so if several task files share the name the last one
        // listed is used.
        for ( TaskFile t : TaskFile.list( root, soapClass ) ) {
            if ( t.name.equals( name ) )
                taskFile = t;
        }
        if ( taskFile == null )
            throw new IOException( "No task " + name + " of the SOAP class " + soapClass + " under " + root );
        // The task built from the HTTP request supplies the server context group; alongside it the
        // FORM group holds the call's parameters as a single element.
        com.lorvitec.SAK.Task context = new com.lorvitec.SAK.Task();
        context.setRequest( request );
        Task task = new Task();
        task.addContext( context.getServerGroup() );
        Group form = new Group( "FORM" );
        Element element = new Element();
        for ( Map.Entry<String, String> p : params.entrySet() )
            element.addAtt( new Att( p.getKey(), p.getValue() ) );
        form.addElement( element );
        task.addContext( form );
        String groupOut = null;
        WebjectProcessor processor = new WebjectProcessor();
        // A null LogWriter is accepted because WebjectProcessor.initialize only stores the service
        // name.
        processor.initialize( soapClass, null );
        List<Webject> webjects = taskFile.webjects( params );
        for ( Webject webject : webjects ) {
            // The same task is reused for every webject, so each later webject sees the groups
            // earlier ones produced.
            task.setWebject( webject );
            IeRequest response = processor.processTask( task );
            // An exception thrown here leaves runTask and is turned into a fault by process.
            IEExceptionUtil.checkResponseForErrors( response );
            for ( Enumeration groups = new Task( response ).getVdb().getGroups(); groups.hasMoreElements(); ) {
                IeGroup group = (IeGroup)groups.nextElement();
                // A group of the same name is removed before the new one is added, so the latest
                // output takes its place.
                task.getVdb().removeGroup( group.getName() );
                task.getVdb().addGroup( group );
            }
            // Falls back to the previous value, so the last webject that names a GROUP_OUT decides
            // which group is returned.
            groupOut = webject.paramValue( "GROUP_OUT", groupOut );
        }
        return ( groupOut != null ) ? task.getGroupIn( groupOut ) : null;
    }

    /**
     * Returns null when the parent has no element child, which process reports as a missing
     * operation.
     */
    private static SOAPElement firstElement( SOAPElement parent ) {
        for ( Iterator i = parent.getChildElements(); i.hasNext(); ) {
            Object child = i.next();
            if ( child instanceof SOAPElement )
                return (SOAPElement)child;
        }
        return null;
    }
}
