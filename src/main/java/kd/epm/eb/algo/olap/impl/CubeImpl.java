/*
 * The cube: its dimensions, with the measure dimension always in the last slot, plus the
 * calculated members that buildDatabase adds and the member expressions taken from the definition.
 * Dimension lookups match names without regard to case and return null when nothing matches.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.algo.olap.CalculatedMember;
import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.MemberExpression;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.Schema;
import kd.epm.eb.algo.olap.def.CubeDef;
import kd.epm.eb.algo.olap.mdx.SchemaReader;

/**
 * 方体。维度按定义的顺序，衡量维在最后。
 */
public class CubeImpl extends CubeElementBase implements Cube {

	private static final long serialVersionUID = 1L;

	SchemaImpl schema;
	/**
	 * Filled by CubeBuilder.buildSchema; each dimension's ordinal equals its index here.
	 */
	DimensionImpl[] dimensions;
	final List<CalculatedMember> calculatedMembers = new ArrayList<CalculatedMember>();
	private final CubeDef def;

	CubeImpl(CubeDef def) {
		this.def = def;
		this.name = def.name;
	}

	public String getUniqueName() {
		return "[" + name + "]";
	}

	public Schema getSchema() {
		return schema;
	}

	public Dimension[] getDimensions() {
		return dimensions;
	}

	public Dimension[] getDimensions(boolean inclMeasures) {
		if (inclMeasures) {
			return dimensions;
		}
		// Copies every dimension but the last, that is, all except the measures.
		Dimension[] dims = new Dimension[dimensions.length - 1];
		System.arraycopy(dimensions, 0, dims, 0, dims.length);
		return dims;
	}

	/**
	 * Case-insensitive; null when the cube has no such dimension.
	 */
	public Dimension getDimension(String name) {
		// Returns the first dimension whose name matches without regard to case. Before
		// buildSchema fills dimensions, this array is null.
		for (DimensionImpl dim : dimensions) {
			if (dim.getName().equalsIgnoreCase(name)) {
				return dim;
			}
		}
		return null;
	}

	public Dimension getMeasureDimension() {
		return dimensions[dimensions.length - 1];
	}

	public Dimension getTimeDimension() {
		// Returns the first time dimension in order, or null if there is none.
		for (DimensionImpl dim : dimensions) {
			if (dim.isTimeDimension()) {
				return dim;
			}
		}
		return null;
	}

	public Member[] getMeasures() {
		return ((DimensionImpl) getMeasureDimension()).hierarchy.getRootMembers();
	}

	public int getDimensionOrdinal(String dimName) throws OlapException {
		Dimension dim = getDimension(dimName);
		if (dim == null) {
			throw new OlapException("Dimension '" + dimName + "' not found in cube '" + name + "'.");
		}
		// Unlike getDimension, an unknown name throws instead of returning null.
		return ((DimensionImpl) dim).ordinal;
	}

	public CalculatedMember[] getCalculatedMembers() {
		// Returns a new array, so callers cannot change the list through it.
		return calculatedMembers.toArray(new CalculatedMember[calculatedMembers.size()]);
	}

	public MemberExpression[] getMemberExpressions() {
		return def.memberExpressions == null ? new MemberExpression[0] : def.memberExpressions;
	}

	public CubeDef getDef() {
		return def;
	}

	/**
	 * Only dimensions are found as children of the cube.
	 */
	public OlapElement lookupChild(SchemaReader schemaReader, String name) {
		return getDimension(name);
	}
}
