package com.lorvitec.SAK;

import com.lorvitec.object.XML;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.util.IEException;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A management webject run directly by the server for one of its services. The webject
 * "Dispatch-Tasks" with ACTION=GetWSDL writes to the output stream the WSDL of the tasks of a
 * SOAP class: one RPC operation per task of the class in the task repository (TASKS, or the
 * task processor's template root when TASKS names no directory), with a string part per input
 * parameter. Its PARAM values give SOAP_URI (the address of the service) and CLASS.
 */
public class ManagementWebject extends Webject {

    private IeService service;
    private OutputStream outputStream;

    public ManagementWebject( String name ) {
        super( name );
    }

    public void setService( IeService service ) {
        this.service = service;
    }

    public void setOutputStream( OutputStream outputStream ) {
        this.outputStream = outputStream;
    }

    /**
     * Runs the webject on the task. When the service does not enable exceptions, an error is
     * added to the service's collection as an exception group instead of being thrown.
     * @throws IEException if the webject or its action is unknown, or a task cannot be read
     */
    public void invoke( Task task ) throws IEException {
        try {
            dispatch( task );
        }
        catch ( IEException e ) {
            if ( service == null || service.isEnableExceptions() )
                throw e;
            service.addGroup( Group.newExceptionGroup( "exception", e ) );
        }
    }

    private void dispatch( Task task ) throws IEException {
        task.setWebject( this );
        if ( service != null )
            task.setVdb( service.getCollection() );
        if ( !"Dispatch-Tasks".equals( getName() ) || !"GetWSDL".equalsIgnoreCase( paramValue( "ACTION" ) ) )
            throw new IEException( "Unsupported management webject " + getName() + " ACTION=" + paramValue( "ACTION" ) );
        Map<String, String> params = new HashMap<String, String>();
        for ( Enumeration e = paramValues( "PARAM" ); e.hasMoreElements(); ) {
            String param = (String)e.nextElement();
            int eq = param.indexOf( '=' );
            if ( eq > 0 )
                params.put( param.substring( 0, eq ), param.substring( eq + 1 ) );
        }
        try {
            PrintWriter out = new PrintWriter( new OutputStreamWriter( outputStream, StandardCharsets.UTF_8 ) );
            writeWSDL( out, params.get( "CLASS" ), params.get( "SOAP_URI" ), TaskFile.root( paramValue( "TASKS" ), params.get( "CLASS" ) ) );
            out.flush();
        }
        catch ( Exception e ) {
            throw ( e instanceof IEException ) ? (IEException)e : new IEException( e );
        }
    }

    private static void writeWSDL( PrintWriter out, String soapClass, String soapUri, String root ) throws Exception {
        String ns = "urn:" + soapClass;
        String name = XML.escape( soapClass.substring( soapClass.lastIndexOf( '.' ) + 1 ) );
        out.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        out.println( "<definitions name=\"" + name + "\" targetNamespace=\"" + XML.escape( ns ) + "\" xmlns:tns=\"" + XML.escape( ns ) + "\"" );
        out.println( "    xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" );
        java.util.List<TaskFile> tasks = TaskFile.list( root, soapClass );
        for ( TaskFile t : tasks ) {
            out.println( "  <message name=\"" + t.name + "Request\">" );
            for ( Map.Entry<String, String> p : t.params.entrySet() )
                out.println( "    <part name=\"" + XML.escape( p.getKey() ) + "\" type=\"xsd:" + XML.escape( p.getValue() ) + "\"/>" );
            out.println( "  </message>" );
            out.println( "  <message name=\"" + t.name + "Response\"><part name=\"return\" type=\"xsd:anyType\"/></message>" );
        }
        out.println( "  <portType name=\"" + name + "PortType\">" );
        for ( TaskFile t : tasks ) {
            out.println( "    <operation name=\"" + t.name + "\">" );
            if ( t.description.length() > 0 )
                out.println( "      <documentation>" + XML.escape( t.description ) + "</documentation>" );
            out.println( "      <input message=\"tns:" + t.name + "Request\"/><output message=\"tns:" + t.name + "Response\"/>" );
            out.println( "    </operation>" );
        }
        out.println( "  </portType>" );
        out.println( "  <binding name=\"" + name + "Binding\" type=\"tns:" + name + "PortType\">" );
        out.println( "    <soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>" );
        String body = "<soap:body use=\"literal\" namespace=\"" + XML.escape( ns ) + "\"/>";
        for ( TaskFile t : tasks ) {
            out.println( "    <operation name=\"" + t.name + "\"><soap:operation soapAction=\"" + XML.escape( ns + "#" + t.name ) + "\"/>" );
            out.println( "      <input>" + body + "</input><output>" + body + "</output></operation>" );
        }
        out.println( "  </binding>" );
        out.println( "  <service name=\"" + name + "\"><port name=\"" + name + "Port\" binding=\"tns:" + name + "Binding\">" );
        out.println( "    <soap:address location=\"" + XML.escape( soapUri ) + "\"/></port></service>" );
        out.println( "</definitions>" );
    }
}
