/*
 * Builds the nodes of local pages as objects that write themselves as XML. Each factory method
 * wraps its arguments in a Labeled subclass, with its first argument kept as the label, and
 * appendTo adds one element to a StringBuffer. Nested nodes, such as the lines of a form, append
 * themselves inside their parent.
 */
package unnamed;

import java.util.Vector;

/**
 * 生成本地页面 (收藏, 历史目的地) 的 xml 节点, 其格式即 PageParser 读取的服务器页面格式.
 * 调用者负责转义节点中的文字.
 */
public class ItemFactory {

	/**
	 * Created on first use; getInstance is synchronized, so callers that arrive at the same time
	 * all get the same instance.
	 */
	private static ItemFactory instance = null;

	public static synchronized ItemFactory getInstance() {
		if (instance == null) {
			instance = new ItemFactory();
		}
		return instance;
	}

	/**
	 * 页面变量 &lt;var id val/&gt;
	 */
	public Labeled field(String id, String value) {
		return new VarNode(id, value);
	}

	/**
	 * 菜单项 &lt;m&gt;, children 为子菜单项
	 */
	public Labeled item(String id, String text, String call, String args, String function, Vector children) {
		return new MenuItemNode(id, text, call, args, function, children);
	}

	/**
	 * 软键菜单 &lt;mb df vm om/&gt;: 菜单项, 确定键项, 右软键项
	 */
	public Labeled buttonRow(String items, String fireItem, String rightItem) {
		return new MbElement(items, fireItem, rightItem);
	}

	/**
	 * 页面标题 &lt;title&gt;
	 */
	public Labeled header(String title) {
		return new TitleNode(title);
	}

	/**
	 * 文字 &lt;f&gt;
	 */
	public Labeled text(String size, String text, String color) {
		return new FieldTag(size, text, color);
	}

	/**
	 * 列表项 &lt;h&gt;
	 */
	public Labeled listItem(String icon, String onFocus, String rightItem, String text) {
		return new HeadingElement(icon, onFocus, rightItem, text);
	}

	/**
	 * 带说明的列表项 &lt;form&gt;: 选中时展开显示 lines 中的 &lt;f&gt;
	 */
	public Labeled listItem(String icon, String text, String onFocus, String items, String fireItem, Vector lines) {
		return new FormNode(icon, text, onFocus, items, fireItem, lines);
	}

	/**
	 * 输入框 &lt;input&gt;: 编辑后变量为空时执行 ifNull, 否则执行 ifFilled
	 */
	public Labeled editItem(String label, String var, String ifNull, String ifFilled, String maxLength, String value) {
		return new InputNode(label, var, ifNull, ifFilled, maxLength, value);
	}

	/**
	 * A null value leaves the attribute out entirely. Any other value is written as given, with a
	 * leading space: name "id" and value "a" give  id="a".
	 */
	private static void appendAttr(StringBuffer sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(value).append('"');
		}
	}

	private static class VarNode extends Labeled {
		private final String value;

		VarNode(String id, String value) {
			super(id);
			this.value = value;
		}

		/**
		 * Example: field("dest", "3") writes <var id="dest" val="3"/>; with a null value it writes
		 * <var id="dest"/>.
		 */
		public void appendTo(StringBuffer sb) {
			sb.append("<var");
			appendAttr(sb, "id", label);
			appendAttr(sb, "val", value);
			sb.append("/>");
		}
	}

	private static class TitleNode extends Labeled {
		TitleNode(String title) {
			super(title);
		}

		public void appendTo(StringBuffer sb) {
			sb.append("<title>").append(label).append("</title>");
		}
	}

	private static class FormNode extends Labeled {
		private final String icon;
		private final String onFocus;
		private final String items;
		private final String fireItem;
		private final Vector lines;

		FormNode(String icon, String text, String onFocus, String items, String fireItem, Vector lines) {
			super(text);
			this.icon = icon;
			this.onFocus = onFocus;
			this.items = items;
			this.fireItem = fireItem;
			this.lines = lines;
		}

		/**
		 * The label becomes the t attribute. Child lines are written inside the element in vector
		 * order, and each one must be a Labeled. A null vector gives an empty <form ...></form>.
		 */
		public void appendTo(StringBuffer sb) {
			sb.append("<form");
			appendAttr(sb, "t", label);
			appendAttr(sb, "onfo", onFocus);
			appendAttr(sb, "icon", icon);
			appendAttr(sb, "m", items);
			appendAttr(sb, "vm", fireItem);
			sb.append('>');
			if (lines != null) {
				for (int i = 0; i < lines.size(); i++) {
					((Labeled) lines.elementAt(i)).appendTo(sb);
				}
			}
			sb.append("</form>");
		}
	}

	private static class InputNode extends Labeled {
		private final String var;
		private final String ifNull;
		private final String ifFilled;
		private final String maxLength;
		private final String value;

		InputNode(String label, String var, String ifNull, String ifFilled, String maxLength, String value) {
			super(label);
			this.var = var;
			this.ifNull = ifNull;
			this.ifFilled = ifFilled;
			this.maxLength = maxLength;
			this.value = value;
		}

		/**
		 * maxLength is kept as a string and goes out unchanged as the l attribute.
		 */
		public void appendTo(StringBuffer sb) {
			sb.append("<input");
			appendAttr(sb, "lab", label);
			appendAttr(sb, "var", var);
			appendAttr(sb, "ifn", ifNull);
			appendAttr(sb, "iff", ifFilled);
			appendAttr(sb, "l", maxLength);
			appendAttr(sb, "val", value);
			sb.append("/>");
		}
	}
}
