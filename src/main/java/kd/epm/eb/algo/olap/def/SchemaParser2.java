/*
 * Builds the definition tree by reflection. The root must be Schema, and each element recursively
 * becomes a new instance of the class mapped to its tag. Attributes go into public fields of the
 * same name, converted to boolean or int by field type or left as String. Each child element is
 * parsed first, then stored in the first public field whose type, or array element type, is the
 * child's class. Unknown tags, unknown attributes and children with no matching field raise
 * OlapException.
 */
package kd.epm.eb.algo.olap.def;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.algo.olap.MemberExpression;
import kd.epm.eb.algo.olap.OlapException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 把方案的XML文档转成定义对象。元素名决定定义类，属性按名字写入同名字段，子元素写入类型相符的字段（数组字段收集多个）。
 */
public class SchemaParser2 {
    /**
     * Tags are matched exactly, case included; a new definition class needs its tag added here.
     */
    private static final Map<String, Class<?>> DEFS = new HashMap<String, Class<?>>();

    static {
        DEFS.put("Schema", SchemaDef.class);
        DEFS.put("Cube", CubeDef.class);
        DEFS.put("Dimension", DimensionDef.class);
        DEFS.put("Hierarchy", HierarchyDef.class);
        DEFS.put("Level", LevelDef.class);
        DEFS.put("Property", PropertyDef.class);
        DEFS.put("Measure", MeasureDef.class);
        DEFS.put("CalculatedMember", CalculatedMemberDef.class);
        DEFS.put("MemberExpression", MemberExpression.class);
    }

    public static SchemaDef parse(Document doc) throws OlapException {
        Element root = doc.getDocumentElement();
        if (!"Schema".equals(root.getTagName())) {
            throw new OlapException("Schema element expected, found " + root.getTagName());
        }
        return (SchemaDef) parseElement(root);
    }

    private static Object parseElement(Element e) throws OlapException {
        Class<?> c = DEFS.get(e.getTagName());
        if (c == null) {
            throw new OlapException("Unknown schema element " + e.getTagName());
        }
        try {
            // Every definition class needs a public no-arg constructor. Field defaults such as
            // hasAll = true survive unless an attribute overrides them.
            Object def = c.getDeclaredConstructor().newInstance();
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                // getField sees only public fields, so an attribute without a matching public
                // field throws NoSuchFieldException, which is reported as an unknown attribute.
                Field f = c.getField(a.getNodeName());
                String v = a.getNodeValue();
                if (f.getType() == boolean.class) {
                    f.setBoolean(def, Boolean.parseBoolean(v));
                } else if (f.getType() == int.class) {
                    // Surrounding whitespace is allowed, so " 3 " gives 3. A non-number throws
                    // NumberFormatException, which is wrapped below.
                    f.setInt(def, Integer.parseInt(v.trim()));
                } else {
                    f.set(def, v);
                }
            }
            Map<Field, List<Object>> children = new HashMap<Field, List<Object>>();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Text and comment nodes between elements are skipped.
                if (n instanceof Element) {
                    Object child = parseElement((Element) n);
                    Field f = fieldFor(c, child.getClass());
                    // Array fields collect children in document order. A single-valued field keeps
                    // only the last matching child, because each one overwrites the one before.
                    if (f.getType().isArray()) {
                        children.computeIfAbsent(f, k -> new ArrayList<Object>()).add(child);
                    } else {
                        f.set(def, child);
                    }
                }
            }
            for (Map.Entry<Field, List<Object>> entry : children.entrySet()) {
                List<Object> list = entry.getValue();
                // Arrays are built only for fields that had at least one child, so an array field
                // with no children stays null. For example, a Cube with two Dimension elements
                // gets a DimensionDef[2].
                Object array = Array.newInstance(entry.getKey().getType().getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++) {
                    Array.set(array, i, list.get(i));
                }
                entry.getKey().set(def, array);
            }
            return def;
        } catch (NoSuchFieldException ex) {
            // Also reached from fieldFor, in which case the message carries the child class's
            // simple name instead of an attribute name.
            throw new OlapException("Unknown attribute " + ex.getMessage() + " on " + e.getTagName());
        } catch (ReflectiveOperationException | NumberFormatException ex) {
            throw new OlapException(ex);
        }
    }

    /**
     * Returns the first public field, in getFields order, whose type is the child class or an
     * array of it. That order is not fixed by the JVM, so a class should have at most one field
     * per child type.
     */
    private static Field fieldFor(Class<?> parent, Class<?> child) throws NoSuchFieldException {
        for (Field f : parent.getFields()) {
            if (f.getType() == child || f.getType().getComponentType() == child) {
                return f;
            }
        }
        throw new NoSuchFieldException(child.getSimpleName());
    }
}
