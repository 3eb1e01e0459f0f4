/*
 * Parses XML into DOM documents with a validating JAXP builder and writes documents back to files.
 * Every parse goes through one shared builder and one inner error handler. Before each parse the
 * handler is given a label for the input, and the label is cleared afterwards. On each warning,
 * error or fatal error the handler checks the matching throw flag: if it is set, the problem
 * becomes a SAXException; otherwise it is printed to standard output. Because the flags are read
 * at callback time, changing them between parses affects the next parse.
 */
package com.lorlevik.core.util.xml.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import wt.util.WTProperties;
import wt.util.xml.ServerResourceEntityResolver;
import wt.util.xml.io.DOMDocumentWriter;
import wt.util.xml.jaxp.JAXPFactories;

public final class DOMDocumentHelper{
	
	private static final String XML_VALIDATION = "http://xml.org/sax/features/validation";
	
	/**
	 * Non-static inner class, so each callback reads the enclosing helper's current throw flags
	 * rather than a copy taken at construction.
	 */
	final class BasicErrorHandler implements ErrorHandler{

		final PrintWriter localLog;
		String fileName;
		/**
		 * Makes the "In file:" header appear only once per label; setFileName resets it for the
		 * next input.
		 */
		boolean printedFile;
		
		BasicErrorHandler( PrintWriter localLog ){
			this.localLog = localLog;
		}
		
		BasicErrorHandler(){
			this( new PrintWriter( System.out ) );
		}
	    
		public void warning( SAXParseException spe )throws SAXException{
			if( throwWarnings ){
				
				StringWriter res = new StringWriter();
				PrintWriter pw = new PrintWriter( res );
				
				log( "Warning", spe, pw );
				pw.flush();
				
				throw new SAXException( res.toString() );
			}else{
				log( "Warning", spe );
			}
		}
		
		public void fatalError( SAXParseException spe )throws SAXException{
			if( throwFatalErrors ){
				
				StringWriter res = new StringWriter();
				PrintWriter pw = new PrintWriter( res );
				
				log( "Fatal Error", spe, pw );
				pw.flush();
				
				throw new SAXException( res.toString() );
			}else{
				log( "Fatal Error", spe );
			}
		}
		
		public void error( SAXParseException spe )throws SAXException{
			if( throwErrors ){
				StringWriter res = new StringWriter();
				PrintWriter pw = new PrintWriter( res );
				
				log( "Error", spe, pw );
				pw.flush();
				
				throw new SAXException( res.toString() );
			}else{
				log( "Error", spe );
			}
		}

		public void setFileName( String fileName ){
			this.fileName = fileName;
			printedFile = false;
		}
		
		public String getFileName(){
			return fileName;
		}
		
		/**
		 * Prints the label header and a tab before the first logged message for the current label,
		 * then writes the message itself.
		 */
		void log( String err, SAXParseException spe ){
			if( !printedFile ){
				localLog.print( "In file: \"" );
				localLog.print( fileName );
				localLog.println( "\"" );
				localLog.print( "\t" );
				printedFile = true;
			}
			
			log( err, spe, localLog );
		}
		
		void log( String err, SAXParseException spe, PrintWriter pw ){
			pw.print( err );
			pw.print( " at line " );
			pw.print( spe.getLineNumber() );
			pw.print( ": " );
			pw.print( spe.getMessage() );
			pw.flush();
		}
	}

	//options
	public void setThrowAll( boolean all ){
		throwWarnings = all;
		throwErrors = all;
		throwFatalErrors = all;
	}

	public boolean isThrowWarnings(){
		return throwWarnings;
	}

	public void setThrowWarnings( boolean throwWarnings ){
		this.throwWarnings = throwWarnings;
	}

	public boolean isThrowErrors(){
		return throwErrors;
	}

	public void setThrowErrors( boolean throwErrors ){
		this.throwErrors = throwErrors;
	}

	public boolean isThrowFatalErrors(){
		return throwFatalErrors;
	}

	public void setThrowFatalErrors( boolean throwFatalErrors ){
		this.throwFatalErrors = throwFatalErrors;
	}
	
	public boolean isUsingServerEntityResolver(){
		return usingServerEntityResolver;
	}
	
