// Stand-in for the application server's summary of the objects modified in the current call.
package wt.events.summary;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.notify.Notifiable;

public class ModifySummaryEvent {
    private static final ThreadLocal<ModifySummaryEvent> CURRENT = ThreadLocal.withInitial(ModifySummaryEvent::new);
    private final Set<Notifiable> targets = new LinkedHashSet<Notifiable>();

    public static ModifySummaryEvent getSummaryEvent() {
        return CURRENT.get();
    }

    public void contribute(Notifiable n) {
        targets.add(n);
    }

    public Set<Notifiable> getTargets() {
        return targets;
    }
}
