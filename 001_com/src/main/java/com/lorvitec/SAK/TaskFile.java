package com.lorvitec.SAK;

import com.lorvitec.object.factory.Webject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A task of the task repository: an XML file &lt;root&gt;/&lt;class path&gt;/&lt;name&gt;.xml
 * holding an ie:task with its input parameters (ie:param name, type) and the webjects it runs
 * in order (ie:webject name, type, with ie:param name, data). In the data, ${name} stands for the
 * value of the task's input parameter. The class path is the SOAP class with '.' as '/'.
 */
public class TaskFile {

    private static final Pattern REFERENCE = Pattern.compile( "\\$\\{([^}]*)\\}" );

    public final String name;
    public final String description;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Element> webjects = new ArrayList<Element>();

    public TaskFile( File file ) throws Exception {
        String fileName = file.getName();
        name = fileName.substring( 0, fileName.length() - 4 );
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file ).getDocumentElement();
        description = root.getAttribute( "description" );
        for ( Node n = root.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if ( n.getNodeType() != Node.ELEMENT_NODE )
                continue;
            Element e = (Element)n;
            if ( "ie:param".equals( e.getNodeName() ) )
                params.put( e.getAttribute( "name" ), e.hasAttribute( "type" ) ? e.getAttribute( "type" ) : "string" );
            else if ( "ie:webject".equals( e.getNodeName() ) )
                webjects.add( e );
        }
    }

    /** The directory of the tasks of a SOAP class under the repository root. */
    public static File classDirectory( String root, String soapClass ) {
        if ( root.startsWith( "file:" ) )
            root = new File( java.net.URI.create( root ) ).getPath();
        return new File( root, soapClass.replace( '.', File.separatorChar ) );
    }

    /**
     * The repository root holding the tasks of the SOAP class: the given one when it holds
     * them, else the task processor's template root.
     */
    public static String root( String tasks, String soapClass ) {
        if ( tasks != null && tasks.length() > 0 && classDirectory( tasks, soapClass ).isDirectory() )
            return tasks;
        return System.getProperty( "com.lorvitec.taskProcessor.templateRoot", "." );
    }

    /** The tasks of the SOAP class, sorted by name. */
    public static List<TaskFile> list( String root, String soapClass ) throws Exception {
        List<TaskFile> tasks = new ArrayList<TaskFile>();
        File[] files = classDirectory( root, soapClass ).listFiles( ( d, n ) -> n.endsWith( ".xml" ) );
        if ( files != null ) {
            java.util.Arrays.sort( files );
            for ( File f : files )
                tasks.add( new TaskFile( f ) );
        }
        return tasks;
    }

    /** The webjects of the task, with the references to input parameters replaced by the values. */
    public List<Webject> webjects( Map<String, String> values ) {
        List<Webject> result = new ArrayList<Webject>();
        for ( Element e : webjects ) {
            Webject webject = new Webject( e.getAttribute( "name" ) );
            webject.setType( e.getAttribute( "type" ) );
            for ( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() ) {
                if ( n.getNodeType() == Node.ELEMENT_NODE && "ie:param".equals( n.getNodeName() ) ) {
                    Element p = (Element)n;
                    webject.addParam( p.getAttribute( "name" ), substitute( p.getAttribute( "data" ), values ) );
                }
            }
            result.add( webject );
        }
        return result;
    }

    private static String substitute( String data, Map<String, String> values ) {
        Matcher m = REFERENCE.matcher( data );
        StringBuffer sb = new StringBuffer();
        while ( m.find() ) {
            String value = values.get( m.group( 1 ) );
            m.appendReplacement( sb, Matcher.quoteReplacement( value != null ? value : "" ) );
        }
        m.appendTail( sb );
        return sb.toString();
    }
}
