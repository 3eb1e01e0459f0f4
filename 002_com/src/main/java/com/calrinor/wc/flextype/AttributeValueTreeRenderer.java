package com.calrinor.wc.flextype;

import com.calrinor.wc.util.FormatHelper;

/**
 * Writes a value tree as the JavaScript tree object the driven list widgets use:
 * "var T&lt;treeId&gt; = new SmartListTree('&lt;prefix&gt;', '&lt;action&gt;');" and one
 * "T&lt;treeId&gt;.addNode(id, parentId, 'value', 'display');" per node.
 */
public class AttributeValueTreeRenderer
{
	public static String renderJSTree(AttributeValueTree tree, FlexType type, String prefix, String action)
	{
		String t = "T" + tree.getTreeId();
		StringBuilder b = new StringBuilder("var ").append(t).append(" = new SmartListTree('").append(FormatHelper.encodeForJavascript(prefix))
				.append("', '").append(FormatHelper.encodeForJavascript(action)).append("');\n");
		for (AttributeValueTree.Node n : tree.getNodes())
		{
			b.append(t).append(".addNode(").append(n.id).append(", ").append(n.parentId).append(", '").append(FormatHelper.encodeForJavascript(n.value))
					.append("', '").append(FormatHelper.encodeForJavascript(n.display)).append("');\n");
		}
		return b.toString();
	}
}
