/*
 * Builds a Database from a schema definition and keeps resource strings for each locale. Every
 * build follows the same order: a table manager made from the definition and parameters, a build
 * context over it, the schema, and then the database. English entries fill the resource table when
 * the class loads, and lookups for unknown locales fall back to US.
 */
package kd.epm.eb.algo.olap;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import kd.epm.eb.algo.olap.config.Config_EN;
import kd.epm.eb.algo.olap.dbsource.TableManager;
import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.def.SchemaParser2;
import kd.epm.eb.algo.olap.impl.BuildContext;
import kd.epm.eb.algo.olap.impl.CubeBuilder;
import kd.epm.eb.algo.olap.impl.SchemaImpl;
import kd.epm.eb.algo.olap.impl.Stats;

import org.w3c.dom.Document;

public class Engine {
	/**
	 * Maps each Locale to its own Properties set.
	 */
	private static HashMap resources = new HashMap();

	static {
		// One Config_EN instance supplies the entries for all four English locales, so Locale.US
		// always has a set for the fallback in getResource.
		Config_EN en = new Config_EN();
		setLocalResource(Locale.US, en);
		setLocalResource(Locale.UK, en);
		setLocalResource(Locale.CANADA, en);
		setLocalResource(Locale.ENGLISH, en);
	}

	public static Database build(SchemaDef schemaDef, Map params, OlapConfig config, Stats stats)
		throws OlapException, SQLException {
		// Null config and stats are replaced with defaults here; buildWithoutCheck does not do
		// this.
		if (config == null) {
			config = new OlapConfig();
		}
		if(stats ==null){
		    stats = new Stats();
		}

        TableManager tableManager = CubeBuilder.getTableManager(schemaDef, params, config, stats);

		BuildContext buildContext = new BuildContext(tableManager, config);

		// The true flag here, against false in buildWithoutCheck, is the only difference between
		// the two build paths apart from defaults and stat items.
		SchemaImpl schema = CubeBuilder.buildSchema(buildContext, schemaDef, true, stats);
		return CubeBuilder.buildDatabase(buildContext, schema, schemaDef, config, stats);
	}

	public static Database buildWithoutCheck(SchemaDef schemaDef, Map params, OlapConfig config, Stats stats)
			throws OlapException, SQLException {
			// stats is used at once, so it must not be null; the stat item brackets only table
			// manager creation.
			Stats.StatItem item = stats.createStatItem("create table manager");
        TableManager tableManager = CubeBuilder.getTableManager(schemaDef, params, config, stats);
		item.close();

        BuildContext buildContext = new BuildContext(tableManager, config);

		SchemaImpl schema = CubeBuilder.buildSchema(buildContext, schemaDef, false, stats);
		return CubeBuilder.buildDatabase(buildContext, schema, schemaDef, config, stats);
	}

	public static Database build(Document schema, Map parameters, OlapConfig config, Stats stats) throws OlapException,
			SQLException {
		return build(SchemaParser2.parse(schema), parameters, config, stats);
	}

	public static Database build(SchemaDef schema, OlapConfig config, Stats stats) throws OlapException, SQLException {
		return build(schema, new HashMap(), config, stats);
	}

	public static Database build(Document schema, OlapConfig config, Stats stats) throws OlapException, SQLException {
		return build(SchemaParser2.parse(schema), config, stats);
	}

	public static void setLocalResource(Locale locale, Properties props) {
		Properties res = (Properties) resources.get(locale);
		if (res == null) {
			res = new Properties();
			resources.put(locale, res);
		}
		// Merges rather than replaces: names in props overwrite the same names already stored and
		// others stay, so a stored set a=1, b=2 merged with b=3 becomes a=1, b=3.
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = props.getProperty(name);
			res.setProperty(name, value);
		}
	}

	public static String getResource(String name) {
		// Uses the JVM's default locale.
		return getResource(Locale.getDefault(), name);
	}

	public static String getResource(Locale locale, String name) {
		return getResource(locale, name, null);
	}

	public static void setResource(Locale locale, String name, String value) {
		Properties res = (Properties) resources.get(locale);
		if (res == null) {
			res = new Properties();
			resources.put(locale, res);
		}
                res.put(name, value);
	}

	public static String getResource(Locale locale, String name, String defaultValue) {
		Properties res = (Properties) resources.get(locale);
		// A locale with no set, such as Locale.FRANCE, falls back to US, while a name missing from
		// the chosen set returns defaultValue without trying US.
		if (res == null) {
			res = (Properties) resources.get(Locale.US);
		}
		return res.getProperty(name, defaultValue);
	}

	public static Properties getResources(Locale locale) {
		Properties res = (Properties) resources.get(locale);
		if (res == null) {
			res = (Properties) resources.get(Locale.US);
		}
		// The stored Properties object itself is returned, so changes made to it affect later
		// lookups.
		return res;
	}
}
