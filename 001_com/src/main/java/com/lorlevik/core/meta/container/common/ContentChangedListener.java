package com.lorlevik.core.meta.container.common;

import java.util.EventListener;

/**
 * Is told when content of a container is modified or removed.
 */
public interface ContentChangedListener extends EventListener {

    public void contentModified(ContentChangedEvent event);

    public void contentRemoved(ContentChangedEvent event);
}
