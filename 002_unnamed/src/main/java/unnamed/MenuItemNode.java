/*
 * Writes one menu entry as an XML-like m element with id and text attributes and optional fun,
 * call and args attributes, nesting the elements of its children inside.
 */
package unnamed;

import java.util.Vector;

class MenuItemNode extends Labeled {

	private String text = null;

	private String call = null;

	private String args = null;

	private String function = null;

	private Vector children = null;

	public MenuItemNode(String id, String text, String call, String args,
			String function, Vector children) {
		super(id);
		this.text = text;
		this.call = call;
		this.args = args;
		this.function = function;
		this.children = children;
	}

	private boolean hasChildren() {
		return children != null;
	}

	/**
	 * Children print through their own appendTo; a non-null but empty vector still gives an open
	 * and close tag pair, while a null one gives a self-closing tag.
	 */
	public void appendTo(StringBuffer sb) {
		sb.append("<m");
		sb.append(" id=\"");
		sb.append(label);
		sb.append("\" ");
		sb.append("text=\"");
		sb.append(text);
		sb.append("\" ");
		if (function != null) {
			sb.append("fun=\"");
			sb.append(function);
			sb.append("\" ");
		}
		if (call != null) {
			sb.append("call=\"");
			sb.append(call);
			sb.append("\" ");
		}
		if (args != null) {
			sb.append("args=\"");
			sb.append(args);
			sb.append("\" ");
		}
		if (hasChildren()) {
			sb.append(">");
			for (int i = 0; i < children.size(); i++) {
				((Labeled) children.elementAt(i)).appendTo(sb);
			}

			sb.append("</m>");
		} else {
			sb.append("/>");
		}
	}
}
