package kd.epm.eb.algo.olap.impl;

import java.io.Serializable;
import java.util.HashMap;

import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.algo.olap.OlapException;
import kd.epm.eb.algo.olap.mdx.SchemaReader;

/**
 * 方体元素的基类：名字、别名和属性。
 */
public abstract class CubeElementBase implements OlapElement, Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String caption;
	/**
	 * Created on the first setProperty and null until then.
	 */
	private HashMap<String, Object> properties;

	public String getName() {
		return name;
	}

	/**
	 * Falls back to the name when no caption is set.
	 */
	public String getCaption() {
		// Never null while the name is set.
		return caption == null ? getName() : caption;
	}

	public Object getProperty(String name) {
		return properties == null ? null : properties.get(name);
	}

	/**
	 * The default is returned only when the property was never set; a property set to null stays
	 * null.
	 */
	public Object getProperty(String name, Object defaultValue) {
		return properties == null || !properties.containsKey(name) ? defaultValue : properties.get(name);
	}

	public void setProperty(String name, Object value) {
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		properties.put(name, value);
	}

	public OlapElement lookupChild(SchemaReader schemaReader, String name) throws OlapException {
		// No children by default; subclasses that have them override this.
		return null;
	}

	public String toString() {
		// The unique name comes from the subclass.
		return getUniqueName();
	}
}
