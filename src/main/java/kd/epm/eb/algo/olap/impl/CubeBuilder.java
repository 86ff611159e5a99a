/*
 * Turns a schema definition into a runnable cube in three steps. buildSchema reads each dimension
 * table into members and records each leaf key to leaf member in the BuildContext. buildDatabase
 * creates the Database and its calculated members. buildCubeData reads the fact table and maps
 * each row's foreign keys through those recorded maps. buildCubeData therefore needs the same
 * BuildContext that buildSchema filled, and it must run before that context is closed.
 */
package kd.epm.eb.algo.olap.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.CalculatedMember;
import kd.epm.eb.algo.olap.Database;
import kd.epm.eb.algo.olap.Dimension;
import kd.epm.eb.algo.olap.OlapConfig;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.dbsource.Table;
import kd.epm.eb.algo.olap.dbsource.TableManager;
import kd.epm.eb.algo.olap.def.CalculatedMemberDef;
import kd.epm.eb.algo.olap.def.CubeDef;
import kd.epm.eb.algo.olap.def.DimensionDef;
import kd.epm.eb.algo.olap.def.HierarchyDef;
import kd.epm.eb.algo.olap.def.LevelDef;
import kd.epm.eb.algo.olap.def.MeasureDef;
import kd.epm.eb.algo.olap.def.PropertyDef;
import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.Formula;
import kd.epm.eb.algo.olap.mdx.MdxParser;

/**
 * 按方案定义建方体：先建维度、层次、级和成员（读维表），再建Database，查询前再读事实表建方体数据。
 */
public class CubeBuilder {

	public static TableManager getTableManager(SchemaDef schemaDef, Map params, OlapConfig config, Stats stats)
			throws OlapException {
		// Only params is used; the schema, config and stats are ignored here.
		return new TableManager(params);
	}

	/**
	 * With check set, every column the schema names must exist in its table.
	 */
	public static SchemaImpl buildSchema(BuildContext context, SchemaDef def, boolean check, Stats stats)
			throws OlapException {
		CubeDef cubeDef = def.cube;
		if (cubeDef == null) {
			throw new OlapException("Schema '" + def.name + "' has no cube.");
		}
		CubeImpl cube = new CubeImpl(cubeDef);
		SchemaImpl schema = new SchemaImpl(def.name, cube);
		// Missing dimension or measure lists count as empty, giving a cube with only a measure
		// dimension.
		DimensionDef[] dimDefs = cubeDef.dimensions == null ? new DimensionDef[0] : cubeDef.dimensions;
		MeasureDef[] measureDefs = cubeDef.measures == null ? new MeasureDef[0] : cubeDef.measures;
		if (check) {
			List<String> columns = new ArrayList<String>();
			for (DimensionDef d : dimDefs) {
				columns.add(d.foreignKey);
			}
			for (MeasureDef m : measureDefs) {
				columns.add(m.column);
			}
			checkColumns(context, cubeDef.table, columns);
		}
		// One extra slot is reserved for the measure dimension, which always sits last. For
		// example, 3 dimension definitions give ordinals 0 to 2 and measures at ordinal 3.
		cube.dimensions = new DimensionImpl[dimDefs.length + 1];
		for (int i = 0; i < dimDefs.length; i++) {
			Stats.StatItem item = stats.createStatItem("build dimension " + dimDefs[i].name);
			cube.dimensions[i] = buildDimension(context, cubeDef, dimDefs[i], i, check);
			item.close();
		}
		// The measure dimension's ordinal equals the number of standard dimensions, matching its
		// array index.
		cube.dimensions[dimDefs.length] = buildMeasures(measureDefs, dimDefs.length);
		return schema;
	}

	/**
	 * Throws on the first listed column the table lacks. The table is closed in finally even when
	 * the check fails.
	 */
	private static void checkColumns(BuildContext context, String tableName, List<String> columns) throws OlapException {
		Table table = context.getTableManager().getTable(tableName);
		try {
			for (String column : columns) {
				// Null names are skipped, so optional columns such as an absent parentColumn pass
				// the check.
				if (column != null && table.getColumnIndex(column) < 0) {
					throw new OlapException("Column '" + column + "' not found in table '" + tableName + "'.");
				}
			}
		} finally {
			table.close();
		}
	}

