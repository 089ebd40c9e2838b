/*
 * Maps a bean to and from JSON through its fields. Reading is handed to UtilTools.getFieldFromJson
 * together with the runtime class, and writing walks that class's declared fields by reflection.
 */
package com.ixberix.solralin.base;

import com.ixberix.solralin.tools.UtilTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the beans. Its fields are named after the JSON keys, so a bean is filled from JSON and
 * written to JSON by name. Not Serializable: a bean that travels in an intent says so itself.
 */
public class BaseBean {

	public void setJsonObject(JSONObject jsonObject) {
		UtilTools.getFieldFromJson(jsonObject, this, getClass());
	}

	/**
	 * @return the bean's own fields that are set, each under its name.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// getDeclaredFields covers only the runtime class, so fields of a superclass are not
			// written; static and synthetic fields, such as serialVersionUID, are skipped.
			for (Field field : getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				jsonObject.put(field.getName(), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return jsonObject;
	}
}
