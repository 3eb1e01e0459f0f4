package com.lorlevik.core.meta.common;

import java.io.IOException;
import java.io.Writer;

/**
 * A datatype value with its own external (String) form.
 */
public interface DataType extends java.io.Serializable {

    public String toExternalForm();

    /**
     * @return a new value read from the external form
     */
    public DataType fromExternalForm(String externalForm);

    public void writeExternalForm(Writer writer) throws IOException;
}
