/*
 * Carries what the steps of a cube build share: the table source and the config. It also holds the
 * per-hierarchy leaf-key maps that CubeBuilder.buildDimension fills and buildCubeData reads. close
 * must therefore come after the cube data is built, because it empties those maps.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.algo.olap.OlapConfig;
import kd.epm.eb.algo.olap.dbsource.TableManager;

/**
 * 建方体过程中共用的表和中间结果。
 */
public class BuildContext {
	private final TableManager tableManager;
	private final OlapConfig config;
	/** 每个层次的叶子键到叶子成员，读事实表时用 */
	final Map<HierarchyImpl, HierarchyBuildResult> buildResults = new HashMap<HierarchyImpl, HierarchyBuildResult>();

	public BuildContext(TableManager tableManager, OlapConfig config) {
		this.tableManager = tableManager;
		this.config = config;
	}

	public TableManager getTableManager() {
		return tableManager;
	}

	public OlapConfig getConfig() {
		return config;
	}

	/**
	 * Drops the tables and the intermediate results.
	 */
	public void close() {
		tableManager.close();
		buildResults.clear();
	}
}
