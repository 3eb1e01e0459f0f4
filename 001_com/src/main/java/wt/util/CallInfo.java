package wt.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The calls (of a type such as JNDI) a thread is making right now, newest last. A call is pushed
 * when it starts and popped when it ends.
 */
public class CallInfo {

    private static final ThreadLocal<Deque<CallInfo>> calls = ThreadLocal.withInitial(ArrayDeque::new);

    private final String type;
    private final long startNanos;
    private final long id;
    private final String description;
    private final Thread thread;

    private CallInfo(String type, long startNanos, long id, String description) {
        this.type = type;
        this.startNanos = startNanos;
        this.id = id;
        this.description = description;
        this.thread = Thread.currentThread();
    }

    /** Records a call the current thread starts. */
    public static CallInfo push(String type, long startNanos, long id, String description) {
        CallInfo info = new CallInfo(type, startNanos, id, description);
        calls.get().addLast(info);
        return info;
    }

    /** Ends this call on its thread. */
    public void pop() {
        if (thread == Thread.currentThread())
            calls.get().remove(this);
    }

    public String toString() {
        return type + " " + id + ": " + description;
    }
}
