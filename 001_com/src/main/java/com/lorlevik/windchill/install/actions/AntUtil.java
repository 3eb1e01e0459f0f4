/*
 * Runs targets of an Ant build file inside the current JVM. The public overloads fill in defaults
 * (the loader of AntUtil, non-verbose logging), normalize a string path or turn a Collection of
 * targets into a Vector, and end in the Vector-based method. That method builds a fresh Project,
 * logs through a DefaultLogger, passes the given properties as user properties and runs the
 * targets. While it runs, the JVM-wide System.in, out and err are bound to the project and
 * restored afterwards.
 */
package com.lorlevik.windchill.install.actions;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxInputStream;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Diagnostics;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.input.DefaultInputHandler;

public class AntUtil
{
   /** The Logger for this class */
   static final Logger log = Logger.getLogger( AntUtil.class );
   
   public static void executeAntScript( String project, Collection targetList,
                                        Properties inputProperties )
      throws Exception
   {
      executeAntScript( project, targetList, inputProperties,
                        AntUtil.class.getClassLoader() );
   }

   public static void executeAntScript( String project, Collection targetList,
                                        Properties inputProperties,
                                        boolean verbose )
      throws Exception
   {
      executeAntScript( project, targetList, inputProperties,
            AntUtil.class.getClassLoader(), verbose );
   }

   public static void executeAntScript( String project, Collection targetList,
                                        Properties inputProperties,
                                        ClassLoader cl )
      throws Exception
   {
      executeAntScript( project, targetList, inputProperties, cl, false );
   }

   public static void executeAntScript( String project, Collection targetList,
                                        Properties inputProperties,
                                        ClassLoader cl,
                                        boolean verbose )
      throws Exception
   {
      // The other platform's separator is replaced by the local one: where the separator is '/',
      // "dir\build.xml" becomes "dir/build.xml"; on Windows, "/opt/build.xml" becomes
      // "\opt\build.xml".
      char sep = (File.separatorChar == '/') ? '\\' : '/';
      // System independent path
      project = project.replace( sep, File.separatorChar );

      AntUtil.executeAntScript( new File( project ), targetList,
         inputProperties, cl, verbose );
   }

   public static void executeAntScript( File buildFile,
                                        Collection targetList,
                                        Properties inputProperties )
      throws Exception
   {
      executeAntScript( buildFile, targetList, inputProperties,
                        AntUtil.class.getClassLoader() );
   }

   public static void executeAntScript( File buildFile,
                                        Collection targetList,
                                        Properties inputProperties,
                                        ClassLoader cl )
      throws Exception
   {
      executeAntScript( buildFile, targetList, inputProperties, cl, false );
   }

   public static void executeAntScript( File buildFile,
                                        Collection targetList,
                                        Properties inputProperties,
                                        ClassLoader cl,
                                        boolean verbose )
      throws Exception
   {
      executeAntScript( buildFile, getTargetVector( targetList ),
         inputProperties, cl, verbose );
   }

   /**
    * A null collection stays null so the final method can fall back to the default target; a
    * Vector is reused as the same instance, and any other collection is copied in iteration order.
    */
   private static Vector getTargetVector( Collection collection )
   {
      if (collection == null)
      {
         return null;
      }

      if (collection instanceof Vector)
      {
         return (Vector)collection;
      }

      Vector targets = new Vector(collection);

      return targets;
   }

   // Overloads taking the targets as a Vector
   public static void executeAntScript( File buildFile,
                                        Vector targetvector,
                                        Properties inputProperties )
      throws Exception
   {
      executeAntScript( buildFile, targetvector, inputProperties,
                        AntUtil.class.getClassLoader(), false );
   }

   public static void executeAntScript( File buildFile,
                                        Vector targetVector,
                                        Properties inputProperties,
                                        boolean verbose )
      throws Exception
   {
      executeAntScript( buildFile, targetVector, inputProperties,
                        AntUtil.class.getClassLoader(), verbose );
   }

   public static void executeAntScript( File buildFile,
                                        Vector targetVector,
                                        Properties inputProperties,
                                        ClassLoader cl,
                                        boolean verbose )
      throws Exception
   {
      // A null or empty target list means the project's default target runs; its name is added
      // once the build file has been parsed.
      if (targetVector == null)
      {
         targetVector = new Vector(1);
      }

      Diagnostics.validateVersion();

      Project project = new Project();

      // Tasks and types are loaded through cl; the overloads without a loader pass the loader of
      // AntUtil.
      project.setCoreLoader( cl );

      Throwable error = null;

      try
      {
         BuildLogger logger = new DefaultLogger();
         if (verbose)
         {
            logger.setMessageOutputLevel(Project.MSG_DEBUG);
         }
         else
         {
            logger.setMessageOutputLevel(Project.MSG_INFO);
         }
         // The logger is given the real System.out and System.err before they are redirected
         // below, so its own output does not loop back into the project.
         logger.setOutputPrintStream(System.out);
         logger.setErrorPrintStream(System.err);
         logger.setEmacsMode(false);

         project.addBuildListener(logger);

         project.setInputHandler(new DefaultInputHandler());

         // The original streams are saved so the finally block can put them back even when the
         // build fails.
         PrintStream err = System.err;
         PrintStream out = System.out;
         InputStream in = System.in;
         try
         {
            // SetDefaultInputStream action
            project.setDefaultInputStream(System.in);

            // Set the input stream
            System.setIn(new DemuxInputStream(project));
            // The Demux streams route console input and output through the project, so text
            // written to System.out or System.err during the build becomes build output; true
            // marks error output.
            System.setOut(new PrintStream(new DemuxOutputStream(project, false)));
            System.setErr(new PrintStream(new DemuxOutputStream(project, true)));

            // NOTE: not modifying classpaths at present

            project.fireBuildStarted();
            // init() installs Ant's built-in task and type definitions and must run before the
            // build file is parsed.
            project.init();
            // set user-define properties
            project.setUserProperty
               ( "ant.version", Main.getAntVersion() );

            // Each input property, including defaults of the Properties object, becomes a user
            // property, which the build file's property tasks cannot override; ant.file is set
            // afterwards and replaces any input property of that name. inputProperties must not be
            // null.
            Enumeration enumer = inputProperties.propertyNames();
            while (enumer.hasMoreElements())
            {
               String propName = (String) enumer.nextElement(); // varname
               String propValue = inputProperties.getProperty( propName ); // value
               project.setUserProperty(propName, propValue);
            }

            // ant.file holds the absolute path of the build file
            project.setUserProperty( "ant.file", buildFile.getAbsolutePath() );

            // With keep-going off, the first failing target stops the run and its exception
            // propagates.
            project.setKeepGoingMode(false);

            ProjectHelper.configureProject(project, buildFile);
            // When the caller passed an empty Vector, the default target name is added to that
            // same Vector.
            if (targetVector.size() == 0)
            {
               targetVector.addElement(project.getDefaultTarget());
            }
            project.executeTargets( targetVector );
         }
         finally
         {
            System.setOut(out);
            System.setErr(err);
            System.setIn( in );
         }
      }
      catch (RuntimeException e)
      {
         // The error is kept only for fireBuildFinished and is still rethrown; BuildException,
         // being a RuntimeException, is recorded here.
         error = e;
         throw e;
      }
      catch (Error e)
      {
         error = e;
         throw e;
      }
      finally
      {
         // Listeners such as the logger are told the build ended on success and failure alike;
         // error is null unless a RuntimeException or Error was caught.
         project.fireBuildFinished(error);
      }
   }
}
