// Stand-in for the application server's master (the part of an object shared by all its versions).
package wt.vc;

import wt.fc.Persistable;

public interface Mastered extends Persistable {
}
