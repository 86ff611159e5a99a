/*
 * One query cell: its coordinate members, its measure and its value. It also carries an optional
 * display text; when that text is absent, the value is formatted with the measure's format string.
 */
package kd.epm.eb.algo.olap.impl;

import java.awt.Color;
import java.util.Arrays;

import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.Formatter;
import kd.epm.eb.algo.olap.Member;

/**
 * 格子：坐标成员、衡量和值。
 */
public class CellImpl implements Cell {

	private static final long serialVersionUID = 1L;

	private final Member[] members;
	private final Member measure;
	private final Object value;
	private final String formattedValue;

	/**
	 * @param formattedValue the text to show, or null to format the value with the measure's format
	 *                       string
	 */
	public CellImpl(Member[] members, Member measure, Object value, String formattedValue) {
		// The array is kept as given, and getMemberContext returns that same array.
		this.members = members;
		this.measure = measure;
		this.value = value;
		this.formattedValue = formattedValue;
	}

	/**
	 * An empty cell at these members.
	 */
	public CellImpl(Member[] members) {
		// Measure, value and text are all null, so isNull is true and getFormatString is null.
		this(members, null, null, null);
	}

	public Object getValue() {
		return value;
	}

	public String getFormatString() {
		// Reads the formatString property, which buildMeasures and the calculated member
		// constructor set on measures.
		return measure == null ? null : (String) measure.getProperty("formatString");
	}

	public String getFormattedValue() {
		// A new Formatter is built on every call when no text was supplied.
		return formattedValue != null ? formattedValue : new Formatter(getFormatString()).format(value);
	}

	public Color getForeColor() {
		return null;
	}

	public Color getBgColor() {
		return null;
	}

	public boolean isNull() {
		return value == null;
	}

	public Member[] getMemberContext() {
		return members;
	}

	public String toString() {
		// Used for debugging output: the coordinate members followed by the raw, unformatted
		// value.
		return Arrays.toString(members) + " = " + value;
	}
}
