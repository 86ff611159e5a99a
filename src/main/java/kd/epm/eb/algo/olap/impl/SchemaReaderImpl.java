/*
 * Calculated members are matched before the cube is walked. A name that misses right under a
 * dimension falls back to a search over all of that dimension's members. The link map is kept by
 * reference, so prefixes added to it after construction are seen by later lookups.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.epm.eb.algo.olap.CalculatedMember;
import kd.epm.eb.algo.olap.Connection;
import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Hierarchy;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.FunDefBase;
import kd.epm.eb.algo.olap.mdx.Identifier;
import kd.epm.eb.algo.olap.mdx.MdxParser;
import kd.epm.eb.algo.olap.mdx.SchemaLookup;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.Syntax;
import kd.epm.eb.algo.olap.mdx.UserDefineFunTable;
import kd.epm.eb.algo.olap.mdx.func.BuiltinFunTable;

/**
 * 按名字读取方案元素，并作为表达式的解析器：名字逐段查找（维度、层次、级、成员），函数先查自定义函数表再查内置函数。
 * 首段为链接前缀的名字在链接的连接中求值。
 */
public class SchemaReaderImpl implements SchemaReader, ExpResolver, Serializable {

	private static final long serialVersionUID = 1L;

	private final SchemaImpl schema;
	private final Map<String, Connection> links;
	/**
	 * Transient and set after construction; while it is null, only built-in functions are found.
	 */
	private transient UserDefineFunTable udfTable;

	/**
	 * @param links link prefix to linked connection; null for none yet
	 */
	public SchemaReaderImpl(SchemaImpl schema, Map<String, Connection> links) {
		this.schema = schema;
		// A null map is replaced by an empty map of this reader's own, so getLinks callers can
		// still add prefixes to it.
		this.links = links != null ? links : new HashMap<String, Connection>();
	}

	public void setUserDefineFunTable(UserDefineFunTable udfTable) {
		this.udfTable = udfTable;
	}

	public Map<String, Connection> getLinks() {
		return links;
	}

	public Cube getCube() {
		return schema.getCube();
	}

	/**
	 * A name right under a dimension that is neither a level nor a root member is looked for among
	 * all the hierarchy's members.
	 */
	public OlapElement lookupCompoundName(String[] names) {
		Cube cube = getCube();
		String uniqueName = Identifier.toString(names);
		for (CalculatedMember m : cube.getCalculatedMembers()) {
			if (m.getUniqueName().equalsIgnoreCase(uniqueName)) {
				return m;
			}
		}
		// names needs at least one segment. Any segment that finds nothing makes the result null.
		OlapElement element = cube.lookupChild(this, names[0]);
		for (int i = 1; i < names.length && element != null; i++) {
			OlapElement child = element.lookupChild(this, names[i]);
			// Applies only to the segment right after a dimension. For names Entity and Shanghai,
			// where Shanghai is a grandchild, the dimension's lookupChild misses and the member
			// walk finds it.
			if (child == null && i == 1 && element instanceof Dimension) {
				child = findMember(((Dimension) element).getDefaultHierarchy(), names[i]);
			}
			element = child;
		}
		return element;
	}

	private static Member findMember(Hierarchy hierarchy, String name) {
		for (Iterator<Member> it = ((DimensionImpl) hierarchy.getDimension()).memberIterator(); it.hasNext();) {
			Member m = it.next();
			// Case-sensitive; when names repeat, the first member in pre-order wins.
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	public Member getMemberByUniqueName(String uniqueName) {
		Exp exp = MdxParser.parseExpression(uniqueName);
		// Anything that does not parse to a plain identifier, or that names a non-member such as a
		// level, gives null.
		OlapElement e = exp instanceof Identifier ? lookupCompoundName(((Identifier) exp).getNames()) : null;
		return e instanceof Member ? (Member) e : null;
	}

	public Exp lookup(String[] names) throws OlapException {
		// A single segment never counts as a link, even when it equals a prefix.
		Connection link = names.length > 1 ? links.get(names[0]) : null;
		if (link != null) {
			String[] rest = new String[names.length - 1];
			System.arraycopy(names, 1, rest, 0, rest.length);
			// For example, with link Budget, the names Budget, Measures, Amount pass Measures and
			// Amount, joined by Identifier.toString, to the linked connection.
			return new LinkExpr((ConnectionImpl) link, Identifier.toString(rest));
		}
		OlapElement e = lookupCompoundName(names);
		if (e == null) {
			throw new OlapException("MDX object '" + Identifier.toString(names) + "' not found in cube '" + getCube().getName() + "'.");
		}
		return SchemaLookup.createExpr(e);
	}

	public FunDefBase getFunDef(String name, Syntax syntax, Exp[] args) throws OlapException {
		FunDefBase def = udfTable == null ? null : udfTable.getFunDef(name, syntax, args);
		return def != null ? def : BuiltinFunTable.instance.getFunDef(name, syntax, args);
	}
}
