// Stand-in for the application server's marker of classes whose methods may be called remotely.
package wt.method;

public interface RemoteAccess {
}
