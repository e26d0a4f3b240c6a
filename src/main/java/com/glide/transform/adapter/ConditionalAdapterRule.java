/*
 * Runs a wrapped adapter rule only when a named parameter of the result reads as true. The
 * four-argument constructor sets the condition name and the wrapped rule together, and leaves both
 * unset if either is missing. On each call, evaluate0 looks that name up in the result's
 * parameters and delegates to the wrapped rule's evaluate.
 */
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.exceptions.AdapterRuleException;
import com.draritra.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConditionalAdapterRule extends AdapterRule {


    private final AdapterRuleType fAdapterRuleType = AdapterRuleType.CONDITIONAL;

    private String fConditionSymbol;
    private AdapterRule fAdapterRule;

    ConditionalAdapterRule()
    {
        this.fConditionSymbol = null;
        this.fAdapterRule = null;
    }

    protected ConditionalAdapterRule(String id, String name)
    {
        super(id, name);
    }

    public ConditionalAdapterRule(String id, String name, String conditionSymbol, AdapterRule adapter)
    {
        super(id, name);
        if(adapter == null || StringUtil.nil(conditionSymbol))
        {
            return;
        }
        this.fConditionSymbol = conditionSymbol;
        this.fAdapterRule = adapter;
    }

    public ConditionalAdapterRule(String conditionSymbol, AdapterRule adapter)
    {
        this(null, null, conditionSymbol, adapter);
    }

    @Override
    public AdapterRuleType getRuleType() {
        return fAdapterRuleType;
    }

    @Override
    public Map<String, String> getSerializableFields() {
        Map<String, String> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put("adapterRuleType", fAdapterRuleType.toString());
        fieldsMap.put("condition", this.fConditionSymbol);
        return fieldsMap;
    }

    @Override
    protected ConverterResult evaluate0(ConverterResult result) throws AdapterRuleException
    {

        // A null value returns null rather than the result object, unlike the early exit below,
        // which returns the result unchanged when the parameter is absent.
        if (result.getValue() == null) {
          return null;
        }

        if (result.getParameters() == null || result.getParameters().get(fConditionSymbol) == null) {
            return result;
        }

        if (!StringUtil.nil(result.getParameters().get(fConditionSymbol).toString())) {

            String value = result.getParameters().get(fConditionSymbol).toString();

            // Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" runs the wrapped
            // rule. Values such as "yes" or "1" leave the value as it is and do not touch the
            // matched flag.
            if (Boolean.parseBoolean(value)) {
                result.setValue(fAdapterRule.evaluate(result));
                result.setMatched(true);
            }
        }

        return result;
    }
}
