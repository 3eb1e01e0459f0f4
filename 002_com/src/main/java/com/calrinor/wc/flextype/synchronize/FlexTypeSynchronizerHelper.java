package com.calrinor.wc.flextype.synchronize;

import java.util.Map;

import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.calrinor.wc.util.LCSProperties;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionWriteView;

import wt.services.ManagerServiceFactory;
import wt.services.ServiceEventListenerAdapter;
import wt.type.TypeModificationEvent;
import wt.util.WTException;

/**
 * Keeps synchronized types in step: after a type is updated (event POST_UPDATE_TYPE), its
 * properties, synchronized attributes and layouts are copied onto its synchronized type, which is
 * stored. Each kind of synchronizer can be switched off with the setting
 * com.calrinor.wc.flextype.synchronize.&lt;synchronizer class&gt;.enabled=false.
 */
public class FlexTypeSynchronizerHelper
{
	private static final String LISTENER_ID = "flexTypeSynchronizer";

	public boolean isSynchronizerEnable(Class<?> synchronizer)
	{
		return !"false".equalsIgnoreCase(LCSProperties.get("com.calrinor.wc.flextype.synchronize." + synchronizer.getSimpleName() + ".enabled"));
	}

	/** Registers the synchronization with the service manager (once). */
	public void register()
	{
		ServiceEventListenerAdapter listener = new ServiceEventListenerAdapter(LISTENER_ID)
		{
			public void notifyVetoableEvent(Object event) throws WTException
			{
				if (event instanceof TypeModificationEvent && ((TypeModificationEvent) event).getEventTarget() instanceof Map)
				{
					synchronize((String) ((Map<?, ?>) ((TypeModificationEvent) event).getEventTarget()).get(TypeModificationEvent.EVENT_DATA_KEYS.TYPE_NAME));
				}
			}

			public boolean equals(Object o)
			{
				return o instanceof ServiceEventListenerAdapter && LISTENER_ID.equals(((ServiceEventListenerAdapter) o).getServiceId());
			}

			public int hashCode()
			{
				return LISTENER_ID.hashCode();
			}
		};
		String key = TypeModificationEvent.generateEventKey(TypeModificationEvent.EVENT_TYPES.POST_UPDATE_TYPE.name());
		ManagerServiceFactory.getDefault().removeEventListener(listener, key);
		ManagerServiceFactory.getDefault().addEventListener(listener, key);
	}

	/** Synchronizes the type's synchronized type with it and stores it; the stored view (null when it has none). */
	public TypeDefinitionWriteView synchronize(String typeName) throws WTException
	{
		if (!isSynchronizerEnable(TypeDefinitionSynchronizer.class))
		{
			return null;
		}
		TypeDefinitionReadView source = TypeDefinitionHelper.getTypeDefView(typeName);
		TypeDefinitionReadView target = TypeDefinitionHelper.getSynchronizedAttributeType(source);
		if (target == null)
		{
			return null;
		}
		TypeDefinitionWriteView result = new TypeDefinitionSynchronizer(source, (TypeDefinitionWriteView) target).synchronize();
		TypeDefinitionHelper.update(result);
		return result;
	}
}
