/*
 * Supplies message texts as a ListResourceBundle under the base name com.lorvitec.util.IEResource,
 * keyed by numeric strings that callers such as GroupWebject pass with their text inserts. A
 * marker such as {0} is where the first insert goes: key 5 with insert 2 reads "The webject needs
 * 2 input groups named by GROUP_IN parameters."
 */
package com.lorvitec.util;

import java.util.ListResourceBundle;

/**
 * Messages of the LorviTec classes, looked up by the numeric keys the callers pass.
 */
public class IEResource extends ListResourceBundle {

  /**
   * Keys are numeric strings and need not be consecutive; looking up a key missing here makes the
   * bundle throw MissingResourceException.
   */
  static final Object[][] contents = {
      { "5", "The webject needs {0} input groups named by GROUP_IN parameters." },
      { "6", "The GROUP_OUT parameter is required." },
      { "7", "Unable to apply the style sheet \"{0}\"." },
      { "33", "The JOINBY parameter is required." },
      { "35", "The first input group does not contain the attribute named by JOINBY." },
      { "36", "The second input group does not contain the attribute named by JOINBY." },
      { "46", "Nested exception is:" },
      { "47", ", nested exception is:" },
      { "48", "No such service: \"{0}\"." },
      { "49", "The service \"{0}\" is unavailable." },
      { "64", "Unable to read the translation table \"{0}\"." },
      { "65", "No connection is available." },
      { "66", "The processor returned no response." },
      { "130", "Unable to convert a value to the type \"{0}\"." },
      { "147", "Unable to bind a server socket for the service \"{0}\"." },
      { "166", "No properties are configured for \"{0}\" (configuration \"{1}\")." },
      { "168", "The identifiers cannot be compared." },
      { "169", "The value may not be added: a constraint rejects it." },
      { "170", "The value may not be updated: a constraint rejects it." },
      { "171", "The value may not be removed: a constraint rejects it." },
      { "172", "The value is not valid: a constraint rejects it." },
      { "183", "A DEFAULT_TABLE requires a NAME_TRANS_TABLE or a TYPE_TRANS_TABLE." },
      { "191", "Unable to read a serialized {0} of version {1}; version {2} was expected." },
      { "196", "The service address \"{0}\" is not of the form host:port." },
      { "198", "No address is known for the service \"{0}\"." },
  };

  /**
   * Returns the shared array itself rather than a copy, so changes to it would alter the messages;
   * ListResourceBundle reads it once to build its lookup table.
   */
  public Object[][] getContents() {
      return contents;
  }
}
