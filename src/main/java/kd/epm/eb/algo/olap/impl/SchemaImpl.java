/*
 * Names a schema and ties it to one cube; the constructor also sets the cube's back-link to this
 * schema.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;

import kd.epm.eb.algo.olap.Cube;
import kd.epm.eb.algo.olap.Schema;

/**
 * 方案。
 */
public class SchemaImpl implements Schema, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final CubeImpl cube;

	SchemaImpl(String name, CubeImpl cube) {
		this.name = name;
		this.cube = cube;
		cube.schema = this;
	}

	public String getName() {
		return name;
	}

	public Cube getCube() {
		return cube;
	}
}
