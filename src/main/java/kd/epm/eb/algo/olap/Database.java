/*
 * Owns one schema's cube for the life of a build: the metadata API and schema reader made at
 * construction, and the cube data produced later. Either build or rollUpBuild creates the cube
 * data through CubeBuilder, closes the build context and then calls afterBuild with the evaluation
 * context; once cube data exists, later calls return early. The evaluation context is created
 * lazily, and its first creation asks the connection to build cube data, so setConnection must
 * come before any build. All readers and cell readers use the single cubeData field, whatever cube
 * name or key is passed.
 */
package kd.epm.eb.algo.olap;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.cubedata.CubeDataReader;
import kd.epm.eb.algo.olap.cubedata.ICubeData;
import kd.epm.eb.algo.olap.def.CubeDef;
import kd.epm.eb.algo.olap.impl.BBFilterIndexes;
import kd.epm.eb.algo.olap.impl.BuildContext;
import kd.epm.eb.algo.olap.impl.CellReaderImpl;
import kd.epm.eb.algo.olap.impl.ConnectionImpl;
import kd.epm.eb.algo.olap.impl.CubeBuilder;
import kd.epm.eb.algo.olap.impl.CubeEvaluateContext;
import kd.epm.eb.algo.olap.impl.CubeImpl;
import kd.epm.eb.algo.olap.impl.DimensionImpl;
import kd.epm.eb.algo.olap.impl.MetadataAPIImpl;
import kd.epm.eb.algo.olap.impl.SchemaImpl;
import kd.epm.eb.algo.olap.impl.SchemaReaderImpl;
import kd.epm.eb.algo.olap.impl.Stats;
import kd.epm.eb.algo.olap.mdx.CellReader;
import kd.epm.eb.algo.olap.mdx.MdxQuery;
import kd.epm.eb.algo.olap.mdx.SchemaReader;
import kd.epm.eb.algo.olap.mdx.UserDefineFunTable;

import org.apache.log4j.Logger;

/**
 * Database类，每个方案的每个方体对应一个Database对象。
 */
public class Database implements Serializable {
    private static Logger logger = Logger.getLogger(Database.class);
    public Schema schema;
    // 与这个Database一一对应的方体数据
    ICubeData cubeData;
    private MetadataAPIImpl metadataAPI;
    private SchemaReaderImpl schemaReader;
    // 逻辑运算环境
    private CubeEvaluateContext evaluateContext;
    // 计算用的连接
    private ConnectionImpl con;
    private BuildContext buildContext;
    private OlapConfig config;
    private Stats stats;
    private MdxQuery mdxQuery;
    private CubeDef cubeDef;

    public Database(Schema _schema, CubeDef cubeDef, BuildContext buildContext, OlapConfig config,
            Stats stats) {
        this.schema = _schema;
        this.cubeDef = cubeDef;
        this.buildContext = buildContext;
        this.config = config;
        this.stats = stats;
        // The cast means the schema must be a SchemaImpl.
        schemaReader = new SchemaReaderImpl((SchemaImpl) schema, null);
        metadataAPI = new MetadataAPIImpl(schemaReader);
        // The reader and the metadata API share the one function table held by the metadata API.
        schemaReader.setUserDefineFunTable(metadataAPI.getUdfTable());
    }
    /**
     * 获取这个Schema关联的SchemaReader。
     */
    public SchemaReader getSchemaReader() {
        return schemaReader;
    }

    /**
     * Uses only the first dimension, in getDimensions order, that has calculated members, and
     * returns null when no dimension has any.
     */
    private BBFilterIndexes buildScopeIndexes() {
        for (Dimension dim : schema.getCube().getDimensions()) {
            if (((DimensionImpl) dim).hasCalcMembers()) {
                return dim.buildScopeIndexes(getEvaluateContext().createEvaluator());
            }
        }
        return null;
    }
    /**
     * 获取一个CubeDataReader对象。
     * @param cubeName    方体名。
     * @return           读取方体的CubeDataReader对象。
     */
    public CubeDataReader getCubeDataReader(String cubeName) {
        // The cube name is ignored; the cast throws ClassCastException if the cube data is not a
        // CubeDataReader.
        return (CubeDataReader)cubeData;
    }
    /**
     * 获取一个CubeDataReader对象。
     * @param cube        方体对象。
     * @return           读取方体的CubeDataReader对象。
     */
    public CubeDataReader getCubeDataReader(Cube cube) {
        return getCubeDataReader(cube.getName());
    }

