// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the installer variables as custom code reads and writes them.
package com.zerog.ia.api.pub;

public interface VariableAccess {

    /** The variable's value, or null; the name may be written with or without the enclosing $. */
    Object getVariable(String name);

    void setVariable(String name, Object value);

    /** The text with every $NAME$ replaced by the variable's value. */
    String substitute(String text);
}
