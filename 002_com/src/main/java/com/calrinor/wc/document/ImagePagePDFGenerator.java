package com.calrinor.wc.document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what the image page generator needs from an SVG file: its size and a raster image
 * embedded in it.
 */
public class ImagePagePDFGenerator {

	private static final Pattern EMBEDDED_RASTER = Pattern.compile("data:image/(png|jpe?g);base64,([A-Za-z0-9+/=\\s]+)");
	private static final Pattern SVG_ELEMENT = Pattern.compile("<svg[^>]*>", Pattern.DOTALL);

	/**
	 * Writes the first raster image embedded in the SVG (a base64 <code>data:image/png</code> or
	 * <code>jpeg</code> URL) next to it, as <code>&lt;name&gt;.png</code> (or <code>.jpg</code>),
	 * or with <code>_viewable</code> before the extension for a viewable, and returns its path;
	 * null when the SVG embeds none.
	 */
	public String getRaster(String svgFile, boolean viewable) throws IOException {
		String svg = new String(Files.readAllBytes(new File(svgFile).toPath()), StandardCharsets.UTF_8);
		Matcher m = EMBEDDED_RASTER.matcher(svg);
		if (!m.find()) {
			return null;
		}
		String ext = m.group(1).startsWith("j") ? ".jpg" : ".png";
		String base = svgFile.substring(0, svgFile.toLowerCase().lastIndexOf(".svg"));
		String rasterFile = FileRenamer.rename(base + (viewable ? "_viewable" : "") + ext);
		try (OutputStream out = new FileOutputStream(rasterFile)) {
			out.write(Base64.getMimeDecoder().decode(m.group(2).replaceAll("\\s", "")));
		}
		return rasterFile;
	}

	/**
	 * The width and height given on the SVG root element, in user units ("pt" and "px" suffixes
	 * dropped).
	 */
	public float[] getDimensions(String svgFile) throws IOException {
		String svg = new String(Files.readAllBytes(new File(svgFile).toPath()), StandardCharsets.UTF_8);
		Matcher m = SVG_ELEMENT.matcher(svg);
		if (!m.find()) {
			throw new IOException("No svg element in " + svgFile);
		}
		return new float[] { size(m.group(), "width", svgFile), size(m.group(), "height", svgFile) };
	}

	private static float size(String element, String att, String svgFile) throws IOException {
		Matcher m = Pattern.compile("\\s" + att + "=\"([0-9.]+)(px|pt)?\"").matcher(element);
		if (!m.find()) {
			throw new IOException("No " + att + " on the svg element of " + svgFile);
		}
		return Float.parseFloat(m.group(1));
	}
}
