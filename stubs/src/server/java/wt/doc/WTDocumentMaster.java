// Stand-in for the application server's document master.
package wt.doc;

import wt.enterprise.Master;

public class WTDocumentMaster extends Master {
    private static final long serialVersionUID = 1L;
}
