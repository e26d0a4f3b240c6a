package com.glide.transform.transformer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.transform.transformer.exceptions.IncompleteStructureException;
import com.glide.transform.transformer.exceptions.TransformerException;
import com.glide.util.Log;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;

/**
 * This class is for extracting elements from a JSON document using JSONPath.
 */
public class JsonQueryStrategy implements IQueryStrategy {

    /**
     * The first pattern tests whether the whole text is wrapped in double quotes, and the second
     * captures the text inside. Since ".*" stops at line terminators, a quoted value containing a
     * newline matches neither.
     */
    static final String JSON_STRING_REGEX = "^\".*\"$";
    static final String JSON_RAW_STRING_REGEX = "^\"(.*)\"$";
    static final Pattern JSON_STRING_PATTERN = Pattern.compile(JSON_STRING_REGEX);
    static final Pattern JSON_RAW_STRING_PATTERN = Pattern.compile(JSON_RAW_STRING_REGEX);

    /**
     * The simple constructor.
     */
    public JsonQueryStrategy() {
    }

    /**
     * Get the elements from the JSON using the query expressions.
     * The document is parsed once and every query expression is then read
     * from the same parsed document.
     *
     * Objects are returned as JSON text, arrays with several entries as a list
     * of JSON nodes, an array with a single entry as that node, and other values
     * as their string form.
     *
     * @param data
     * @param queryExpressions
     * @return
     */
    @Override
    public Map<String, Object> getElements(Object data, Map<String, String> queryExpressions) throws TransformerException {
        // Returns null, not an empty map, when data is not a String or there are no expressions.
        if (null != data &&
            (data instanceof String) &&
            null != queryExpressions &&
            !queryExpressions.isEmpty()) {

            DocumentContext docCtx;

            // Malformed JSON is reported as IncompleteStructureException before any query runs.
            try {
                // context is the object model representing the incoming JSON document
                docCtx = JsonPath.parse((String) data);
            } catch (InvalidJsonException e) {
                throw new IncompleteStructureException(e);
            }

            // Simple map
            Map<String, Object> results = new HashMap<>();

            // Each expression is handled on its own. An unresolved path is logged and skipped,
            // leaving its key absent from the result map.
            for (Map.Entry<String, String> qe : queryExpressions.entrySet()) {
                try {
                    Object result = docCtx.read(qe.getValue());
                    if (result instanceof Map) {
                        // Objects are serialized back to JSON text through the configured
                        // provider.
                        result = docCtx.configuration().jsonProvider().toJson(result);
                        results.put(qe.getKey(), result);
                    } else if (result instanceof JSONArray) {
                        // Each array entry is extracted as its own JSON node.
                        JsonStreamParserStrategy streamParserStrategy = new JsonStreamParserStrategy(null,null,null);

                        int size = ((JSONArray) result).size();

                        // Several entries produce a List, while a single entry produces a plain
                        // String, so callers must handle both types.
                        if (size > 1) {
                            List<String> nodes = new ArrayList<>(size);

                            for (int i = 0; i < size; i++) {
                                String node = streamParserStrategy.getNextObject(result.toString());
                                nodes.add(node);
                            }

                            results.put(qe.getKey(), nodes);
                        } else if (1 == size) {
                            String node = streamParserStrategy.getNextObject(result.toString());
                            results.put(qe.getKey(), node);
                        } else {    // size is zero and we have an array
                            // fall back to the original data when it is a plain quoted string
                            if ( !isJson(data.toString()) ) {  // json strings which are a tiny doc to themselves are not useful
                                results.put(qe.getKey(), stripJsonString(data.toString()));
                            }
                        }
                    } else {
                        // value based
                        results.put(qe.getKey(), (null != result ? result.toString() : null));  // could be null
                    }
                } catch (InvalidPathException e) {
                    logWarn("Path '" + qe.getValue() + "' was not resolved for symbol '" + qe.getKey() + "' - " + e.getMessage());
                } catch (IOException e) {
                    logWarn("Unexpected end of structure in node at '" + qe.getValue() + "' for symbol '" + qe.getKey() + "' - " + e.getMessage());
                }
            }
            return results;
        } else {
            return null;
        }
    }

    /**
     * Get a single element from the JSON using the query expression.
     *
     * @param data
     * @param queryExpression
     * @return the result string which may be null if not found
     */
    Object getElement(Object data, String queryExpression) throws TransformerException {
        if (null != data &&
                (data instanceof String) &&
                null != queryExpression &&
                !queryExpression.isEmpty()) {

            DocumentContext docCtx;

            try {
                // context is the object model representing the incoming JSON document
                docCtx = JsonPath.parse((String) data);
            } catch (InvalidJsonException e) {
                throw new IncompleteStructureException(e);
            }

            try {
                Object result = docCtx.read(queryExpression);
                // Objects and arrays come back in their toString form here; they are not handled
                // as in getElements.
                return null != result ? result.toString() : null;  // could be null
            } catch (InvalidJsonException e) {
                throw new IncompleteStructureException(e);
            } catch (InvalidPathException e) {
                logWarn("Path '" + queryExpression + "' was not resolved  - " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    private boolean isJson(String json) {

        try {
            // A lone quoted string counts as not JSON here, even though Jackson would accept it.
            if (isJsonString(json)) {
                return false;  // a tiny json doc all by itself containing just a json string is unhelpful
            }
            final ObjectMapper mapper = new ObjectMapper();
            // The parsed tree is discarded; only whether parsing throws matters.
            mapper.readTree(json);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Return true iff json string consists only of a single quoted string.
     */
    private boolean isJsonString(String json) {
        Matcher m = JSON_STRING_PATTERN.matcher(json);
        return m.matches();
    }


    /**
     * Strip the pattern
     *  ^\"(.*)\"$
     *
     * ie: assumed to be  leading and trailing double quote characters, removes them.
     *
     * @param json incoming json string
     * @return substring of the input out of the double quotes, or null if there were no double quotes
     */
    private String stripJsonString(String json) {
        Matcher m = JSON_RAW_STRING_PATTERN.matcher(json);
        // The greedy group keeps inner quotes, so "\"a\"b\"" yields a"b.
        if (m.matches()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    private void logWarn(Object message) {
        // Messages are prefixed with the class's simple name.
        Log.warn(JsonQueryStrategy.class.getSimpleName() + ": " + message);
    }

}
