/*
 * Holds the content-changed listeners of one container, each at most once, and hands each fired
 * event to every listener in the order they were added.
 */
package com.lorlevik.core.meta.container.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the content-changed listeners of a container and tells them of changes.
 */
public class ContentChangedListenerManager {

    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being fired: the
     * loop walks a snapshot, so the change applies from the next event.
     */
    private final List<ContentChangedListener> listeners = new CopyOnWriteArrayList<ContentChangedListener>();

    public void addContentChangedListener(ContentChangedListener listener) {
        // The contains check, by equals, keeps one listener from being called twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeContentChangedListener(ContentChangedListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void fireContentModifiedEvent(ContentChangedEvent event) {
        for (ContentChangedListener listener : listeners) {
            listener.contentModified(event);
        }
    }

    public void fireContentRemovedEvent(ContentChangedEvent event) {
        for (ContentChangedListener listener : listeners) {
            listener.contentRemoved(event);
        }
    }
}