	private static DimensionImpl buildDimension(BuildContext context, CubeDef cubeDef, DimensionDef def, int ordinal,
			boolean check) throws OlapException {
		DimensionImpl dim = new DimensionImpl(def.name, Dimension.STANDARD, ordinal);
		HierarchyDef hd = def.hierarchy;
		// A hierarchy needs at least one level, because the last level is the leaf whose key is
		// read below.
		if (hd == null || hd.levels == null || hd.levels.length == 0) {
			throw new OlapException("Dimension '" + def.name + "' has no levels.");
		}
		HierarchyImpl hie = new HierarchyImpl(dim, null, null);
		dim.hierarchy = hie;
		hie.ordinal = 0;
		hie.setProperty("hasAll", hd.hasAll);
		hie.setProperty("virtualAllMemberCaption", hd.virtualAllMemberCaption);
		hie.setProperty("virtualAllNULLOTHERMemberCaption", hd.virtualAllNULLOTHERMemberCaption);
		hie.setProperty("virtualNullMemberCaption", hd.virtualNullMemberCaption);
		hie.setProperty("virtualOtherMemberCaption", hd.virtualOtherMemberCaption);
		// With an All level, real levels start one deeper. For example, hasAll with 3 levels gives
		// depths 1, 2 and 3 and a hierarchy depth of 3; without it the depths are 0, 1 and 2 and
		// the hierarchy depth is 2.
		int base = hd.hasAll ? 1 : 0;
		LevelImpl[] levels = new LevelImpl[hd.levels.length];
		List<String> columns = new ArrayList<String>();
		for (int i = 0; i < levels.length; i++) {
			LevelDef ld = hd.levels[i];
			LevelImpl level = new LevelImpl();
			level.hie = hie;
			level.name = ld.name;
			level.depth = (byte) (i + base);
			if (i > 0) {
				// Links adjacent levels both ways, in definition order.
				level.parent = levels[i - 1];
				levels[i - 1].child = level;
			}
			if (ld.properties != null) {
				level.props = new PropertyImpl[ld.properties.length];
				for (int j = 0; j < ld.properties.length; j++) {
					level.props[j] = new PropertyImpl(ld.properties[j].name);
					columns.add(ld.properties[j].column);
				}
			}
			// The dimension counts as parent-child as soon as any level names a parent column.
			dim.parentChild |= ld.parentColumn != null;
			columns.add(ld.column);
			// The column names are collected whether or not they are null; checkColumns skips the
			// null ones.
			columns.add(ld.parentColumn);
			columns.add(ld.childColumn);
			columns.add(ld.orderBy);
			levels[i] = level;
		}
		hie.levels = levels;
		hie.depth = levels.length - 1 + base;
		// A hierarchy without its own table is read from the cube's fact table.
		String tableName = hd.table != null ? hd.table : cubeDef.table;
		if (check) {
			checkColumns(context, tableName, columns);
		}
		HierarchyFetch fetch = new HierarchyFetch(hd, hie);
		LevelDef leaf = hd.levels[hd.levels.length - 1];
		Table table = context.getTableManager().getTable(tableName);
		HierarchyBuildResult result = new HierarchyBuildResult();
		try {
			// The leaf key comes from the leaf level's child column when one is set, and otherwise
			// from its key column. The fact table's foreign key must match this value.
			Key key = new Key(table, leaf.childColumn != null ? leaf.childColumn : leaf.column);
			while (table.next()) {
				MemberImpl member = fetch.fetch(table);
				// Only rows for which fetch returns a member are recorded against their key.
				if (member != null) {
					result.put(key.getCurrentValue(), member);
				}
			}
		} finally {
			table.close();
		}
		// Called only after every row has been read.
		fetch.finish();
		// Saved for buildCubeData, which maps fact keys through it.
		context.buildResults.put(hie, result);
		return dim;
	}

	/**
	 * Builds a flat, single-level, All-less measure dimension with one member per measure
	 * definition.
	 */
	private static DimensionImpl buildMeasures(MeasureDef[] defs, int ordinal) {
		DimensionImpl dim = new DimensionImpl(Dimension.MEASURE_DIMENSIOIN_NAME, Dimension.MEASURE, ordinal);
		HierarchyImpl hie = new HierarchyImpl(dim, null, null);
		dim.hierarchy = hie;
		hie.ordinal = 0;
		hie.setProperty("hasAll", false);
		LevelImpl level = new LevelImpl();
		level.hie = hie;
		level.name = "MeasuresLevel";
		level.levelType = -2;
		hie.levels = new LevelImpl[] {level};
		MemberImpl[] measures = new MemberImpl[defs.length];
		for (int i = 0; i < defs.length; i++) {
			MemberImpl m = new MemberImpl();
			m.level = level;
			m.memberType = 2;
			m.setName(defs[i].name);
			m.setProperty("aggregator", defs[i].aggregator);
			m.setProperty("formatString", defs[i].formatString);
			// Ordinal and global order both equal the definition index. buildCubeData relies on
			// this order to pair each measure with its MeasureDef.
			m.ordinal = i;
			m.globalOrder = i;
			dim.mapOrderToMember.put(i, m);
			measures[i] = m;
		}
		hie.setMembers(measures);
		hie.memberCount = measures.length;
		return dim;
	}

