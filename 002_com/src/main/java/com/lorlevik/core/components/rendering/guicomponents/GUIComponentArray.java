/*
 * Composite component whose HTML is its children's draw output, joined in the order they were
 * added.
 */
package com.lorlevik.core.components.rendering.guicomponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Components drawn one after the other.
 */
public class GUIComponentArray extends GUIComponent
{
	protected final List<GUIComponent> components = new ArrayList<GUIComponent>();

	public void addGUIComponent(GUIComponent c) { components.add(c); }
	public List<GUIComponent> getComponents() { return components; }

	/**
	 * Its own id, name, actions and hidden flag are not drawn; only the children's output is.
	 */
	public String draw()
	{
		StringBuilder b = new StringBuilder();
		for (GUIComponent c : components)
		{
			b.append(c.draw());
		}
		return b.toString();
	}
}
