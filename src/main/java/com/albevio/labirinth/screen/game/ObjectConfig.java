/*
 * Mutable record of one map object: position, size, rotation, scaled coordinates, editor size, a
 * border flag and free-form string properties. A second instance can be made from another through
 * copyProperties.
 */
package com.albevio.labirinth.screen.game;

import com.badlogic.gdx.utils.ObjectMap;

public class ObjectConfig {
	public String name;
	public float x, y;
	public float width, height, rotation, scaledX, scaledY;
	public float editorWidth, editorHeight;
	public boolean isBorder;
	
	public ObjectMap<String, String> properties = new ObjectMap<String, String>();
	
	public ObjectConfig() {
		
	}
	
	public ObjectConfig(ObjectConfig another) {
		this();
		copyProperties(another);
	}
	
	/**
	 * Scalar fields are assigned directly. The map is cleared and refilled entry by entry, so the
	 * two configs keep separate maps that hold the same strings.
	 */
	public void copyProperties(ObjectConfig another) {
		name = another.name;
		x = another.x;
		y = another.y;
		width = another.width;
		height = another.height;
		rotation = another.rotation;
		scaledX = another.scaledX;
		scaledY = another.scaledY;
		editorWidth = another.editorWidth;
		editorHeight = another.editorHeight;
		isBorder = another.isBorder;
		
		properties.clear();
		for (String s: another.properties.keys()) {	
			setProperty(s, another.properties.get(s));
		}
	}
	
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
	
	public String getProperty(String name) {
		// A missing key yields an empty string, not null.
		return properties.get(name, "");
	}
	
	
	@Override
	public String toString() {
		// Only the property map is printed, not the geometry fields.
		return properties.toString();
	};
}
