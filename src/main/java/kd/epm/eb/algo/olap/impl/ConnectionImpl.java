/*
 * A client connection to one Database. Query text is parsed against the database's schema, and
 * executeMdxQuery builds what the query needs before it creates the result object. getCellReader
 * and cellIterator first roll up the cube data. The locale, id and time-out are held here and are
 * not used by the code in this class.
 */
package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.Connection;
import kd.epm.eb.algo.olap.Database;
import kd.epm.eb.algo.olap.ExecuteModel;
import kd.epm.eb.algo.olap.MdxResult;
import kd.epm.eb.algo.olap.MetadataAPI;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.CellReader;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.ExpResolver;
import kd.epm.eb.algo.olap.mdx.MdxParser;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.SchemaReader;

/**
 * OLAP连接：在一个Database上解析、执行MDX查询。方体数据在第一次查询时建立。
 */
public class ConnectionImpl implements Connection, Serializable {

	private static final long serialVersionUID = 1L;

	final Database database;
	private final Stats stats;
	private String id;
	/**
	 * Defaults to the JVM's default locale.
	 */
	private Locale locale = Locale.getDefault();
	/** 查询超时（毫秒），默认不限 */
	private int outTime = Integer.MAX_VALUE;

	public ConnectionImpl(Database database, Stats stats) {
		this.database = database;
		this.stats = stats;
		// The database records this connection, so each database is tied to the last connection
		// created on it.
		database.setConnection(this);
	}

	public Database getDatabase() {
		return database;
	}

	public void buildCubeData() {
		// Delegates to the database; the callers below rely on it before they read cells.
		database.rollUpBuild();
	}

	public SchemaReader getSchemaReader() {
		return database.getSchemaReader();
	}

	public SchemaReader getRemoteSchemaReader() {
		return getSchemaReader();
	}

	public CellReader getCellReader() {
		buildCubeData();
		return database.getCellReader();
	}

	public MetadataAPI getMetadataAPI() {
		return database.getMetadataAPI();
	}

	public MdxResult executeMdxQuery(MdxQuery query) throws OlapException {
		return executeMdxQuery(query, null);
	}

	/**
	 * @param filters per axis, rows of member names that replace the axis set: the first row names
	 *                the dimensions, each later row one member per dimension
	 */
	public MdxResult executeMdxQuery(MdxQuery query, List<String[]>[] filters) throws OlapException {
		// Builds the data the query needs before the result object is created, since the result
		// reads cells while it is constructed or iterated.
		database.build(query, null);
		// The STREAMWORK model selects the simple result; a null config or any other model selects
		// MdxResultImpl.
		if (database.getConfig() != null && database.getConfig().getExecuteModel() == ExecuteModel.STREAMWORK) {
			return new MdxResultSimpleImpl(query, filters, stats);
		}
		return new MdxResultImpl(query, filters, stats);
	}

	public MdxResult executeMdxQuery(String queryString) throws OlapException {
		return executeMdxQuery(parseQuery(queryString), null);
	}

	public MdxResult executeMdxQuery(String query, List<String[]>[] filters) throws OlapException {
		return executeMdxQuery(parseQuery(query), filters);
	}

	public MdxQuery parseQuery(String queryString) throws OlapException {
		return MdxParser.parseQuery(this, queryString);
	}

	public Exp parseExpression(String queryString) throws OlapException {
		// The parsed expression is bound to the schema's names before it is returned.
		return MdxParser.parseExpression(queryString).resolve((ExpResolver) getSchemaReader());
	}

	public void close() {
		database.release();
	}

	public String getDefaultCubeName() {
		return database.getDefaultCubeName();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The cast requires the schema reader to be a SchemaReaderImpl. Names that start with the
	 * prefix can then be looked up through the other connection.
	 */
	public void addLink(String linkPrefix, Connection con) {
		((SchemaReaderImpl) getSchemaReader()).getLinks().put(linkPrefix, con);
	}

	public Iterator<Cell> cellIterator() {
		buildCubeData();
		// Iterates the default cube's stored fact cells, not aggregated ones.
		return database.getCubeDataReader(getDefaultCubeName()).cellIterator();
	}

	public void setOutTime(int outTime) {
		this.outTime = outTime;
	}

	public int getOutTime() {
		return outTime;
	}
}
