/*
 * A named member property whose unique name is its plain name, with no brackets.
 */
package kd.epm.eb.algo.olap.impl;

import kd.epm.eb.algo.olap.Property;

/**
 * 级上的成员属性。
 */
public class PropertyImpl extends CubeElementBase implements Property {

	private static final long serialVersionUID = 1L;

	PropertyImpl(String name) {
		this.name = name;
	}

	public String getUniqueName() {
		return name;
	}
}
