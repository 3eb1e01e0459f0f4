/*
 * Reports latest-iteration documents whose primary content's XMP metadata still holds a flex type
 * id containing the old FlexType class name. The static block derives the content folder, the
 * aiManaged column and the Images Page id path, which both queries need. runDiagnostics calls
 * findDocs, which runs two passes: first documents outside the Images Page type with a primary
 * file ending .ai or .AI, then Images Page documents filtered on aiManaged. Each pass goes through
 * removeRepairedDocs, which writes each primary file into the content folder, parses its XMP and
 * keeps only documents that match; their ids are logged. main starts runDiagnostics through
 * LightweightServiceDirectiveTester.
 */
package com.calrinor.wc.tools.windu;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.LCSDocumentLogic;
import com.calrinor.wc.document.XMLParser;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.XMPParser;
import com.lorlevik.windchill.upgrade.updates.DirectiveServices;
import com.lorlevik.windchill.upgrade.updates.directives.LightweightServiceDirectiveTester;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentServerHelper;
import wt.content.HolderToContent;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

public class XMPDiagnostic{

	 static final LCSDocumentLogic LOGIC = new LCSDocumentLogic();
	 /**
	  * Prefix joined with the IDA2A2 column value to form a reference string, for example
	  * OR:com.calrinor.wc.document.LCSDocument:12345.
	  */
	 public static final String LCSDOCUMENT = "OR:com.calrinor.wc.document.LCSDocument:";

	 /**
	  * Set in the static block to wt.home followed by the formatted content folder; downloaded
	  * files are written under it.
	  */
	 static String FILE_PATH = null;
	 /**
	  * Charset used to URL-decode stored file names.
	  */
	 static final String DEFAULT_ENCODING = LCSProperties.get("com.calrinor.wc.util.CharsetFilter.Charset", "UTF-8");
	 /**
	  * This and ID_PATH come from the Document\\Images Page type; if the static block fails, both
	  * stay null.
	  */
	 static String AI_MANAGED_COLUMN = null;
	 static String ID_PATH = null;
	 static final String FILE_NAME = "fileName";
	 
	 private static final Logger logger = LogR.getLogger(XMPDiagnostic.class.getName());
	 
	 /**
	  * Substring searched for in the flex type id read from a file's XMP.
	  */
	 static final String OLD_FLEX_TYPE = "com.calrinor.wc.flextype.FlexType";
 
	 static{
		try{
			WTProperties wtproperties = WTProperties.getLocalProperties();
			String wtHome = wtproperties.getProperty("wt.home");
			FILE_PATH = LCSProperties.get("com.calrinor.wc.content.documentfilePath","\\lcsdocuments");
			FILE_PATH = wtHome + FormatHelper.formatOSFolderLocation(FILE_PATH);
			FlexType flexType = FlexTypeCache.getFlexTypeFromPath("Document\\Images Page");
			AI_MANAGED_COLUMN = flexType.getAttribute("aiManaged").getColumnDescriptorName();
			// The trailing % makes the LIKE and NOT LIKE criteria match every flexTypeIdPath that
			// begins with this type's id path.
			ID_PATH = flexType.getIdPath()+"%";
			// Level ALL, so the debug lines below, including the query statements, are written.
			logger.setLevel(Level.ALL);
		} catch(Exception e){
			e.printStackTrace();
		}
	 }

	 public void runDiagnostics(DirectiveServices ds) throws WTException, PropertyVetoException {

		findDocs(ds);

	 }

	 public void findDocs(DirectiveServices ds) throws WTException, PropertyVetoException{

	   ds.log("XMP Diagnostics testing start..", false);
	   Collection<FlexObject> docs = findNonImagePages();
	   docs = removeRepairedDocs(docs);
	   if (docs.size()==0){
		   logger.info("No XMP repair is needed for Documents");
	   }else{
		   logger.info("The following Documents need XMP repair");
	   }
	   // Each id is logged with the LCSDOCUMENT prefix, the same string removeRepairedDocs uses to
	   // load the object.
	   for(FlexObject fo : docs){
		   logger.info(LCSDOCUMENT + fo.getData("LCSDOCUMENT.IDA2A2"));
	   }

	   // The same completion message is logged again after the second pass.
	   ds.log("XMP Diagnostics testing completed..", false);
	   
	   docs = findImagePages();
	   docs = removeRepairedDocs(docs);
	   if (docs.size()==0){
		   logger.info("No XMP repair is needed for Images Pages");
	   }else{
		   logger.info("The following Images Pages need XMP repair");
	   }
	   for(FlexObject fo : docs){
		   logger.info(LCSDOCUMENT + fo.getData("LCSDOCUMENT.IDA2A2"));
	   }

	   ds.log("XMP Diagnostics testing completed..", false);
 }

