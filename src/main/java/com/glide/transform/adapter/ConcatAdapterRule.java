/*
 * Appends text to a result's value: either a fixed string or, in symbol mode, the value of the
 * named entry in the result's parameters. The isSymbol flag at construction picks the mode and
 * stores it as the rule type, which isSymbol later reads back so evaluate0 knows how to treat the
 * stored string.
 */
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class ConcatAdapterRule extends AdapterRule {


    private final AdapterRuleType fAdapterRuleType;
    private final String fConcatString;

    ConcatAdapterRule()
    {
        this.fAdapterRuleType = null;
        this.fConcatString = null;
    }

    public ConcatAdapterRule(String name, String concatString, boolean isSymbol)
    {
        this(name, concatString, isSymbol, null);
    }
    public ConcatAdapterRule(String name, String concatString, boolean isSymbol, String id)
    {
        super(id, name);
        this.fAdapterRuleType = isSymbol ? AdapterRuleType.CONCATENATE_SYMBOL : AdapterRuleType.CONCATENATE_STRING;
        // Validate.notNull throws a NullPointerException naming the rule when concatString is
        // null; otherwise it returns the string unchanged.
        this.fConcatString = Validate.notNull(concatString, "Null concat string provided for concat adapter rule: " + name);
    }


    @Override
    public AdapterRuleType getRuleType() {
        return fAdapterRuleType;
    }

    @Override
    public Map<String, String> getSerializableFields() {
        Map<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put("adapterRuleType", fAdapterRuleType.toString());
        fieldsMap.put("concatString", fConcatString);
        return fieldsMap;
    }

    @Override
    protected ConverterResult evaluate0(ConverterResult result)
    {
        // In symbol mode the stored string is a parameter key, so value "ab" with parameter "sep"
        // set to "-" gives "ab-". A missing key appends nothing, and matched is set either way.
        Object s = isSymbol() ? result.getParameters().get(fConcatString) : fConcatString;
        result.setValue(result.getValue() + (s == null ? "" : s.toString()));
        result.setMatched(true);
        return result;
    }

    public String getConcatString()
    {
        return this.fConcatString;
    }

    public boolean isSymbol() {
        return this.fAdapterRuleType == AdapterRuleType.CONCATENATE_SYMBOL;
    }
}
