// Stand-in for the application server's persistence manager service.
package wt.fc;

import wt.util.WTException;

public interface PersistenceManager {
    Persistable save(Persistable p) throws WTException;

    Persistable store(Persistable p) throws WTException;

    void delete(Persistable p) throws WTException;

    Persistable refresh(Persistable p) throws WTException;

    String getNextSequence(String name) throws WTException;

    String getNextSequence(Class<?> c) throws WTException;
}