	 public Collection<FlexObject> findImagePages()throws WTException{

		PreparedQueryStatement statement = new PreparedQueryStatement();
	 	statement.appendFromTable(LCSDocument.class);
	 	statement.appendSelectColumn(new QueryColumn(LCSDocument.class, "thePersistInfo.theObjectIdentifier.id"));
	 	statement.appendAndIfNeeded();
	 	statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "iterationInfo.latest"), "1", "="));
	 	statement.appendAndIfNeeded();
	 	statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "flexTypeIdPath"), ID_PATH, "LIKE"));
	 	statement.appendAndIfNeeded();
		// Images Page documents are narrowed by the aiManaged column taken in the static block;
		// unlike the other query, no file name test is applied.
		statement.addPossibleSearchCriteria(new QueryColumn(LCSDocument.class, AI_MANAGED_COLUMN),"1");
	 	logger.debug(statement);
	 	SearchResults results = LCSQuery.runDirectQuery(statement);
	 	return results.getResults();
	}

	public Collection<FlexObject> findNonImagePages()throws WTException{

		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(LCSDocument.class);
		statement.appendFromTable(HolderToContent.class);
		statement.appendFromTable(ApplicationData.class);
		statement.appendSelectColumn(new QueryColumn(LCSDocument.class, "thePersistInfo.theObjectIdentifier.id"));//index 0
		statement.appendSelectColumn(new QueryColumn(ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"));//index 1
		// Links each document to its content items through HolderToContent: roleA holds the
		// document id and roleB the content id.
		statement.appendJoin(new QueryColumn(LCSDocument.class, "thePersistInfo.theObjectIdentifier.id"),new QueryColumn(HolderToContent.class, "roleAObjectRef.key.id"));
		statement.appendAndIfNeeded();
		statement.appendJoin(new QueryColumn(ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"),new QueryColumn(HolderToContent.class, "roleBObjectRef.key.id"));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "iterationInfo.latest"), "1", "="));
		statement.appendAndIfNeeded();
		// Excludes the Images Page type and every type whose id path begins with it, so the two
		// queries do not overlap.
		statement.appendCriteria(new Criteria(new QueryColumn(LCSDocument.class, "flexTypeIdPath"), ID_PATH, "NOT LIKE"));
		statement.appendAndIfNeeded();
		statement.appendCriteria(new Criteria(new QueryColumn(ApplicationData.class, "role"), "PRIMARY", "="));
		statement.appendAndIfNeeded();
		// Parentheses keep the two file name tests as one OR term under the preceding ANDs; only
		// .ai and .AI endings match, so a mixed-case ending such as .Ai is not found.
		statement.appendOpenParen();
		statement.appendCriteria(new Criteria(new QueryColumn(ApplicationData.class, FILE_NAME), "%.ai", "LIKE"));
		statement.appendOr();
		statement.appendCriteria(new Criteria(new QueryColumn(ApplicationData.class, FILE_NAME), "%.AI", "LIKE"));
		statement.appendClosedParen();
		logger.debug(statement);
		SearchResults results = LCSQuery.runDirectQuery(statement);
		return results.getResults();
	}

	public Collection<FlexObject> removeRepairedDocs(Collection<FlexObject> docs) throws WTException, PropertyVetoException{
	 	ArrayList<FlexObject> badDocs = new ArrayList<FlexObject>();
	 	for(Iterator<FlexObject> iter = docs.iterator(); iter.hasNext();){
	 		FlexObject fo = iter.next();
	 		logger.debug(fo);
	 		// Loads the document from its reference string, then fills its content holder before
	 		// the primary item is read.
	 		LCSDocument document = (LCSDocument) LCSQuery.findObjectById(LCSDOCUMENT + fo.getData("LCSDOCUMENT.IDA2A2"));
	 		document = (LCSDocument)ContentHelper.service.getContents(document);
	 		ApplicationData appData = ContentHelper.getPrimary(document);
	 		try{
		 		// The stored name is URL-decoded first, so a%20b.ai is written as a b.ai in
		 		// FILE_PATH.
		 		String contentFile = FILE_PATH + File.separator + URLDecoder.decode(appData.getFileName(), DEFAULT_ENCODING);
		 		File baseDir = new File(FILE_PATH).getCanonicalFile();
		 		File targetFile = new File(contentFile).getCanonicalFile();
		 		// Both paths are made canonical before comparing, so a name that decodes to ../x
		 		// resolves outside the folder and is rejected before anything is written; a name
		 		// that resolves to the folder itself is rejected too.
		 		if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)){
		 			throw new IOException("Content file name does not resolve to a file inside " + baseDir.getPath() + ": " + appData.getFileName());
		 		}
	 			logger.debug("doc "+ document.getName()+" content file " + contentFile);
	 			// Content is written to disk because XMPParser reads from a file path. The copy is
	 			// deleted after parsing, also when parsing fails.
	 			ContentServerHelper.service.writeContentStream(appData, contentFile);
	 			try{
			 		XMPParser parser = new XMPParser(contentFile);
					parser.loadModel();
					byte[] metadata = parser.getXML();
			 		XMLParser xmlParser = new XMLParser(metadata);
			 		xmlParser.parseDocument();
			 		String flexTypeID = xmlParser.getFlexTypeOid();
			 		logger.debug("flex type ID "+flexTypeID);
			 		// Any id containing the old class name counts as a match; a null id throws
			 		// here and ends the pass through the catch below.
			 		if (flexTypeID.indexOf(OLD_FLEX_TYPE)>-1){
					  badDocs.add(fo);
			 		}
	 			} finally{
			        File file = new File(contentFile);
			        file.delete();
	 			}
			} catch(Exception e){
				e.printStackTrace();
				throw new WTException(e);
			}
	 	}
	 	// A new list is returned; the input collection is left as it was.
	 	return badDocs;
 }


	public static void main (String args[]){
 		try{
 			System.out.println("Diagnostics testing start..");
 			// The method is found by its name string, so renaming runDiagnostics breaks this call.
 			LightweightServiceDirectiveTester.invoke(XMPDiagnostic.class.getName(), "runDiagnostics");
 			System.out.println("Diagnostics testing completed..");
 		}catch(Throwable t){
 			t.printStackTrace();
 		}
 		System.exit(0);
 	 }
}
