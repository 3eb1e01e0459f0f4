/*
 * Command-line XML validator. The options set the throw flags on one shared DOMDocumentHelper, and
 * then each file path is parsed with that helper in turn. validate returns 1 if parsing throws and
 * 0 otherwise. main stops at the first failing file with exit status 1. Which problems count as
 * failures depends on the chosen exit flag, because the helper only throws at the levels whose
 * flags are set and logs the rest.
 */
package com.lorlevik.core.util.xml.common;

import java.util.ArrayList;

/**
 * A simple class used to validate the XML structure of a file using the default SAX parser.
 */
public final class DOMFileValidator{
	public static int validate( String fileName ){
		try{
			// Locks the shared helper because its builder and its handler's label are one instance
			// used by every caller.
			synchronized( helper ){
				helper.getDocument( fileName );
			}
		}catch( Exception e ){
			// The file name goes to standard output. The stack trace or the message goes to
			// standard error.
			System.out.println( "\n\nError in file: \"" + fileName + "\"" );
			
			if ( isPrintStackTrace() )
				e.printStackTrace();
			else
				System.err.println(e.getMessage());
			
			return 1;
		}
		
		return 0;
	}
	
	private static void printUsage(){
		System.out.println( "\n\nUsage: windchill com.lorlevik.core.util.xml.common.DOMFileValidator [--exitOnWarning || --exitOnError || --exitOnFatalError] [--noStackTrace] [--help || -h] [filePaths]" );
		System.out.println( "\n\nPurpose: This program validates the given XML file." );
		System.out.println( "         Exits with a status of 0 if successful or no -exitOn* flag is passed." );
		System.out.println( "         Exits with a status of 1 if an error of the level specified in the " );
		System.err.println( "         -exitOn* option is encountered." );
		System.out.println( "\n\nOptions:" );
		System.out.println( "-help,-h               Shows this help message and exits" );
		System.out.println( "-exitOnWarning         Causes the program to exit with a status of 1 if a " );
		System.out.println( "                       Warning, Error, or Fatal Error is encountered." );
		System.out.println( "-exitOnError           Causes the program to exit with a status of 1 if an " );
		System.out.println( "                       Error or Fatal Error is encountered." );
		System.out.println( "-exitOnFatalError      Causes the program to exit with a status of 1 if an " );
		System.out.println( "                       Error or Fatal Error is encountered." );
		System.out.println( "-noStackTrace          No stack trace will be printed to the system output" );
		System.out.println( "                       file if an error is encountered." );
		System.out.println( "\n\nArguments:" );
		System.out.println( "filePaths               Fully qualified path name(s) of one or more files" );
		System.out.println( "                        to be validated" );
		System.out.println( "\n\nExample: windchill com.lorlevik.core.util.xml.common.DOMFileValidator -exitOnError -noStackTrace %WT_HOME%\\codebase\\config\\xml\\Type.xml" );
	}
	
	/**
	 * Option flags must come before any file path, and only one exit flag is allowed. Either
	 * mistake, or -help, returns null. For example, "-exitOnError a.xml" sets the error and
	 * fatal-error flags and returns [a.xml], but "a.xml -noStackTrace" returns null. If no path is
	 * given, the list stays null as well, and main treats that as a failure.
	 */
	private static ArrayList parseCommandLine( String [] argv ){
		ArrayList list = null;
		boolean seenExitFlag = false;
		
		for( int i = 0, max = argv.length; i < max; i++ ){
			if ( argv[i].equals("-exitOnWarning") ){
				if ( seenExitFlag || (list!=null) ){
					if (seenExitFlag){
						System.out.println("\nYou cannot specify multiple exit flag options.");
					}
					
					if (list!=null){
						System.out.println("\nExit flag option must precede the file path(s).");
					}
					
					printUsage();
					return null;
				}
				
				// Sets all three levels, so warnings fail validation too.
				helper.setThrowAll(true);
				seenExitFlag = true;
			}
			else if ( argv[i].equals("-exitOnError") ){
				if ( seenExitFlag || (list!=null) ){
					if (seenExitFlag){
						System.out.println("\nYou cannot specify multiple exit flag options.");
					}
					
					if (list!=null){
						System.out.println("\nExit flag option must precede the file path(s).");
					}
					
					printUsage();
					return null;
				}
				
				// Warnings stay logged; only errors and fatal errors throw.
				helper.setThrowErrors(true);
				helper.setThrowFatalErrors(true);
				
				seenExitFlag = true;
			}
			else if ( argv[i].equals("-exitOnFatalError") ){
				if ( seenExitFlag || (list!=null) ){
					if (seenExitFlag){
						System.out.println("\nYou cannot specify multiple exit flag options.");
					}
					
					if (list!=null){
						System.out.println("\nExit flag option must precede  the file path(s).");
					}
					
					printUsage();
					return null;
				}
				
				// Only fatal errors throw; warnings and errors are logged.
				helper.setThrowFatalErrors(true);
				
				seenExitFlag = true;
			}
			else if ( argv[i].equals("-noStackTrace") ){
				if ( list!=null ){
					System.out.println("\nThe noStackTrace option must precede the file path(s).");
					
					printUsage();
					return null;
				}
				
				// May be repeated, as long as it comes before the paths.
				setPrintStackTrace( false );
			}
			else if(argv[i].equals("-help") || argv[i].equals("-h")){
				printUsage();
				return null;
			}
			else{
				if(list==null){
					list = new ArrayList();
				}
				
				list.add( argv[ i ] );
			}
		}
		
		return list;
	}
	
	private static final DOMDocumentHelper helper;
	
	static{
		try{
			// The no-argument constructor turns on the server entity resolver.
			helper = new DOMDocumentHelper();
		}catch( Exception e ){
			throw new ExceptionInInitializerError( e );
		}
	}
	
	private static boolean printStackTrace = true;
	
	private static boolean isPrintStackTrace() { return printStackTrace; }
	private static void setPrintStackTrace( boolean printStackTrace ) { DOMFileValidator.printStackTrace = printStackTrace; }
	
	public static void main( String[] args ){
		int ret_val = 0;
		
		ArrayList fileList = parseCommandLine( args );
		
		if ( fileList != null ){
			for( int i = 0; i < fileList.size(); i++ ){
				// Exits at the first failing file, so the files after it are not validated.
				if ( (ret_val = validate( (String) fileList.get(i) )) != 0 ){
					ret_val = 1;
					System.exit( ret_val );
				}
			}
		}
		else{
			// Reached after a usage message, after help, or when no paths were given.
			System.exit(1);
		}
		
		setPrintStackTrace( true );
		
		// Reaching this line means every file passed, so the status is 0.
		System.exit( ret_val );
	}
}
