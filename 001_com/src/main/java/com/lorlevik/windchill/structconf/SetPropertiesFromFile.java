/*
 * A command that loads a Java properties file and runs one SetSiteProperty per entry. Each entry
 * uses its key as the property name and its value as the property value. It also passes the target
 * file that the base command returns for that name, or null if there is none. The input stream is
 * closed before any property is set.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/** This command sets site properties from a file loaded as Java properties. The
 * property key is the StructConf property name and the value is the property value.
 */
public class SetPropertiesFromFile extends TargetFileBearingCommand {
	
	private static final Logger log = Logger.getLogger(SetPropertiesFromFile.class);
	
	private File propertyFile_;
	
	public SetPropertiesFromFile( File propertyFile ) {
		this.propertyFile_ = propertyFile;
	}

	public SetPropertiesFromFile(File propertyFile, String targetFile) {
		this(propertyFile);
		setTargetFile(targetFile);
	}
	
	synchronized void execute() throws StructConfManagerException {
		if(log.isDebugEnabled()){
			log.debug(LocaleUtilities.localize(structconfResource.class, "36a", new Object[]{propertyFile_}));
		}
		FileInputStream fis = null;
		try {
			Properties properties = new Properties();
			fis = new FileInputStream( propertyFile_ );
			properties.load(fis);
			// Setting fis to null after closing it stops the finally block from closing it a
			// second time. If load throws, finally closes the stream and the IOException is
			// wrapped with the file name.
			fis.close();
			fis = null;
			// Properties is a hash table, so entries run in no fixed order. A key repeated in the
			// file keeps only its last value.
			for ( Iterator iter = properties.keySet().iterator();
						iter.hasNext(); ) {
				String propertyName = (String)iter.next();
				String propertyValue = (String)properties.get( propertyName );
				File targetFile = getTargetFile(propertyName);
				String targetFileStr = targetFile == null ? null : targetFile.toString();
				(new SetSiteProperty( propertyName, propertyValue, targetFileStr )).execute(getManager());
			}
		} catch ( IOException e ) {
			throw new StructConfManagerException( LocaleUtilities.localize(structconfResource.class, "234", new Object[]{ propertyFile_ }), e );
		}finally{
			if(fis != null){
				try{ fis.close(); } catch(IOException ignore){}
			}
		}
	}
}
