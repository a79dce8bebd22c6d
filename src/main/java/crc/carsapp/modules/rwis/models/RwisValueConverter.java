/*
 * Turns raw station sensor readings into display text and picks a map marker icon for a station.
 * convertValueForEssNtcipField takes the first value of a field, finds the display definition
 * whose name matches the field, and sends the value to one private converter chosen by that
 * definition's data type: NTCIP unit conversion, enumeration lookup, numeric range lookup or date
 * formatting. The class keeps no state between calls apart from the log tag, and each NTCIP
 * conversion uses a new Ntcip1204Conversion. iconResourceIdForStation works apart from the text
 * path, reading only flags from the StationReport.
 */
package crc.carsapp.modules.rwis.models;

import android.content.Context;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.modules.rwis.Ntcip1204Conversion;
import crc.carsapp.modules.rwis.collections.RwisDisplayFieldCollection;
import crc.carsapp.util.EventReportHTMLHelper;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RwisValueConverter
{
	private static String LOG_TAG = "RwisValueConverter";

	@NotNull public String convertValueForEssNtcipField(@NotNull EssField dataField,
        @NotNull RwisDisplayFieldCollection rwisDisplayFieldCollection, @NotNull Context context)
    {
        String value;
        String units = "";
        EssValue rawValue = null;

        // Only the first entry is used; an empty or null list leads to the "ERROR" result below.
        if (dataField.getFieldValues() != null && dataField.getFieldValues().size() > 0)
            rawValue = dataField.getFieldValues().get(0);

        if (rawValue != null)
        {
            RwisDisplayField matchingDisplayField = rwisDisplayFieldCollection.
                findRwisFieldDisplayWithName(dataField.getName());

            if (matchingDisplayField != null)
            {
                switch (matchingDisplayField.getDataType())
                {
                    case NTCIP_VALUE:
                    case WIND_DIRECTION:
                    {
                        value = convertEssNtcipValue(rawValue, matchingDisplayField);
						// Units are appended only here and in the default case; enumeration, range
						// and date results get none.
						units = matchingDisplayField.getUnitsDisplay();
                        break;
                    }
                    case ENUMERATION:
                    {
                        value = convertEssValueWithEnumeration(rawValue, matchingDisplayField);
                        break;
                    }
                    case RANGE:
                    {
                        value = convertEssValueWithRange(rawValue, matchingDisplayField);
                        break;
                    }
                    case DATE:
                    {
                        value = convertEssValueWithDate(rawValue, context);
                        break;
                    }
                    default:
                    {
                    	value = rawValue.getRawValue();
                    	units = matchingDisplayField.getUnits();
                        break;
                    }
                }
            }
            else
            {
            	CrcLogger.LOG_ERROR(LOG_TAG, "Unable to find display field for " +
                        dataField.getName());

                value = "ERROR";
            }
        }
        else
        {
        	CrcLogger.LOG_ERROR(LOG_TAG, "No raw value for data field " + dataField.getName());

            value = "ERROR";
        }

        // The separator is always added, so results without units end in a space, e.g. "ERROR " or
        // "Dry ", while "32" with units "F" gives "32 F".
        return value + " " + (units == null ? "" : units);
    }

    @NotNull private String convertEssNtcipValue(@NotNull EssValue rawData,
        @NotNull RwisDisplayField matchingDisplayField)
    {
        // Null inputs are replaced by empty strings so the converter and the log line never
        // receive null text.
        String rawValue = rawData.getRawValue() != null ? rawData.getRawValue() : "";
        String ntcipValueType = rawData.getNtcipValueType() != null ?
                rawData.getNtcipValueType() : "";
        String units = matchingDisplayField.getUnits() != null ?
                matchingDisplayField.getUnits() : "";

        Ntcip1204Conversion ntcipConversion = new Ntcip1204Conversion();
        String convertedValue = ntcipConversion.convert(rawValue, ntcipValueType, units,
                matchingDisplayField.getFormat());

        CrcLogger.LOG_INFO(LOG_TAG, "Raw Value(" + rawValue + "), valueType(" + ntcipValueType +
            ") units(" + units + ") format(" + matchingDisplayField.getFormat() + ") = " +
            convertedValue);

        return convertedValue;
    }

    @NotNull private String convertEssValueWithRange(@NotNull EssValue rawData,
        @NotNull RwisDisplayField matchingDisplayField)
    {
        @NotNull ArrayList<RwisFieldRange> ranges = matchingDisplayField.getRange() != null ?
            matchingDisplayField.getRange() : new ArrayList<>(0);

        String rangeDisplayValue = null;

        if (rawData.getRawValue() != null)
        {
            // The raw value must be an integer string; anything else makes Integer.valueOf throw
            // NumberFormatException.
            Integer rawValue = Integer.valueOf(rawData.getRawValue());
			// The loop stops at the first range that matches, so when ranges overlap, list order
			// decides which label is shown.
			for (int i = 0; i < ranges.size() && rangeDisplayValue == null; ++i)
			{
                RwisFieldRange range = ranges.get(i);
				boolean isRangeMatch = true;

				// Each bound is checked only when set, and any failed bound rejects the range. For
				// example, with min-inclusive 0 and max-exclusive 10, a value of 5 matches, 10
				// fails the max-exclusive test and -1 fails the min-inclusive test.
				if (range.getMinInclusive() != null && rawValue < range.getMinInclusive())
				{
					isRangeMatch = false;
				}
				else if (range.getMinExclusive() != null && rawValue <= range.getMinExclusive())
				{
					isRangeMatch = false;
				}
				else if (range.getMaxInclusive() != null && rawValue > range.getMaxInclusive())
                {
	                isRangeMatch = false;
                }
                else if (range.getMaxExclusive() != null && rawValue >= range.getMaxExclusive())
                {
					isRangeMatch = false;
                }

                if (isRangeMatch) {
                	rangeDisplayValue = range.getDisplayValue();
                }
			}
        }

        // An empty string means no range matched, or the raw value or the range list was missing.
        return rangeDisplayValue != null ? rangeDisplayValue : "";
    }

    @NotNull private String convertEssValueWithDate(@NotNull EssValue rawData,
        @NotNull Context context)
    {
        String originTimezoneAsString = context.getString(R.string.events_origintimezone);
        String dateValueAsString = "";

        if (rawData.getRawValue() != null)
        {
            // The raw value is parsed as a whole number and formatted in the origin time zone
            // taken from string resources; a non-numeric value throws NumberFormatException.
            long dateValue = Long.parseLong(rawData.getRawValue());

            dateValueAsString = EventReportHTMLHelper.getStringForDate(dateValue,
				originTimezoneAsString);
        }

        return dateValueAsString;
    }

    @NotNull private String convertEssValueWithEnumeration(@NotNull EssValue rawData,
        @NotNull RwisDisplayField matchingDisplayField)
    {
        String enumerationString = null;

        if (matchingDisplayField.getEnumerations() != null)
        {
			for (int i = 0; i < matchingDisplayField.getEnumerations().size() &&
                    enumerationString == null; ++i)
            {
                RwisEnumeration currEnum = matchingDisplayField.getEnumerations().get(i);
            	// The match is an exact, case-sensitive string comparison, and the first equal
            	// enumeration wins.
            	if (currEnum.getValue().equals(rawData.getRawValue()))
				{
                    enumerationString = currEnum.getDisplay();
				}
            }
        }

        return enumerationString != null ? enumerationString : "";
    }

	public int iconResourceIdForStation(@NotNull StationReport stationReport)
	{
        int iconResourceId;
		// The alert flag picks the alert variant of each icon, except when the station has no
		// data.
		boolean stationWarning = stationReport.stationHasAlerts();

		// Valid temperature data takes priority: freeze or warm icons are chosen by
		// isStationBelowFreezing, each in an alert and a plain variant. Without it, a station that
		// still has some data gets a no-temperature icon, with or without alerts. Otherwise it
		// gets the no-data icon, whatever its alerts.
		if (stationReport.stationHasValidTemperatureData())
		{
			boolean showFreeze = stationReport.isStationBelowFreezing();

			if (showFreeze)
			{
				if (stationWarning)
				{
					iconResourceId = R.drawable.rwis_station_alert_freeze;
				}
				else
				{
					iconResourceId = R.drawable.rwis_station_freeze;
				}
			}
			else
			{
				if (stationWarning)
				{
					iconResourceId = R.drawable.rwis_station_alert_warm;
				}
				else
				{
					iconResourceId = R.drawable.rwis_station_warm;
				}
			}
		}
		else
		{
			if (stationReport.stationHasData())
			{
				if (stationWarning)
				{
					iconResourceId = R.drawable.rwis_station_no_temperature_has_alerts;
				}
				else
				{
					iconResourceId = R.drawable.rwis_station_no_temperature;
				}
			}
			else
			{
				iconResourceId = R.drawable.rwis_station_no_data;
			}
		}

		return iconResourceId;
	}
}
