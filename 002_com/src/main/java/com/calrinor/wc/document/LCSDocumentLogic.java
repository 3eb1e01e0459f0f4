package com.calrinor.wc.document;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.LCSProperties;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Document logic: thumbnails and viewable images of documents, kept as files below the document
 * folder (&lt;wt.home&gt; + com.calrinor.wc.content.documentfilePath).
 */
public class LCSDocumentLogic
{
	public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.document.LCSDocumentLogic.verbose");

	/** The format of generated thumbnails and viewables: png, jpg or jpeg. */
	public static final String IMAGE_GENERATION_FORMAT = LCSProperties.get("com.calrinor.wc.document.imageGeneration.format", "png");
	/** "&lt;width&gt;x&lt;height&gt;" of thumbnails, e.g. "100x100"; unset for 100 pixels wide. */
	public static final String IMAGE_GENERATION_THUMBNAIL_GEOMETRY = LCSProperties.get("com.calrinor.wc.document.imageGeneration.thumbnailGeometry");
	/** "&lt;width&gt;x&lt;height&gt;" of viewables; unset to keep the image's size. */
	public static final String IMAGE_GENERATION_VIEWABLE_GEOMETRY = LCSProperties.get("com.calrinor.wc.document.imageGeneration.viewableGeometry");

	/** Deletes the thumbnail file at the path (relative to the document folder); a missing one is only logged. */
	public static void deleteThumbnail(String path) throws WTException
	{
		if (!FormatHelper.hasContent(path))
		{
			return;
		}
		File f = new File(path);
		if (!f.isAbsolute())
		{
			try
			{
				String home = WTProperties.getLocalProperties().getProperty("wt.home");
				f = new File(home + FormatHelper.formatOSFolderLocation(LCSProperties.get("com.calrinor.wc.content.documentfilePath", "\\lcsdocuments")), path);
			}
			catch (java.io.IOException e)
			{
				throw new WTException(e);
			}
		}
		if (!f.delete())
		{
			LCSLog.debug("LCSDocumentLogic.deleteThumbnail: no file " + f);
		}
	}

	/** True for a document of the "Document\\Images Page" type or one below it. */
	public static boolean isImagePage(LCSDocument document) throws WTException
	{
		return document.getFlexType() != null && document.getFlexType().getFullName(true).startsWith("Document\\Images Page");
	}

	/** The thumbnail file of a content file: "a/b.svg" gives "a/b_thumb.png" (in the generation format). */
	public static String getThumbnailFile(String contentFile)
	{
		return baseName(contentFile) + "_thumb." + IMAGE_GENERATION_FORMAT;
	}

	/** The viewable file of a content file: "a/b.svg" gives "a/b.png" (in the generation format). */
	public static String getViewableFile(String contentFile)
	{
		return baseName(contentFile) + "." + IMAGE_GENERATION_FORMAT;
	}

	private static String baseName(String file)
	{
		int dot = file.lastIndexOf('.');
		return dot > file.lastIndexOf(File.separatorChar) ? file.substring(0, dot) : file;
	}

	public void debug(String msg)
	{
		if (DEBUG)
		{
			LCSLog.debug(msg);
		}
	}

	/**
	 * Writes a thumbnail of the image, scaled to the thumbnail width (the height keeps the aspect
	 * ratio), to the given file or, when it is null, to {@link #getThumbnailFile(String)}.
	 * @return the thumbnail file
	 */
	public String generateThumbnail(String imageFile, String thumbnailFile) throws WTException
	{
		try
		{
			BufferedImage image = ImageIO.read(new File(imageFile));
			if (image == null)
			{
				throw new WTException("Not an image: " + imageFile);
			}
			int width = 100;
			if (FormatHelper.hasContent(IMAGE_GENERATION_THUMBNAIL_GEOMETRY))
			{
				width = Integer.parseInt(IMAGE_GENERATION_THUMBNAIL_GEOMETRY.toLowerCase().split("x")[0].trim());
			}
			int height = Math.max(1, image.getHeight() * width / image.getWidth());
			BufferedImage thumb = new BufferedImage(width, height, "png".equalsIgnoreCase(IMAGE_GENERATION_FORMAT) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			thumb.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
			String file = thumbnailFile == null ? getThumbnailFile(imageFile) : thumbnailFile;
			ImageIO.write(thumb, "jpeg".equalsIgnoreCase(IMAGE_GENERATION_FORMAT) ? "jpg" : IMAGE_GENERATION_FORMAT, new File(file));
			debug("LCSDocumentLogic.generateThumbnail: " + file);
			return file;
		}
		catch (IOException e)
		{
			throw new WTException(e);
		}
	}
}