	/**
	 * Creates the database, then the schema's calculated members, whose formulas are resolved once
	 * all of them exist so that they can name each other.
	 */
	public static Database buildDatabase(BuildContext context, SchemaImpl schema, SchemaDef def, OlapConfig config,
			Stats stats) throws OlapException {
		// Creates the Database and then the schema's calculated members in two passes, so a
		// formula can name a calculated member defined after it.
		Database database = new Database(schema, def.cube, context, config, stats);
		CubeImpl cube = (CubeImpl) schema.getCube();
		CalculatedMemberDef[] defs = def.cube.calculatedMembers == null ? new CalculatedMemberDef[0] : def.cube.calculatedMembers;
		for (CalculatedMemberDef cd : defs) {
			Dimension dim = cube.getDimension(cd.dimension);
			if (dim == null) {
				throw new OlapException("Dimension '" + cd.dimension + "' of calculated member '" + cd.name + "' not found.");
			}
			// The formula is named by dimension and member name, and it is parsed without being
			// resolved yet.
			Formula formula = new Formula(new String[] {dim.getName(), cd.name}, MdxParser.parseExpression(cd.formula), true);
			formula.setSolveOrder(cd.solveOrder);
			formula.setFormatString(cd.formatString);
			// The member is created in the named dimension's default hierarchy.
			cube.calculatedMembers.add((CalculatedMember) dim.getDefaultHierarchy().createMember(cd.name, cd.name, formula, true));
		}
		for (CalculatedMember m : cube.calculatedMembers) {
			// Only now, with every calculated member created, is each formula bound to the schema.
			m.getFormula().setExp(m.getFormula().getExp().resolve((ExpResolver) database.getSchemaReader()));
		}
		return database;
	}

	/**
	 * Reads the fact table once. Each row's key maps to its leaf member; a null key to the
	 * hierarchy's V$NULL member and a key the dimension lacks to V$OTHER. Members hit, and their
	 * ancestors, are marked as having data.
	 */
	public static CubeDataImpl buildCubeData(MetadataAPIImpl metadataAPI, BuildContext context, SchemaImpl schema,
			CubeImpl cube, CubeDef cubeDef, OlapConfig config, Stats stats) throws OlapException {
		Stats.StatItem item = stats.createStatItem("build cube data");
		// n counts the standard dimensions; the measure dimension is the last one.
		int n = cube.dimensions.length - 1;
		HierarchyImpl measureHie = cube.dimensions[n].hierarchy;
		MemberImpl[] stored = measureHie.getRootMembers();
		// One extra slot is added for the V$COUNTMEASURE member, which follows the stored
		// measures.
		MemberImpl[] measures = new MemberImpl[stored.length + 1];
		System.arraycopy(stored, 0, measures, 0, stored.length);
		measures[stored.length] = (MemberImpl) measureHie.lookupInnerMember("V$COUNTMEASURE");
		MeasureFetch[] fetches = new MeasureFetch[measures.length];
		// Pairs each root measure with its definition by index; buildMeasures created them in the
		// same order.
		for (int i = 0; i < stored.length; i++) {
			fetches[i] = new MeasureFetch(measures[i], cubeDef.measures[i]);
		}
		// The count measure is read with an empty definition.
		fetches[stored.length] = new MeasureFetch(measures[stored.length], new MeasureDef());
		List<MemberImpl[]> factMembers = new ArrayList<MemberImpl[]>();
		List<Object[]> factValues = new ArrayList<Object[]>();
		Table table = context.getTableManager().getTable(cubeDef.table);
		try {
			// One key reader per standard dimension, on that dimension's foreign key column.
			Key[] keys = new Key[n];
			for (int d = 0; d < n; d++) {
				keys[d] = new Key(table, cubeDef.dimensions[d].foreignKey);
			}
			while (table.next()) {
				MemberImpl[] members = new MemberImpl[n];
				for (int d = 0; d < n; d++) {
					HierarchyImpl hie = cube.dimensions[d].hierarchy;
					Object key = keys[d].getCurrentValue();
					// A null key maps to V$NULL. Any other key is looked up in the leaf map that
					// buildDimension stored for this hierarchy.
					MemberImpl m = key == null ? (MemberImpl) hie.lookupInnerMember("V$NULL") : context.buildResults.get(hie).get(key);
					// A key with no leaf member falls back to the hierarchy's V$OTHER member, so
					// every slot holds a member.
					members[d] = m != null ? m : (MemberImpl) hie.getInnerOtherMember();
					// Marks the leaf and each of its ancestors as having data.
					for (MemberImpl p = members[d]; p != null; p = p.parent) {
						p.setHasData(true);
					}
				}
				Object[] values = new Object[measures.length];
				for (int i = 0; i < measures.length; i++) {
					values[i] = fetches[i].fetch(table);
					// A measure is marked as having data once any row gives it a non-null value.
					if (values[i] != null) {
						measures[i].setHasData(true);
					}
				}
				// The two lists grow in step, so index f describes the same fact row in both. All
				// rows are held in memory.
				factMembers.add(members);
				factValues.add(values);
			}
		} finally {
			table.close();
		}
		item.close();
		return new CubeDataImpl(cube, measures, factMembers, factValues);
	}
}
