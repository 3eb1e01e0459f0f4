// Stand-in for the application server's contract of an object that holds content (files).
package wt.content;

import wt.fc.Persistable;

public interface ContentHolder extends Persistable {
}
