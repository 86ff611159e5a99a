/*
 * Static entry points that turn a schema definition, read from a stream or already parsed, into a
 * Connection. Each overload narrows to the SchemaDef one, which builds a Database with
 * Engine.buildWithoutCheck and a fresh Stats and then wraps it in a ConnectionImpl.
 */
package kd.epm.eb.algo.olap;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;

import kd.epm.eb.algo.olap.def.SchemaDef;
import kd.epm.eb.algo.olap.def.SchemaLoader;
import kd.epm.eb.algo.olap.impl.ConnectionImpl;
import kd.epm.eb.algo.olap.impl.Stats;

import org.apache.log4j.Logger;

/**
 * Olap 引擎驱动类。通过本类获取到 {@link Connection} 对象。
 */
public final class Driver {
    private static Logger logger = Logger.getLogger(Driver.class);

    public static Connection openConnection(InputStream schemaDefInputStream,
            Map param) throws OlapException {
        // Without a config, a default OlapConfig is used.
        return openConnection(schemaDefInputStream, param, new OlapConfig());
    }

    public static Connection openConnection(SchemaDef schemaDef,
            Map param) throws OlapException {
        return openConnection(schemaDef, param, new OlapConfig());
    }

    public static Connection openConnection(InputStream schemaDefInputStream,
            Map param, OlapConfig config) throws OlapException {
        return openConnection(SchemaLoader.load(schemaDefInputStream), param,
                config);
    }

    public static Connection openConnection(SchemaDef schemaDef, Map param,
            OlapConfig config) throws OlapException {
        try {
            Stats stats = new Stats();
            // buildWithoutCheck passes false to buildSchema, where Engine.build passes true.
            return openConnection(Engine.buildWithoutCheck(schemaDef, param, config, stats), stats);
        }
        catch (SQLException e) {
            // SQL failures are logged only at info level and then rethrown wrapped in
            // OlapException.
            if (logger.isInfoEnabled()) {
                logger.info("Can't open olap connection.", e);
            }
            throw new OlapException(e);
        }
    }

    /**
     * No build happens here; the database is wrapped as it is given.
     */
    public static Connection openConnection(Database database, Stats stats) {
        return new ConnectionImpl(database, stats);
    }
}
