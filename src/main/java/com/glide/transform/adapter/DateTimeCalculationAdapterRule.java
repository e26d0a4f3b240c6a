/*
 * Shifts a date value by a duration. AdapterUtils parses both the incoming value and the
 * configured duration text into Dates, and the duration's epoch milliseconds serve as the offset.
 * The constructor reads the operation and duration once from the config map, turning each missing
 * entry into an empty string. evaluate0 returns the result untouched when the input parses to
 * null. Otherwise it combines the two millisecond values by operation, adjusts by the default time
 * zone's raw offset, and writes the outcome back as text in AdapterUtils.DATE_TIME_FORMAT.
 */
package com.glide.transform.adapter;

import com.glide.transform.ConverterResult;
import com.glide.transform.adapter.config.AdapterRuleId;
import com.glide.transform.adapter.config.IFlowAdapterRule;
import com.glide.transform.adapter.exceptions.AdapterRuleException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

@AdapterRuleId(id = "0e9f027173733300b61e66476bf6a78b")
public class DateTimeCalculationAdapterRule extends AdapterRule implements IFlowAdapterRule {

    public static final String OPERATION = "operation";
    public static final String DURATION = "duration";
    private static final String GMT_TIMEZONE_NAME = "GMT";

    protected Date fDate;
    private OperationType fOperation;
    private String fDuration;

    public DateTimeCalculationAdapterRule(String id, String name, Map<String, ?> configParameter) {
        super(id, name);
        String operation = configParameter.get(OPERATION) != null ? configParameter.get(OPERATION).toString() : "";
        // A missing operation becomes "", which matches no constant and so resolves to NONE.
        this.fOperation = OperationType.from(operation);
        this.fDuration = configParameter.get(DURATION) != null ? configParameter.get(DURATION).toString() : "";
    }

    @Override
    public AdapterRuleType getRuleType() {
        return AdapterRuleType.DATETIME_CALCULATION;
    }

    @Override
    public Map<String, String> getSerializableFields() {
        return null;
    }

    @Override
    protected ConverterResult evaluate0(ConverterResult result) throws AdapterRuleException {
        logInfo("DateTimeCalculationAdapterRule evaluation started");
        logInfo("InputValue: " + result.getValue());

        Date inputDate = AdapterUtils.validateAndParseForDate(result.getValue(), getRuleType());

        if (inputDate == null || fOperation == null || fDuration == null) {
            return result;
        }

        logInfo("InputDate: " + inputDate.getTime());

        Date durationToApply = AdapterUtils.validateAndParseForDate(fDuration, getRuleType());

        Calendar inputDateCalendarInstance = Calendar.getInstance();
        // getTimeInMillis is epoch time whatever the zone, so setting GMT here does not change the
        // arithmetic below.
        inputDateCalendarInstance.setTimeZone(TimeZone.getTimeZone(GMT_TIMEZONE_NAME));
        inputDateCalendarInstance.setTime(inputDate);

        logInfo("inputDateCalendarInstance: " + inputDateCalendarInstance.getTime());

        Calendar durationToApplyCalendarInstance = Calendar.getInstance();
        durationToApplyCalendarInstance.setTimeZone(TimeZone.getTimeZone(GMT_TIMEZONE_NAME));
        durationToApplyCalendarInstance.setTime(durationToApply);

        logInfo("durationToApplyInstance: " + durationToApplyCalendarInstance.getTime());

        Calendar newCalendarInstance = Calendar.getInstance();

        switch (fOperation) {
            case ADD:
                // ADD yields input plus duration plus the default zone's raw offset, which
                // excludes daylight saving. For example, input 1,000,000 ms, duration 3,600,000 ms
                // and offset 0 give 4,600,000 ms.
                newCalendarInstance.setTimeInMillis(inputDateCalendarInstance.getTimeInMillis() + durationToApplyCalendarInstance.getTimeInMillis() + newCalendarInstance.getTimeZone().getRawOffset());
                break;
            case SUBTRACT:
                // A negative duration is added rather than subtracted, and then the raw offset is
                // taken off. For example, input 10,000,000, duration 3,600,000 and offset
                // 3,600,000 give 6,400,000, then 2,800,000.
                if (durationToApplyCalendarInstance.getTimeInMillis() < 0L) {
                    newCalendarInstance.setTimeInMillis(inputDateCalendarInstance.getTimeInMillis() + durationToApplyCalendarInstance.getTimeInMillis());
                } else {
                    newCalendarInstance.setTimeInMillis(inputDateCalendarInstance.getTimeInMillis() - durationToApplyCalendarInstance.getTimeInMillis());
                }

                newCalendarInstance.setTimeInMillis(newCalendarInstance.getTimeInMillis() - newCalendarInstance.getTimeZone().getRawOffset());
                break;
            // With NONE the calendar keeps the time it was created with, so the formatted output
            // is the moment of evaluation.
            case NONE:
                break;
        }

        logInfo("newCalendarInstance: " + newCalendarInstance.getTime());

        // SimpleDateFormat formats in the JVM default time zone, since none is set on it.
        result.setValue(new SimpleDateFormat(AdapterUtils.DATE_TIME_FORMAT).format(newCalendarInstance.getTime()));

        return result;
    }

    enum OperationType {
        ADD("add"),
        SUBTRACT("subtract"),
        NONE(null);

        String value;

        OperationType(String value) {
            this.value = value;
        }

        public static OperationType from(String operationType) {
            for (OperationType type : values()) {
                if (Objects.equals(type.value, operationType)) {
                    return type;
                }
            }

            return NONE;
        }
    }
}
