package com.lorlevik.core.components.rendering.guicomponents;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A component of a generated HTML form: id, name, JavaScript actions, and its HTML.
 */
public abstract class GUIComponent
{
	protected String id;
	protected String name;
	protected boolean hidden;
	protected boolean renderWhileHidden;
	protected final Map<String, String> jsActions = new LinkedHashMap<String, String>();

	public void setId(String id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setHidden(boolean b) { hidden = b; }
	public void setRenderWhileHidden(boolean b) { renderWhileHidden = b; }

	/** Adds the script run on the event (e.g. "onchange"). */
	public void addJsAction(String event, String script) { jsActions.put(event, script); }

	/** The HTML of the component ("" for a hidden one not rendered while hidden). */
	public abstract String draw();

	protected String attributes()
	{
		StringBuilder b = new StringBuilder();
		if (id != null) b.append(" id=\"").append(esc(id)).append('"');
		if (name != null) b.append(" name=\"").append(esc(name)).append('"');
		for (Map.Entry<String, String> e : jsActions.entrySet())
		{
			b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		}
		return b.toString();
	}

	protected static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