    /**
     * 获取与这个Database关联的CellReader。
     */
    public CellReader getCellReader() {
        // Each call returns a new reader over the cube data held at that moment.
        return new CellReaderImpl((CubeDataReader)cubeData);
    }

    /**
     * 获取与这个Database中某个方体关联的CellReader。
     */
    public CellReader getCellReader(String cubeKey) {
        return new CellReaderImpl((CubeDataReader)cubeData);
    }

    /**
     * The key is ignored, and any earlier cube data is replaced without calling release on it.
     */
    public void setData(String cubeKey, ICubeData cubeData) {
        this.cubeData = cubeData;
    }
    /**
     * 获取这个Schema的MetadataAPI。
     */
    public MetadataAPI getMetadataAPI() {
        return metadataAPI;
    }
    
    public void printStatistics(Stats stats){
        cubeData.printStatistics(stats);
    }

    public void release(){
        this.schema = null;
        if(cubeData != null)
            cubeData.release();
    }
    /**
     * 获取这个Database关联的方案的默认方体名。
     */
    public String getDefaultCubeName() {
        return schema.getCube().getName();
    }
    /**
     * 获取这个Schema的EvaluateContext。
     */
    public CubeEvaluateContext getEvaluateContext() {
        // The first call triggers con.buildCubeData() before creating the context; later calls
        // reuse the same context.
        if (evaluateContext == null) {
            con.buildCubeData();
            evaluateContext = new CubeEvaluateContext(this);
        }
        return evaluateContext;
    }

    public void setConnection(ConnectionImpl con) {
        this.con = con;
    }
    
    public ConnectionImpl getConnection() {
        return con;
    }


    public Database rollUpBuild(){
        //如果已经创建，直接返回
        if(this.cubeData != null)
            return this;
        
        try {
                this.cubeData = CubeBuilder.buildCubeData(metadataAPI, buildContext,
                        (SchemaImpl) schema, (CubeImpl) schema.getCube(), cubeDef, config, stats);          
        }
        catch (Exception e) {
            // Any failure is rethrown as OlapException, and cubeData stays null.
            throw new OlapException(e);
        }
        finally {
            // The build context is closed whether or not the build succeeded.
            buildContext.close();
        }
        
        // Runs only after the build context is closed and, unlike build, passes no query and no
        // link members.
        cubeData.afterBuild(getEvaluateContext(), 
                metadataAPI, null, null);
        return this;
    }
    
    public void build(MdxQuery mdxQuery, List<Map<String, Member>> allLinkMembers) {
        //如果已经创建，直接返回
        if(this.cubeData != null)
            return;
        
        this.mdxQuery = mdxQuery;
        
        try{ 
                this.cubeData = CubeBuilder.buildCubeData(metadataAPI, buildContext,
                (SchemaImpl) schema, (CubeImpl) schema.getCube(), cubeDef, config, stats);
        }
        catch(Exception e){
            throw new OlapException(e);
        }
        finally{
            buildContext.close();
        }
        
        cubeData.afterBuild(getEvaluateContext(), 
                metadataAPI, mdxQuery, allLinkMembers);
    }

    /**
     * 获取指定方体的ICubeData
     */
    public ICubeData getCubeData(){
        return cubeData;
    }
    /**
     * 获取该schema的OlapConfig配置
     */
    public OlapConfig getConfig() {
        return config;
    }
    
    public UserDefineFunTable getUdfTable(){
        return metadataAPI.getUdfTable();
    }
}
