package plus.ibatis.hbatis.orm.util;

import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;

/**
 * Parses XML text, such as a script of dynamic sql, into MyBatis nodes.
 */
public class XNodeUtil {
	private XNodeUtil() {
	}

	/**
	 * The root element of the given XML, parsed without DTD validation.
	 */
	public static XNode getRootNode(String xml) {
		return new XPathParser(xml, false).evalNode("/*");
	}
}
