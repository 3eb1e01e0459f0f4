package com.calrinor.wc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.binary.Base64;

import wt.util.WTException;

/**
 * Reads the attribute XML that is embedded in a file's XMP packet (for example an Illustrator
 * <code>.ai</code> file). The packet (<code>&lt;x:xmpmeta&gt;</code> ... <code>&lt;/x:xmpmeta&gt;</code>)
 * holds the XML in its <code>lcs:flexTypedAttributes</code> property, gzipped and Base64 encoded
 * as {@link com.calrinor.wc.document.XMLParser#zip(String)} writes it.
 */
public class XMPParser {

	public static final String DEFAULT_ENCODING = LCSProperties.get("com.calrinor.wc.util.CharsetFilter.Charset", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

	static final String XMP_START = "<x:xmpmeta"; //$NON-NLS-1$
	static final String XMP_END = "</x:xmpmeta>"; //$NON-NLS-1$
	static final String PROPERTY = "lcs:flexTypedAttributes"; //$NON-NLS-1$

	private String file;
	private byte[] xml;

	public XMPParser(String file) {
		this.file = file;
	}

	/**
	 * Reads the file and decodes the attribute XML of its XMP packet.
	 * @throws WTException when the file can't be read or holds no such packet or property
	 */
	public void loadModel() throws WTException {
		try {
			// ISO-8859-1 keeps every byte as one character, whatever the file holds around the packet.
			String content = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
			int start = content.indexOf(XMP_START);
			int end = content.indexOf(XMP_END, start);
			if (start == -1 || end == -1) {
				throw new WTException("No XMP packet in " + file); //$NON-NLS-1$
			}
			String packet = content.substring(start, end);
			int open = packet.indexOf("<" + PROPERTY + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			int close = packet.indexOf("</" + PROPERTY + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			if (open == -1 || close == -1) {
				throw new WTException("No " + PROPERTY + " in the XMP packet of " + file); //$NON-NLS-1$ //$NON-NLS-2$
			}
			byte[] zipped = Base64.decodeBase64(packet.substring(open + PROPERTY.length() + 2, close).trim().getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			}
			xml = out.toByteArray();
		}
		catch (IOException e) {
			throw new WTException(e);
		}
	}

	/**
	 * Replaces the attribute XML in the file's XMP packet by the given one, gzipped and Base64
	 * encoded (as {@link com.calrinor.wc.document.XMLParser#zip(String)} returns it).
	 * @throws WTException when the file can't be read or written or holds no such property
	 */
	public void write(String zippedXml) throws WTException {
		try {
			String content = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
			int open = content.indexOf("<" + PROPERTY + ">", content.indexOf(XMP_START)); //$NON-NLS-1$ //$NON-NLS-2$
			int close = content.indexOf("</" + PROPERTY + ">", open); //$NON-NLS-1$ //$NON-NLS-2$
			if (content.indexOf(XMP_START) == -1 || open == -1 || close == -1) {
				throw new WTException("No " + PROPERTY + " in the XMP packet of " + file); //$NON-NLS-1$ //$NON-NLS-2$
			}
			content = content.substring(0, open + PROPERTY.length() + 2) + zippedXml + content.substring(close);
			Files.write(new File(file).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (IOException e) {
			throw new WTException(e);
		}
	}

	/**
	 * The attribute XML read by {@link #loadModel()}, null before it ran.
	 */
	public byte[] getXML() {
		return xml;
	}
}
