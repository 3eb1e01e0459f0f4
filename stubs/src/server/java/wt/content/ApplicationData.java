// Stand-in for the application server's file content of an object: name, role (PRIMARY,
// SECONDARY) and the bytes, stored with the object store (row of table APPLICATIONDATA).
package wt.content;

import wt.fc.WTObject;

public class ApplicationData extends WTObject {
    private static final long serialVersionUID = 1L;
    private final String fileName;
    private final String role;
    private final byte[] content;

    /** Content read from its row (fields set from the columns FILENAME, ROLE and CONTENT). */
    private ApplicationData() {
        this(null, null, null);
    }

    public ApplicationData(String fileName, String role, byte[] content) {
        this.fileName = fileName;
        this.role = role;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRole() {
        return role;
    }

    byte[] getContent() {
        return content;
    }
}
