/*
 * A session on one built OLAP database, through which schema metadata, cell data and MDX execution
 * are reached. Driver.openConnection returns a ConnectionImpl that wraps a Database. A query can
 * be passed as text or as an already parsed MdxQuery, and each form has an overload that also
 * takes an array of string-array lists. A connection carries its own id, locale and timeout, and
 * close ends it.
 */
package kd.epm.eb.algo.olap;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kd.epm.eb.algo.olap.mdx.CellReader;
import kd.epm.eb.algo.olap.mdx.Exp;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.SchemaReader;

/**
 * Connection 接口代表一个OLAP连接。
 * <p>一般通过调用 {@link Driver#openConnection} 来获取
 */
public interface Connection {
    /**
     * 获取这个OLAP连接关联的SchemaReader。
     */
    SchemaReader getSchemaReader();
    /**
     * 获取这个OLAP连接关联的CellReader。
     */
    CellReader getCellReader();
    
    /**
     * Unlike getSchemaReader, this one can fail with OlapException.
     */
    SchemaReader getRemoteSchemaReader() throws OlapException;
    /**
     * 获取这个OLAP连接关联的MetadataAPI。
     */
    MetadataAPI getMetadataAPI();

    /**
     * 执行MdxQuery，返回MdxResult对象。
     * @throws OlapException 执行过程中的错误。
     */
    MdxResult executeMdxQuery(MdxQuery query) throws OlapException;
    MdxResult executeMdxQuery(MdxQuery query, List<String[]>[] cache) throws OlapException;

    /**
     * 执行MDX查询语句，返回MdxResult对象。
     * @throws OlapException 执行过程中的错误。
     */
    MdxResult executeMdxQuery(String queryString) throws OlapException;
    MdxResult executeMdxQuery(String query, List<String[]>[] cache) throws OlapException;

    /**
     * 解析MDX查询语句，返回 MdxQuery 对象。
     * @throws OlapException 执行过程中的错误。
     */
    MdxQuery parseQuery(String queryString) throws OlapException;
    /**
     * 解析MDX表达式，返回 Exp 对象。
     * @throws OlapException 执行过程中的错误。
     */
    Exp parseExpression(String queryString) throws OlapException;

    /**
     * 关闭这个OLAP连接。
     * @throws OlapException 执行过程中的错误。
     */
    void close() throws OlapException;

    /**
     * 获取这个Connection默认对应的方聚合体名称。
     */
    String getDefaultCubeName();

    void setLocale(Locale locale);

    Locale getLocale();

    /**
     * 获取这个OLAP连接的id。
     */
    String getId();

    /**
     * 设置这个OLAP连接的id。
     */
    void setId(String id);

    void addLink(String linkPrefix, Connection con);

    /**
     * Hands out cells one at a time instead of as an array.
     */
    Iterator<Cell> cellIterator();
    /**
     * 设置这个OLAP连接的超时时间
     */
    void setOutTime(int outTime);
    /**
     * 获取这个OLAP连接的超时时间
     */
    public int getOutTime();
}
