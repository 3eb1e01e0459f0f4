package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.keystore.WTKeyStoreUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class SetSiteProperty extends TargetFileBearingCommand
{

	private static final Logger log = Logger.getLogger(SetSiteProperty.class);

	private String propertyName_;
	private String propertyValue_;
	private String comment_ = null;

	/**
	 * Constructs a new SetSiteProperty command.
	 * 
	 * @param propName
	 *            the name of the property.
	 * @param propValue
	 *            the value for the property.
	 */
	public SetSiteProperty(final String propName, final String propValue)
	{
		propertyName_ = propName;
		propertyValue_ = propValue;
	}

	/**
	 * Constructs a new SetSiteProperty command.
	 * 
	 * @param propName
	 *            the name of the property.
	 * @param propValue
	 *            the value for the property.
	 * @param targetFile
	 *            the name of the configuration file the property is to be added to.
	 */
	public SetSiteProperty(final String propName, final String propValue, final String targetFile)
	{
		this(propName, propValue);
		setTargetFile(targetFile);
	}

	/**
	 * Constructs a new SetSiteProperty command.
	 * 
	 * @param propName
	 *            the name of the property.
	 * @param propValue
	 *            the value for the property.
	 * @param targetFile
	 *            the name of the configuration file the property is to be added to.
	 * @param comment
	 *            an optional comment to be added to write into the configuration file.
	 */
	public SetSiteProperty(final String propName, final String propValue, final String targetFile, final String comment)
	{
		this(propName, propValue);
		setTargetFile(targetFile);
		setComment(comment);
	}

	/**
	 * Set an optional comment to write into the configuration file.
	 * 
	 * @param comment
	 *            the comment to write into the configuration file.
	 */
	public void setComment(String comment)
	{
		comment_ = comment;
	}

	/**
	 * Return the name of the property that will be added or updated with this command.
	 * 
	 * @return the name of the property that will be added or updated with this command.
	 */
	public String getPropertyName()
	{
		return propertyName_;
	}

	/**
	 * Return the value of the property that will be added or updated with this command.
	 * 
	 * @return the value of the property that will be added or updated with this command.
	 */
	public String getPropertyValue()
	{
		return propertyValue_;
	}

	/**
	 * Return the optional comment to write into the configuration file.
	 * 
	 * @return the comment to write into the configuration file.
	 */
	public String getComment()
	{
		return comment_;
	}

	/**
	 * Executes this SetSiteProperty command.
	 * 
	 */
	@Override
	synchronized void execute()
	    throws StructConfManagerException
	{

		// Execute rewrites propertyValue_ to a keystore reference when encryption applies, so
		// getPropertyValue afterwards returns that reference, and a second call starts from it
		// rather than from the plain value.
		if (log.isDebugEnabled())
			log.debug(LocaleUtilities.localize(structconfResource.class,
									   "36",
									   new Object[] { propertyName_, "*****" }));

		// Holds the plain value unless the non-map branch below replaces it with the keystore key.
		// It is not used after the keystore write.
		String encryptedPropertyName = propertyValue_;

		// if property encryption is required at all
		if (System.getenv("WC_DISABLE_PROPERTIES_ENCRYPTION") == null)
		{
			// Null-pointer failures are only logged, and the property is still written below with
			// whatever propertyValue_ holds at that point. An I/O failure stops the command.
			try
			{
				String propertyRootPath = XconfUtil.getProductRootDirectory().getAbsolutePath();
				WTKeyStore keyStore = new WTKeyStore(propertyRootPath);
				File sitePropertyFile = new File(keyStore.getBaseFilePath(propertyRootPath) + File.separator
							                 + WTKeyStoreUtil.getValidPropertyFileName(propertyRootPath));
				// check if the property file exists
				if (sitePropertyFile.exists())
				{

					// Only names listed in the site property file are encrypted by name. Any other
					// name goes through the pattern check in the else branch.
					if (WTKeyStoreUtil.getPropertiesFromFile(sitePropertyFile).contains(propertyName_))
					{
						log.info("Encrypting Property=[" + propertyName_ + "]");
						// handling the case of map credentials property
						if (WTKeyStoreUtil.isMapCredentialsProperty(propertyName_))
						{
							Map<String, String> valuesMap = WTKeyStoreUtil.getMapCredentialsXConfValues(propertyValue_);

							// If the map is empty, the value stays null and null is passed to
							// addOrUpdate.
							propertyValue_ = null;
							// adding properties in the property file
							if (!valuesMap.isEmpty() || valuesMap != null)
							{
								for (Map.Entry<String, String> entry : valuesMap.entrySet())
								{
									// encrypted property with entered values
									String propName = entry.getKey();
									// Every key must contain "encrypted.", because indexOf returns
									// -1 otherwise and substring throws. For example, the key
									// "a.encrypted.pw" is stored as "encrypted.pw".
									keyStore.put(propName.substring(propName.indexOf("encrypted.")), entry.getValue());
									// The written value lists the full keys joined by ";", for
									// example "k1;k2".
									propertyValue_ = (propertyValue_ == null ? propName : propertyValue_ + ";" + propName);
								}

							}

						}
						else
						{
							// For example, "db.pw" is stored under "encrypted.db.pw", and the
							// configuration file receives that name instead of the secret.
							encryptedPropertyName = "encrypted." + propertyName_;
							keyStore.put(encryptedPropertyName, propertyValue_);
							// the calling method should expect property name not
							// the value
							propertyValue_ = encryptedPropertyName;
						}
					}
					else
					{
						// execute the method to check if this is a password property and encrypt accordingly
						String encryptedValue = WTKeyStoreUtil.encryptRegExProperties(propertyName_, propertyValue_,
									                                                  XconfUtil.getProductRootDirectory().getAbsolutePath());
						// Null means the name matched no pattern or the value was empty, so the plain value is kept.
						if (encryptedValue != null)
							propertyValue_ = encryptedValue;
					}
				}

			}
			catch (NullPointerException e)
			{
				// This depends on the exact exception message text.
				if ("The encryption parameters are empty. Nothing to encrypt.".equals(e.getLocalizedMessage()))
				{
					log.warn("The encryption parameters are empty. Nothing to encrypt.");
				}
				else
				{
					if (e.getCause() != null)
					{
						log.error(e.getCause());
					}
					else
						log.error(e.getLocalizedMessage());
				}
			}
			catch (IOException e)
			{
				if (e.getCause() != null)
				{
					log.error(e.getCause());
				}
				log.error(e.getLocalizedMessage());
				throw new StructConfManagerException(e.getLocalizedMessage(), e);
			}

		}
		else
		{
			// The variable only needs to exist; any value, even an empty one, disables encryption.
			log.warn("Property Encryption Disabled");
		}
		try
		{
			// add or update the property in the target configuration file
			getSiteUpdater().addOrUpdate(propertyName_, propertyValue_, getTargetFile(propertyName_), comment_);
		}
		catch (XconfException x)
		{
			throw new StructConfManagerException(LocaleUtilities.localize(structconfResource.class,
										                         "37",
				                                                 new Object[] {propertyName_, propertyValue_}), x);
		}
	}
}