	//implementation
	public DOMDocumentHelper( boolean useServerEntityResolver ) throws SAXException{
		DocumentBuilderFactory dbf = new JAXPFactories().getDocumentBuilderFactory();
		
		// Keeps whitespace between elements and turns on validation, so warnings and errors reach
		// the handler below.
		dbf.setIgnoringElementContentWhitespace( false );
		dbf.setValidating( true );
		
		//create the document builder
		try{
			builder = dbf.newDocumentBuilder();
		}catch( ParserConfigurationException pce ){
			// Wraps the configuration failure so that callers only need to handle SAXException.
			throw new SAXException( pce );
		}
		
		//use the ServerResourceEntityResolver or not
		usingServerEntityResolver = useServerEntityResolver;
		if( useServerEntityResolver ){
			builder.setEntityResolver( new ServerResourceEntityResolver() );
		}
		
		//set error handling
		handler = new BasicErrorHandler();
		// The handler is installed once, and every getDocument call shares it and its label state.
		builder.setErrorHandler( handler );
	}
	
	public DOMDocumentHelper() throws SAXException{
		//default to using server-side resolution
		this( true );
	}
	
	//methods
	public Document getDocument( InputSource input, String inputSourceDesc ) throws SAXException, IOException{
		Document rc = null;
		
		try{
			// Sets the label before parsing so that callbacks name the input. The finally block
			// clears it whether the parse succeeds or throws.
			handler.setFileName( inputSourceDesc );
			rc = parsedDocument = builder.parse( input );
		}finally{
			handler.setFileName( null );
		}
		
		return rc;
	}
	
	public Document getDocument( File f ) throws SAXException, IOException{
		Document rc = null;
		
		try{
			// getCanonicalPath can throw IOException before parsing starts; the finally block
			// still clears the label.
			handler.setFileName( f.getCanonicalPath() );
			rc = parsedDocument = builder.parse( f );
		}finally{
			handler.setFileName( null );
		}
		
		return rc;
	}
	
	public Document getDocument( String uri ) throws SAXException, IOException{
		Document rc = null;
		
		try{
			handler.setFileName( uri );
			rc = parsedDocument = builder.parse( uri );
		}finally{
			handler.setFileName( null );
		}
		
		return rc;
	}
	
	/**
	 * Writes the DOCTYPE system id unchanged.
	 */
	public void storeDocument( Document doc, String filePath ) throws IOException{
		storeDocument( doc, filePath, false );
	}
	
	/**
	 *  Outputs the given document to the file pointed to by <code>filePath</code>.
	 *  If <code>useCodebaseFix</code> is true, the DOCTYPE's SYSTEM_ID is
	 *  prefixed with the value of the "wt.server.codebase" property.
	 *
	 */
	public void storeDocument( Document doc, String filePath, boolean useCodebaseFix ) throws IOException{
		
		// This needs a document with a DOCTYPE; otherwise
		// getDoctype() yields null and this throws. The codebase value is prepended with no
		// separator added.
		String systemId = useCodebaseFix ? 
		SERVER_CODEBASE + doc.getDoctype().getSystemId() :
		doc.getDoctype().getSystemId();
		
		DOMDocumentWriter writer = null;
		
		try{
			// If FileWriter throws, writer stays null and nothing is closed. Otherwise the writer
			// is closed even when write or flush fails.
			writer = new DOMDocumentWriter( new BufferedWriter( new FileWriter(filePath) ) );
			writer.write( doc, systemId );
			writer.flush();
		}finally{
			if( writer != null ) writer.close();
		}
	}
	
	//data
	//options
	private boolean throwWarnings;
	private boolean throwErrors;
	private boolean throwFatalErrors;
	private final boolean usingServerEntityResolver;
	
	private DocumentBuilder builder;
	private BasicErrorHandler handler;
	private Document parsedDocument;
	
	/**
	 * Read once when the class loads; storeDocument prepends it when useCodebaseFix is true.
	 */
	private static final String SERVER_CODEBASE;
	private static final String SERVER_CODEBASE_PROPERTY = "wt.server.codebase";
	
	static{
		try{
			SERVER_CODEBASE = WTProperties.getLocalProperties().getProperty( SERVER_CODEBASE_PROPERTY );
		}catch( Throwable th ){
			// A failure here makes the class fail to initialize, so no helper can be built.
			throw new ExceptionInInitializerError(th);
		}
	}
	
}
