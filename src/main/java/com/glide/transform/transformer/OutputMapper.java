package com.glide.transform.transformer;

import com.glide.path.InvalidPathException;
import com.glide.transform.ConverterResult;
import com.glide.transform.transformer.exceptions.MismatchedCardinalityException;
import com.draritra.cobject.ComplexObject;
import com.google.common.collect.Lists;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Outputs the transformed data using an output strategy (if defined).
 *
 *
 */
public class OutputMapper {

    private final ITransformerOutputStrategy fOutputStrategy;
    private static final String COLLECTION = "[*]";
    /**
     * Constructor taking in an output strategy.
     * @param outputStrategy the output strategy.
     */
    public OutputMapper(ITransformerOutputStrategy outputStrategy){
        fOutputStrategy = outputStrategy;
    }

    /* Walks the result row, collapsing single-entry maps and lists of maps into scalar values
     * where possible, and hands each leaf value to the output strategy together with the
     * indices of the collection elements it is nested in.
     */
    TransformerResult map(TransformerResult result) throws MismatchedCardinalityException {
        // A stack of element indices with the innermost collection's index at the head. Its size
        // is the current nesting depth used by mustCollapseToLeafLevelCollection.
        Deque<Integer> pathIndexes = new ArrayDeque<>();
        if (null != fOutputStrategy)
            fOutputStrategy.newRecord();
        final Object object = map(result.getRow(), pathIndexes);
        if (null != fOutputStrategy)
            result.setObject(object);
        return result;
    }

    Object map(Map<String, ConverterResult> row) {
        if (null != fOutputStrategy) {
            if (fOutputStrategy instanceof ComplexObjectOutputStrategy) {
                final ComplexObject complexObject = new ComplexObject(((ComplexObjectOutputStrategy) fOutputStrategy).getSchemaType());
                for (Map.Entry<String, ConverterResult> e : row.entrySet())
                    complexObject.setRawValue(e.getKey(), e.getValue()
                            .getValue());
                return complexObject;
            } else {
                return null; // other strategy types are not supported
            }
        } else {
            return null;
        }
    }

    /**
     * A null or non-ComplexObject strategy yields null, not the result.
     */
    TransformerResult map(TransformerResult result, Map<String, Object> pathMap) {
        if (fOutputStrategy instanceof ComplexObjectOutputStrategy) {
            fOutputStrategy.newRecord(pathMap);
            result.setObject(fOutputStrategy.getObject());
            return result;
        } else {
            return null; // other strategy types are not supported
        }
    }

