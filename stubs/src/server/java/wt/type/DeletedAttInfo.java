// Stand-in for the application server's description of a deleted attribute (in type events).
package wt.type;

import java.io.Serializable;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

public class DeletedAttInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final AttributeTypeIdentifier ati;
    private final String attName;

    public DeletedAttInfo(AttributeTypeIdentifier ati, String attName) {
        this.ati = ati;
        this.attName = attName;
    }

    public AttributeTypeIdentifier getAti() {
        return ati;
    }

    public String getAttName() {
        return attName;
    }
}
