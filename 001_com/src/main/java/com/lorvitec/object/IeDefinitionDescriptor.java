/*
 * Describes a definition for display by pairing its identifier with a LocalizedValues store of
 * properties. Each of the five display strings can be overridden through a setter. Its getter
 * returns the override when one is set and otherwise falls back to the localized store. Property
 * lookups and key enumeration go straight to that store.
 */
package com.lorvitec.object;

import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import wt.meta.LocalizableMetadata;
import wt.meta.LocalizedValues;

public class IeDefinitionDescriptor
  implements LocalizableMetadata, DefinitionDescriptor, Serializable
{
  private static final String CLASSNAME = IeDefinitionDescriptor.class.getName();
  private LocalizedValues localizedValues;
  private DefinitionIdentifier identifier;
  private String abbreviatedDisplay;
  private String display;
  private String fullDisplay;
  private String shortDescription;
  private String longDescription;

  public IeDefinitionDescriptor()
  {
    // Gives the no-arg descriptor an empty table, so property lookups and display fallbacks have a
    // store to consult instead of a null field.
    this.localizedValues = new LocalizedValues(new Hashtable());
  }

  public IeDefinitionDescriptor(LocalizedValues localizedValues, DefinitionIdentifier identifier)
  {
    this.localizedValues = localizedValues;
    this.identifier = identifier;
  }

  /**
   * Copies only the store reference and the identifier, so both descriptors share one
   * LocalizedValues object. Display overrides set on the source are not carried over.
   */
  public IeDefinitionDescriptor(IeDefinitionDescriptor definitionDescriptor)
  {
    this.localizedValues = definitionDescriptor.getLocalizedValues();
    this.identifier = definitionDescriptor.getIdentifier();
  }

  protected LocalizedValues getLocalizedValues()
  {
    return this.localizedValues;
  }

  protected void setLocalizedValues(LocalizedValues localizedValues)
  {
    this.localizedValues = localizedValues;
  }

  public String getProperty(String key) {
    return this.localizedValues.getProperty(key);
  }

  public void addProperty(String key, String value) {
    this.localizedValues.addProperty(key, value);
  }

  /**
   * Falls back only when the store returns null for the key. For example, a missing key "title"
   * with default "Part" yields "Part".
   */
  public String getProperty(String key, String defaultValue)
  {
    String str = this.localizedValues.getProperty(key);
    if (str == null) {
      str = defaultValue;
    }

    return str;
  }

  public DefinitionIdentifier getIdentifier()
  {
    return this.identifier;
  }

  public void setIdentifier(DefinitionIdentifier identifier)
  {
    this.identifier = identifier;
  }

  /**
   * A null override counts as unset, so passing null to the setter brings back the localized
   * value. The other four display getters follow the same rule.
   */
  public String getAbbreviatedDisplay()
  {
    if (this.abbreviatedDisplay != null) {
      return this.abbreviatedDisplay;
    }
    return getLocalizedValues().getAbbreviatedDisplay();
  }

  public void setAbbreviatedDisplay(String abbreviatedDisplay)
  {
    this.abbreviatedDisplay = abbreviatedDisplay;
  }

  public void setDisplay(String display)
  {
    this.display = display;
  }

  public String getDisplay()
  {
    if (this.display != null) {
      return this.display;
    }
    return getLocalizedValues().getDisplay();
  }

  public void setFullDisplay(String fullDisplay)
  {
    this.fullDisplay = fullDisplay;
  }

  public String getFullDisplay()
  {
    if (this.fullDisplay != null) {
      return this.fullDisplay;
    }
    return getLocalizedValues().getFullDisplay();
  }

  public void setShortDescription(String shortDescription)
  {
    this.shortDescription = shortDescription;
  }

  public String getShortDescription()
  {
    if (this.shortDescription != null) {
      return this.shortDescription;
    }
    return getLocalizedValues().getShortDescription();
  }

  public void setLongDescription(String longDescription)
  {
    this.longDescription = longDescription;
  }

  public String getLongDescription()
  {
    if (this.longDescription != null) {
      return this.longDescription;
    }
    return getLocalizedValues().getLongDescription();
  }

  public String toString()
  {
    // A null identifier prints as an empty string instead of failing on toExternalForm.
    String identifier = "";
    StringBuffer stringBuffer = new StringBuffer();
    if (this.identifier != null) {
      identifier = this.identifier.toExternalForm();
    }
    stringBuffer.append("identifier: ");
    stringBuffer.append(identifier);
    stringBuffer.append("\n");
    // The localized store is printed on its own line after the identifier.
    stringBuffer.append("localizedValues: ");
    stringBuffer.append(this.localizedValues.toString());
    return stringBuffer.toString();
  }

  public Enumeration getKeys() {
    return getLocalizedValues().getKeys();
  }
}
