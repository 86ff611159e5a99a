/*
 * Pairs a schema reader with a fresh user-defined function table for callers of the metadata
 * interface.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;

import kd.epm.eb.algo.olap.MetadataAPI;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.UserDefineFunTable;

/**
 * 元数据接口的实现。
 */
public class MetadataAPIImpl implements MetadataAPI, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are transient, so a deserialized copy holds null in each.
	 */
	private final transient SchemaReader schemaReader;
	private final transient UserDefineFunTable udfTable = new UserDefineFunTable();

	public MetadataAPIImpl(SchemaReader schemaReader) {
		this.schemaReader = schemaReader;
	}

	public SchemaReader getSchemaReader() {
		return schemaReader;
	}

	public UserDefineFunTable getUdfTable() {
		return udfTable;
	}
}
