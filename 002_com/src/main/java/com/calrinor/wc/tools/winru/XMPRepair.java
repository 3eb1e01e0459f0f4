/*
 * Repairs stored document content in two passes: the diagnostic supplies non-image pages and then
 * image pages, drops the ones already repaired, and reprocesses each remaining set inside its own
 * transaction. For each document, the primary content's file path is built under the configured
 * document folder and checked against that folder. The content is then written there, handed to
 * the upload helper, and deleted. The static block must have set FILE_PATH before any repair runs,
 * and main drives the directive through the lightweight tester.
 */
package com.calrinor.wc.tools.winru;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.LCSDocumentClientModel;
import com.calrinor.wc.tools.windu.XMPDiagnostic;
import com.calrinor.wc.util.FileUploadHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.lorlevik.windchill.upgrade.updates.DirectiveServices;
import com.lorlevik.windchill.upgrade.updates.directives.LightweightServiceDirectiveTester;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentServerHelper;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTProperties;

public class XMPRepair {

	private static final Logger logger = LogR.getLogger(XMPRepair.class.getName());
	
	/**
	 * Built as wt.home joined with the formatted configured folder; if the static block throws, it
	 * stays null and every content path starts with "null".
	 */
	static String FILE_PATH;
	static final String DEFAULT_ENCODING = LCSProperties.get("com.calrinor.wc.util.CharsetFilter.Charset", "UTF-8"); //default encoding
	
	static {
		try
        {
        WTProperties wtproperties = WTProperties.getLocalProperties();
        String wtHome = wtproperties.getProperty("wt.home");
        FILE_PATH = FormatHelper.formatOSFolderLocation(LCSProperties.get("com.calrinor.wc.content.documentfilePath", "\\lcsdocuments"));
        FILE_PATH = wtHome + FILE_PATH;
        logger.setLevel(Level.ALL);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	
	/**
     * Directive repair method to perform the actual repair operations.
     * 
     * @param ds
     *            directive context
     * @throws Exception
     */
    public static void runRepairTask(DirectiveServices ds) throws Exception {
    	performRepair(ds);
    }
    
    
	/**
	 * The non-image pass commits before image pages are queried, so a failure in the image pass
	 * keeps the first pass's repairs.
	 */
	private static void performRepair(DirectiveServices ds) throws WTException, PropertyVetoException {
		logger.info("Begin repair");
		XMPDiagnostic diagnostic = new XMPDiagnostic();
		Collection<FlexObject> docs = diagnostic.findNonImagePages();
		// remove the ones repaired
		docs = diagnostic.removeRepairedDocs(docs);
		// repair the broken pages
		repairDocuments(docs);
		
		docs = diagnostic.findImagePages();
		// remove the ones repaired
		docs = diagnostic.removeRepairedDocs(docs);
		// repair the broken pages
		repairDocuments(docs);
		
		logger.info("End repair");
	}
	
	

	private static void repairDocuments(Collection<FlexObject> docs)
			throws WTException {
		Transaction tr = null;

		// One transaction covers the whole collection, and an exception from any document stops
		// the rest of the collection. tr is nulled after commit so the finally block rolls back
		// only when commit was not reached.
		try {
			tr = new wt.pom.Transaction();
			tr.start();

			// iterate over the broken documents and fix them
			for (FlexObject fo : docs) {
				if (fo != null) {
					repairOneDocument(fo);
				}
			}
			tr.commit();
			tr = null;
		} catch (Exception e) {
			logger.error("**ERROR**:Exception occurred when trying to repair the XMP ", e);
			e.printStackTrace();
			throw new WTException(e);
		} finally {
			/**
			 * Rollback the transaction if it did not complete successfully.
			 */
			if (tr != null) {
				tr.rollback();
			}
		}
	}
	
	

	@SuppressWarnings("unchecked")
	private static void repairOneDocument(FlexObject fo) throws WTException, PropertyVetoException, IOException {

		LCSDocumentClientModel documentModel = new LCSDocumentClientModel();
		// The object reference is built from the IDA2A2 column of the diagnostic's result row.
		documentModel.load("OR:com.calrinor.wc.document.LCSDocument:" + fo.getData("LCSDOCUMENT.IDA2A2"));
		LCSDocument document = documentModel.getBusinessObject();
		document = (LCSDocument) ContentHelper.service.getContents(document);
		ApplicationData appData = ContentHelper.getPrimary(document);		
		
		// The stored file name is URL-decoded before joining, so a decoded name containing
		// separators or ".." segments is what the folder check below must catch.
		String contentFile = FILE_PATH + File.separator + URLDecoder.decode(appData.getFileName(), DEFAULT_ENCODING);

		// A document whose file would land outside the folder is logged and skipped without
		// failing the transaction.
		if (!isInsideFolder(new File(FILE_PATH), new File(contentFile))) {
			logger.error("**ERROR**:Content file of document " + document.getName() + " is outside the document folder: " + contentFile);
			return;
		}

		logger.debug("document " + document.getName() + " content file " + contentFile );
		ContentServerHelper.service.writeContentStream(appData, contentFile);
				
	
		try {
			FileUploadHelper.processFile(contentFile, new File(contentFile), documentModel, document.getName(), null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WTException(e);
		} finally {

			// The temporary copy is deleted whether or not processing succeeds.
			File file = new File(contentFile);
			file.delete();
		}
		
	}

	private static boolean isInsideFolder(File base, File file) throws IOException {
		// Canonical paths resolve ".." segments before the prefix comparison.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as lcsdocuments2 from matching the prefix
		// lcsdocuments, and it means the base folder itself never counts as inside.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * System.exit(0) runs even after a failure, so the exit status does not report errors.
	 */
	public static void main(String[]args) {
		try{
		   System.out.println("Repair testing start..");
		   LightweightServiceDirectiveTester.invoke(XMPRepair.class.getName(), "runRepairTask");
		   System.out.println("Repair testing completed..");
		}
		catch(Throwable t){
		   t.printStackTrace();
		}

		System.exit(0);
	}
   
}
