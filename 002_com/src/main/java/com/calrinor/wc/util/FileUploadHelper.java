package com.calrinor.wc.util;

import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.LCSDocumentClientModel;
import com.calrinor.wc.document.XMLParser;
import com.calrinor.wc.foundation.LCSLogic;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Map;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Processes a file uploaded as the primary content of a document.
 */
public class FileUploadHelper {

	private FileUploadHelper() {
	}

	/**
	 * Takes the attribute values embedded in the file's XMP packet onto the document of the model
	 * (checked as a client's input is), then the given values, persists the document, rewrites the
	 * packet with the saved document's attributes and stores the file as the document's primary
	 * content, under its own (URL encoded) name.
	 * @param contentFile the path of the file
	 * @param file the file
	 * @param model the document the file is uploaded to
	 * @param documentName the document's name; left as it is when empty
	 * @param values values given with the upload, by attribute key; null for none
	 * @return the saved document
	 */
	public static LCSDocument processFile(String contentFile, File file, LCSDocumentClientModel model, String documentName,
			Map<String, Object> values) throws WTException, WTPropertyVetoException, ParseException, IOException {
		XMPParser xmp = new XMPParser(contentFile);
		xmp.loadModel();
		new XMLParser(xmp.getXML()).xmlToDocument(model);
		if (values != null) {
			for (Map.Entry<String, Object> e : values.entrySet()) {
				model.setValue(e.getKey(), e.getValue());
			}
		}
		LCSDocument document = model.getBusinessObject();
		if (FormatHelper.hasContent(documentName)) {
			document.setName(documentName);
		}
		document = (LCSDocument) LCSLogic.persist(document);
		xmp.write(new XMLParser().documentToXml(document));
		ApplicationData content = new ApplicationData(URLEncoder.encode(file.getName(), XMPParser.DEFAULT_ENCODING), "PRIMARY", Files.readAllBytes(file.toPath()));
		ContentServerHelper.service.updateContent(document, content);
		return document;
	}
}
