package com.draritra.cobject;

import com.glide.path.Path;
import com.glide.path.PathSyntaxType;
import com.glide.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OnDemand API Used For Creation of a Complex Object
 */
public class OnDemandComplexObject {

	/**
	 * Used to create a complex object based on a map of path and value
	 *
	 * @param pathMap   - map(field path, value)
	 * @param pathSyntaxType   - {@code PathSyntaxType} indicator
	 *
	 * @return Complex Object
	 */

	public ComplexObject createComplexObject(Map<String,Object> pathMap, PathSyntaxType pathSyntaxType) {

		// Schema fields come from the raw keys with list indexes collapsed, e.g. "a.b[2].c" and
		// "a.b[0].c" both become "a.b[*].c", so all elements share one field.
		Set<String> fieldPathNames = getFieldPathNames(pathMap);

		// Values keep their indexed paths. The LinkedHashMap keeps input order for
		// setValuesFromMap.
		Map<String,Object> cleanPathMap = getCleanedPathMap(pathMap, pathSyntaxType);

		IComplexObjectSchema schema = buildSchema(fieldPathNames, pathSyntaxType);

		ComplexObject co = new ComplexObject(schema.getType());

		setValuesFromMap(co, cleanPathMap);

		return co;

	}

	/**
	 * Used to create a complex object based on a javascript map of field name and value
	 *
	 * @param jsObject - field name and value map, possibly nested
	 *
	 * @return Complex Object
	 */

	public ComplexObject createComplexObject(Map<Object,Object> jsObject){

		Map<String,Object> pathMap = new HashMap<String, Object>();
		
		extractPathsFromMap(jsObject, pathMap, "");

		IComplexObjectSchema schema = buildSchema(pathMap.keySet(), PathSyntaxType.NODEPATH );

		ComplexObject co = new ComplexObject(schema.getType());

		setValuesFromMap(co, pathMap);

		return co;
	}
	
	/**
	 * Used to create a complex value list based on a javascript list
	 *
	 * @param jsObject - list of values, maps or nested lists
	 *
	 * @return List of complex values
	 */
	public ComplexValueList createComplexValueList(List<Object> jsObject){
		ComplexValueList cvList = new ComplexValueList(ComplexObjectCollectionType.LIST);

		for(int i = 0; i < jsObject.size(); i++){
			Object arrayElement = jsObject.get(i);

			if(arrayElement instanceof Map){
				ComplexObject cobject = new OnDemandComplexObject().createComplexObject((Map) arrayElement);
				// Elements are added at their own index in order, so the list mirrors the input
				// positions. Nested maps become separate complex objects with their own schemas.
				cvList.add(i, cobject);
			}
			else if(arrayElement instanceof List){
				ComplexValueList cvListObj = new OnDemandComplexObject().createComplexValueList((List) arrayElement);
				cvList.add(i, ComplexValue.complexValueFor(cvListObj));
			}
			else{
				IComplexValue cValue = ComplexValue.complexValueFor(arrayElement);
				cvList.add(i, cValue);
			}
		}

		return cvList;
	}

	private ComplexObjectSchema buildSchema(Set<String> paths, PathSyntaxType pathSyntaxType) {

		ComplexObjectSchema.SchemaBuilder builder = ComplexObjectSchema.create();

		builder.pathSyntax(pathSyntaxType);

		for (String key : paths) {
			builder.addField(key);
		}

		return builder.build();

	}

	private void setValuesFromMap(ComplexObject co, Map<String, Object> ansMap) {

		for (Map.Entry<String, Object> entry : ansMap.entrySet()) {
			String path = entry.getKey();
			Object value = entry.getValue();

			// The runtime type selects the typed setValue overload. Anything else, including null
			// and complex objects, is stored raw.
			if (value instanceof Integer)
				co.setValue(path, (Integer) value);

			else if (value instanceof Double)
				co.setValue(path, (Double) value);

			else if (value instanceof Boolean)
				co.setValue(path, (Boolean) value);

			else if (value instanceof String)
				co.setValue(path, (String) value);
			else if(value instanceof List){
				//remove the [*], if the path ends with it
				String pathDetail = path.endsWith("[*]") ? path.substring(0, path.length()-3) : path;
				co.setValue(pathDetail, (List) value);
			}
			else
				co.setRawValue(path, value);
		}

	}

	private void extractPathsFromMap(Map<Object,Object> jsMap, Map<String,Object> pathMap, String path){
		for(Map.Entry<Object, Object> entry : jsMap.entrySet()){
			// Nested keys are joined with ".", starting from an empty prefix, e.g. {a:{b:1}} gives
			// "a.b", matching NODEPATH syntax.
			String key = path + entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Map)
				extractPathsFromMap((Map) value, pathMap, key + ".");
			else if(value instanceof List){
				ArrayList<Object> arrayList = new ArrayList<Object>();
				String pathFromArray = key + "[*]";
				handleArrayLists(arrayList, pathFromArray, (List)value);	
				// A list is stored as one entry under "key[*]", with nested maps and lists already
				// converted.
				pathMap.put(pathFromArray, arrayList);
			} else {
				pathMap.put(key, value);
			}
		}
	}
	
	private void handleArrayLists(ArrayList<Object> list, String path, List values ){
		try{
			for(int i = 0; i < values.size(); i++){
				Object value = values.get(i);
				if (value instanceof Map){
					list.add(new OnDemandComplexObject().createComplexObject((Map) value));
				}else if(value instanceof List){
					ArrayList<Object> arrayList = new ArrayList<Object>();
					handleArrayLists(arrayList, path+"[*]", (List)value);	
					list.add(arrayList);
				}else{
					list.add(value);
				}
			}

		}catch(Exception e){
			Log.error(e.getMessage());
			throw e;
		}
	}
	

	private Set<String> getFieldPathNames(Map<String, Object> pathMap) {

		Set<String> fieldNames = new HashSet<String>();

		for (String path : pathMap.keySet()) {

			// replace list indexes such as [0] or [] with [*]
			String cleanListSymbols = path.replaceAll("\\[[0-9]*\\]", "[*]");
		
			fieldNames.add(cleanListSymbols);

		}

		return fieldNames;
	}

	/*
	 * Normalizes each path of the map to its string form for the given path syntax, keeping the values.
	 */

	private Map<String, Object> getCleanedPathMap(Map<String, Object> pathMap, PathSyntaxType pathType) {

		Map<String, Object> cleanPathMap = new LinkedHashMap<String, Object>();

		for (Map.Entry<String, Object> entry : pathMap.entrySet()) {

			String commonPathName = Path.forPath(pathType, entry.getKey()).toString();

			cleanPathMap.put(commonPathName, entry.getValue());
		}

		return cleanPathMap;
	}

}
