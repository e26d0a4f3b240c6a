/*
 * Upper- or lower-cases a string value passing through an adapter rule. The direction is fixed at
 * construction from the case_type entry of the config map, resolved once through CaseType.from.
 * evaluate0 applies it to each result, rejects any non-string value and passes a null value
 * through untouched.
 */
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.config.AdapterRuleId;
import com.glide.transform.adapter.config.IFlowAdapterRule;
import com.glide.transform.adapter.exceptions.AdapterRuleException;

import java.util.Map;

@AdapterRuleId(id = "eef1a9c8c76333003884f80bf4c26097")
public class ChangeCaseAdapterRule extends AdapterRule  implements IFlowAdapterRule
{
    public static String CASE_TYPE = "case_type";

    private CaseType fCaseType;

    public ChangeCaseAdapterRule(String id, String name, Map<String, ?> configParameter)
    {
        super(id, name);
        // A missing or unrecognised case_type maps to NONE, which passes values through unchanged.
        // evaluate0 switches on this value for every non-null input.
        fCaseType = configParameter.get(CASE_TYPE) != null ? CaseType.from(configParameter.get(CASE_TYPE).toString()) : CaseType.NONE;
    }


    @Override
    public AdapterRuleType getRuleType() {
        return AdapterRuleType.CHANGE_CASE;
    }

    @Override
    public Map<String, String> getSerializableFields() {
        return null;
    }

    @Override
    protected ConverterResult evaluate0(ConverterResult result) throws AdapterRuleException {
        // The type check comes before any conversion, so a non-string such as an Integer fails
        // with its class name in the message instead of being cased. A null value is allowed here
        // and skipped below.
        if (result.getValue() != null && !(result.getValue() instanceof String)) {
            throw new AdapterRuleException("Change case transform expected input of type string, but received: " + result.getValue().getClass().getName());
        }

        if (result.getValue() != null) {
            switch (fCaseType) {
                case TO_LOWER:
                    result.setValue(result.getStringValue().toLowerCase());
                    break;
                case TO_UPPER:
                    result.setValue(result.getStringValue().toUpperCase());
                    break;
                case NONE:
                    break;
            }
        }
        return result;
    }

    /**
     * Each constant holds the exact config token that from compares against.
     */
    enum CaseType {
        TO_UPPER("toUpper"),
        TO_LOWER("toLower"),
        NONE("");

        String value;

        CaseType(String value)
        {
            this.value = value;
        }

        public static CaseType from(String caseType)
        {
            for (CaseType type : values())
            {
                // Matching is exact and case-sensitive: "toUpper" gives TO_UPPER, while "TOUPPER"
                // or "upper" fall through to NONE.
                if(type.value.equals(caseType))
                {
                    return type;
                }
            }

            return NONE;
        }
    }
}
