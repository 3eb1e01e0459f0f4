// Stand-in for the application server's helper that rewrites stored objects read in an older format.
package wt.fc;

public class EvolvableHelper {
    private static final ThreadLocal<Boolean> REWRITE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Marks the object being read as one to write again in the current format. */
    public static void requestRewriteOfEvolvedBlobbedObject() {
        REWRITE.set(Boolean.TRUE);
    }

    public static boolean isRewriteRequested() {
        return REWRITE.get();
    }
}
