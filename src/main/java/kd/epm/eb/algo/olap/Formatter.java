/*
 * Formats cell values for display and carries colour, background, status and trend settings, with
 * custom serialization of its persistent fields.
 */
package kd.epm.eb.algo.olap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.NumberFormat;

import kd.epm.eb.algo.olap.util.Util;

public class Formatter implements Serializable {
	private static final long serialVersionUID = 6833357350405126869L;

	private String formatExp;
	/**
	 * Transient fields are not serialized; readObject reruns parseFormatString after restoring
	 * formatExp.
	 */
	private transient NumberFormat nf = null;	
	private transient  String formatString = null;
	private transient  String  oldColor = null;
	private String color = null;
	private String bgColor = null;
	private String status = null;
	private String trend = null;

	public Formatter(String formatExp){
		if(formatExp != null){
			// Interned so that equal expressions share one String instance; a null expression
			// stays null.
			this.formatExp = formatExp.intern();
		}
		parseFormatString();
	}

	public String getFormatString(){
		return this.formatString;
	}

	private void parseFormatString(){
	}

	/**
	 * Writes five fields in a fixed order that readObject reads back in the same order, so
	 * changing one means changing both.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
                out.writeObject(formatExp);
		out.writeObject(color);
		out.writeObject(bgColor);
		out.writeObject(status);
		out.writeObject(trend);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
                formatExp = (String)in.readObject();
		color = (String)in.readObject();
		bgColor = (String)in.readObject();
		status = (String)in.readObject();
		trend = (String)in.readObject();

                parseFormatString();
	}

	public String format(Object number){
		// Null, a Cell whose isNull is true, or the Util.nullValue marker all give null; strings
		// pass through unchanged and anything else uses toString.
		if(number == null || (number instanceof Cell && ((Cell) number).isNull()) || number == Util.nullValue) return null;		
		if(number instanceof String){
			return (String)number;
		}else{			
			return number.toString();
		}
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
	public String getColor() {
		// An explicit colour wins over oldColor, which is transient and so null after
		// deserialization.
		if (color != null) {
			return color;
		}
                
		return oldColor;
	}

	public String getBgColor() {
		return bgColor;
	}
}