    /**
     * The row is changed in place: empty maps are removed and collapsed values replace the
     * originals. Without a strategy, the changed row is the return value.
     */
    private Object map(Map<String, ConverterResult> row, Deque<Integer> pathIndexes) throws MismatchedCardinalityException {

        int index = 0;
        for (Iterator<Map.Entry<String, ConverterResult>> rowIter = row.entrySet().iterator(); rowIter.hasNext(); ) {
            Map.Entry<String, ConverterResult> e = rowIter.next();
            Object value = e.getValue().getValue();
            // Resolve Maps
            if (value instanceof Map) {
                Map map = (Map) value;
                if (map.isEmpty()) {
                    // Removal goes through the iterator so the entry-set iteration can continue.
                    rowIter.remove(); // not interested in empty Maps

                } else {
                    final String firstKey = map.keySet().iterator().next().toString();
                    final Object firstValue = ((ConverterResult) map.values().iterator().next()).getValue();
                    // firstKey and firstValue are read for any non-empty map but only used when
                    // the map has exactly one entry.
                    if (map.size() == 1 && mustCollapseToLeafLevelCollection(firstKey, pathIndexes.size())  && !(firstValue instanceof Map) && !(firstValue instanceof List)) {
                        e.getValue().setValue(firstValue); // collapse key-value pair with *key* if AND ONLY IF value is scalar...

                        if (null != fOutputStrategy)
                         fOutputStrategy.add(firstValue, outerFirst(pathIndexes), firstKey);
                    } else { // ...otherwise traverse resulting map structure further
                        try {
                            map((Map<String, ConverterResult>) map, pathIndexes);
                        } catch(MismatchedCardinalityException ex) {
                            // Each level prepends its rule path, so the reported source path reads
                            // from the outermost rule inward.
                            throw new MismatchedCardinalityException(e.getValue()
									.getTransformerRule()
									.getPath() + ex.getSourcePath(), ex);
                        }
                    }
                }
            }
            // Resolve Lists
            else if (value instanceof List) {
                List<Object> scalarList = new ArrayList<Object>();
                // Only lists whose first element is a map are walked. Lists of scalars and empty
                // lists are left as they are and are not passed to the output strategy.
                if (!((List) value).isEmpty() && ((List) value).get(0) instanceof Map) {
                    List<Map> list = (List<Map>) value;
                    for (Iterator<Map> listIter = list.iterator(); listIter.hasNext(); ) {
                        Map map = listIter.next();
                        if (map.isEmpty()) {
                            listIter.remove(); // not interested in empty Maps
                            continue;
                        }
                        // The index is pushed before the collapse check, so the depth passed
                        // includes this element's level.
                        pathIndexes.push(index);

                        if (map.size() == 1 &&  mustCollapseToLeafLevelCollection(map.keySet().iterator().next().toString(), pathIndexes.size())) {
                                scalarList.add(((ConverterResult)map.values().iterator().next()).getValue()); // collapse to a scalar
                        } else {
                            try {
                                map((Map<String, ConverterResult>)map, pathIndexes);
                            } catch(MismatchedCardinalityException ex) {
                                throw new MismatchedCardinalityException(e.getValue().getTransformerRule().getPath() + ex.getSourcePath(), ex);
                            }

                        }
                        if (!pathIndexes.isEmpty())
                            pathIndexes.pop();
                        // Removed empty maps are skipped before this increment, so indices count
                        // only the non-empty maps.
                        index++;
                    }
                    index = 0;
                }
                if (!scalarList.isEmpty()) {
                    e.getValue().setValue(scalarList);

                    if (null != fOutputStrategy)
                        fOutputStrategy.add(scalarList, outerFirst(pathIndexes), e.getKey());
                }
            } else { // Anything else - likely a Number or String
                if (null != fOutputStrategy) {
                    final List indexList = outerFirst(pathIndexes);
                    try {
                        fOutputStrategy.add(value, indexList, e.getKey());
                    } catch(InvalidPathException ex) {
                        throw new MismatchedCardinalityException(e.getValue().getTransformerRule().getPath(), e.getKey(), ex);
                    }
                }
            }
        }

        return null == fOutputStrategy ? row : fOutputStrategy.getObject();
    }


    /**
     * ArrayDeque.toArray lists from the head, innermost first. Reversing gives outermost-first
     * order, e.g. stack [2, 0] becomes [0, 2].
     */
    private static List<Object> outerFirst(Deque<Integer> pathIndexes) {
        return Lists.reverse(Arrays.asList(pathIndexes.toArray()));
    }

    /**
     * Counts non-overlapping "[*]" in the path. For example, "a[*].b" at depth 2 gives count 1 = 2
     * - 1, so it collapses. "name" at depth 0 also collapses.
     */
    private boolean mustCollapseToLeafLevelCollection(String path, int structuralDepth) {
        // how many collection operators are present in the leaf path?
        int count = 0;
        int start = 0;
        while((start = path.indexOf(COLLECTION, start)) != -1) {
            count++;
            start += COLLECTION.length();
        }
        // we must collapse leaf-level collections that are either
        // 1) one structural layer lower than the current path (e.g. current path us /, leaf /path[*] and so forth) or
        // 2) have no internal List structure (COUNT==0) and are at the Root (structuralDepth == 0)
        return count == structuralDepth - 1 || (count == 0 && structuralDepth == 0);
    }
}
