/*
 * Formats a date value as text using a pattern chosen at construction. The pattern is either the
 * date_format entry itself or, when that entry selects custom, the separate custom_format entry.
 * evaluate0 parses the incoming value into a Date through AdapterUtils, formats it with a new
 * SimpleDateFormat built from the chosen pattern, and passes null values through.
 */
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.config.AdapterRuleId;
import com.glide.transform.adapter.config.IFlowAdapterRule;
import com.glide.transform.adapter.exceptions.AdapterRuleException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@AdapterRuleId(id = "9e6318a9b7333300388487c2de11a93c")
public class DateToStringAdapterRule extends AdapterRule implements IFlowAdapterRule {

    public static String DATE_FORMAT = "date_format";
    public static String CUSTOM_FORMAT = "custom_format";
    private static final String CUSTOM_VALUE = "custom";

    private String fDateFormat;
    private String fCustomFormat;

    public DateToStringAdapterRule(String id, String name, Map<String, ?> configParameter) {
        super(id, name);

        // The NULL_OVERRIDE marker is treated the same as an explicit custom selection, so the
        // pattern then comes from custom_format.
        this.fDateFormat = configParameter.get(DATE_FORMAT).equals("NULL_OVERRIDE")
                ? CUSTOM_VALUE
                : configParameter.get(DATE_FORMAT).toString();
        this.fCustomFormat = configParameter.get(CUSTOM_FORMAT) != null ? configParameter.get(CUSTOM_FORMAT).toString() : null;
    }

    @Override
    public AdapterRuleType getRuleType() {
        return AdapterRuleType.DATE_TO_STRING;
    }

    @Override
    public Map<String, String> getSerializableFields() {
        return null;
    }

    @Override
    protected ConverterResult evaluate0(ConverterResult result) throws AdapterRuleException {

        if (result.getValue() != null) {
            try {
                // If custom is selected and no custom_format was given, the pattern is null and
                // SimpleDateFormat throws NullPointerException, which is rethrown below with the
                // blank-format message. A malformed pattern throws IllegalArgumentException
                // instead.
                DateFormat inputFormat = new SimpleDateFormat(fDateFormat.equals(CUSTOM_VALUE) ? fCustomFormat : fDateFormat);

                Date input = AdapterUtils.validateAndParseForDate(result.getValue(), getRuleType());

                result.setValue(inputFormat.format(input));

            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid custom date format: " + e.getMessage());
            } catch (NullPointerException e) {
                throw new NullPointerException("Custom date format cannot be blank");
            }
        }
        return result;
    }


}
