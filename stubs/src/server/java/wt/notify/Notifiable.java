// Stand-in for the application server's contract of an object whose changes are notified.
package wt.notify;

import wt.fc.Persistable;

public interface Notifiable extends Persistable {
}
