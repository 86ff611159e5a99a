/*
 * Parses an XML stream with a default DOM builder and converts it through SchemaParser2. Parse and
 * I/O errors are wrapped in OlapException, while an OlapException passes through unchanged.
 */
package kd.epm.eb.algo.olap.def;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import kd.epm.eb.algo.olap.OlapException;

/**
 * 从XML读取方案定义。
 */
public class SchemaLoader {
    public static SchemaDef load(InputStream in) throws OlapException {
        try {
            return SchemaParser2.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        } catch (OlapException e) {
            throw e;
        } catch (Exception e) {
            throw new OlapException(e);
        }
    }
}
