/*
 * Converts one raw NTCIP 1204 ESS reading, given as a string, into display text in another unit.
 * convert either turns a degrees-off-north reading into a compass point, or looks up the source
 * unit in EssNtcipValueTypes and the target unit in RwisConversionUnitTypes. On that path it
 * scales the source Amount by the reading, converts it with JScience and multiplies by the target
 * entry's numeric factor. When either unit is unknown or has no Amount, it logs an error and
 * returns the input unchanged.
 */
package crc.carsapp.modules.rwis;

import crc.apikit.CrcLogger;

import java.text.DecimalFormat;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jscience.physics.amount.Amount;

public class Ntcip1204Conversion
{
    private static final String LOG_TAG = "Ntcip1204Conversion";

    /**
     * targetPrecision is a DecimalFormat pattern such as "0.0"; when it is null the JScience
     * Amount's own toString is returned instead. Example: ESS_TEMPERATURE "215" to "tempF" with
     * "0.0" is 215 tenths of a degree Celsius, i.e. 21.5 C, which formats as "70.7".
     */
    @NotNull
    public String convert(final @NotNull String value,
                          final @NotNull String unitType,
                          final @NotNull String targetUnits,
                          final @Nullable String targetPrecision)
    {
        /*
         * Handle special case for ESS degrees off north for compass heading
         */
        String newVal;
        if(unitType.equals("ESS_DEGREES_OFF_NORTH") && targetUnits.equals("compass"))
        {
            // The compass path parses the reading as a whole number, so a reading such as "90.5"
            // throws NumberFormatException here instead of being converted.
            final long longVal = Long.valueOf(value);
            newVal = degreesOffNorthToCompassBearing(longVal);
        }
        /*
         * Else, perform unit conversions
         */
        else
        {
            final EssNtcipValueTypes essUnit = EssNtcipValueTypes.byUnitType(unitType);
            final RwisConversionUnitTypes rwisUnit = RwisConversionUnitTypes.byUnitType(targetUnits);

            // An entry whose Amount is null, such as ESS_CONCENTRATION_LARGE, and a string that
            // matches no entry both leave null here and send the reading to the raw-value fallback
            // below.
            Amount targetUnitAmount = essUnit != null ? essUnit.getAmount() : null;
            Amount convertToUnitAmount = rwisUnit != null ? rwisUnit.getAmount() : null;

            if(targetUnitAmount != null && convertToUnitAmount != null)
            {
                // A non-numeric reading throws NumberFormatException; otherwise the source Amount
                // becomes the reading times one raw step, e.g. 0.36 mm/h per step for
                // ESS_PRECIP_RATE.
                final double doubleVal = Double.valueOf(value);
                targetUnitAmount = targetUnitAmount.times(doubleVal);

                // From the raw unit, convert to the desired unit
                targetUnitAmount = Amount.valueOf(targetUnitAmount.doubleValue(targetUnitAmount.getUnit()),
                        targetUnitAmount.getUnit()).to(convertToUnitAmount.getUnit());

                // Multiply by the ratio times
                double ratio = convertToUnitAmount.doubleValue(convertToUnitAmount.getUnit());
                // The factor is applied after conversion, so for "in/h" a speed in miles per hour
                // is multiplied by 63360. A precip rate of 100 steps is 36 mm/h, giving about
                // 1.417; the other targets have a factor of 1.
                targetUnitAmount = targetUnitAmount.times(ratio);

                // Convert to double value
                double x = targetUnitAmount.doubleValue(targetUnitAmount.getUnit());
                if(targetPrecision != null)
                {
                    // Format with desired precision
                    DecimalFormat df = new DecimalFormat(targetPrecision);
                    newVal = df.format(x);
                }
                else
                {
                    newVal = targetUnitAmount.toString();
                }
            }
            else
            {
                CrcLogger.LOG_ERROR(LOG_TAG, "No conversion for either fromUnit (" + unitType +
                ") or toUnit (" + targetUnits + ") Using raw value");
                // Returning the input untouched keeps the caller's display filled; only the log
                // records that no conversion happened.
                newVal = value;
            }
        }

        return newVal;
    }

    /**
     * Maps a heading to one of eight 45-degree sectors using the remainder modulo 360, so 405
     * becomes 45 and reads "NE". Exactly 22.5 gives "NE" and exactly 337.5 gives "NW", while a
     * negative remainder is below 22.5 and reads "N".
     */
    private String degreesOffNorthToCompassBearing(final double val)
    {
        String bearing;
        double v = val % 360;

        if (v < 22.5 || v > 337.5)
        {
            bearing = "N";
        }
        else if (v < 67.5)
        {
            bearing = "NE";
        }
        else if (v < 112.5)
        {
            bearing = "E";
        }
        else if (v < 157.5)
        {
            bearing = "SE";
        }
        else if (v < 202.5)
        {
            bearing = "S";
        }
        else if (v < 247.5)
        {
            bearing = "SW";
        }
        else if (v < 292.5)
        {
            bearing = "W";
        }
        else
        {
            bearing = "NW";
        }

        return bearing;
    }

    /**
     * Target units keyed by the strings callers pass as targetUnits; each Amount holds the unit to
     * convert into and, as its number, the factor applied after conversion.
     */
    private enum RwisConversionUnitTypes
    {
        TEMPF("tempF", Amount.valueOf(1, NonSI.FAHRENHEIT)),
        SIEMENS("siemens", Amount.valueOf(1, SI.SIEMENS)),
        INCHES("in", Amount.valueOf(1, NonSI.INCH)),
        PERCENT("percent", Amount.valueOf(1, NonSI.PERCENT)),
        INCHES_PER_HOUR("in/h", Amount.valueOf(63360, NonSI.MILES_PER_HOUR)),
        MILE("mi", Amount.valueOf(1, NonSI.MILE)),
        MINUTE("min", Amount.valueOf(1, NonSI.MINUTE)),
        INCHES_OF_MERCURY("inHg", Amount.valueOf(1, NonSI.INCH_OF_MERCURY)),
        MPH("mi/h", Amount.valueOf(1, NonSI.MILES_PER_HOUR));

        private RwisConversionUnitTypes(String unitType, Amount amount)
        {
            m_amount = amount;
            m_unitType = unitType;
        }

        public Amount getAmount()
        {
            return m_amount;
        }

        /**
         * Returns the first entry whose key equals the argument, or null when none matches,
         * including for a null argument.
         */
        public static RwisConversionUnitTypes byUnitType(final String unitType)
        {
            for (RwisConversionUnitTypes unit : values())
            {
                if (unit.m_unitType.equals(unitType))
                {
                    return unit;
                }
            }

            return null;
        }

        private Amount m_amount;
        private String m_unitType;
    }

    /**
     * Source units keyed by ESS value type name; each Amount is the size of one raw step, so
     * scaling it by the reading gives the measured quantity.
     */
    private enum EssNtcipValueTypes
    {
        ESS_ATMOSPHERIC_PRESSURE("ESS_ATMOSPHERIC_PRESSURE", Amount.valueOf(1, SI.DEKA(SI.PASCAL))),
        ESS_CONCENTRATION_LARGE("ESS_CONCENTRATION_LARGE", null),
        ESS_CONCENTRATION_PARTICULATE_MATTER("ESS_CONCENTRATION_PARTICULATE_MATTER", Amount.valueOf(1, SI.MICRO(SI.GRAM)).divide(Amount.valueOf(1, SI.CUBIC_METRE))),
        ESS_CONCENTRATION_SMALL("ESS_CONCENTRATION_SMALL", null),
        ESS_CONDUCTIVITY("ESS_CONDUCTIVITY", Amount.valueOf(1, SI.SIEMENS)),
        ESS_DEGREES_OFF_NORTH("ESS_DEGREES_OFF_NORTH", Amount.valueOf(1, NonSI.DEGREE_ANGLE)),
        ESS_ICE_THICKNESS("ESS_ICE_THICKNESS", Amount.valueOf(1, SI.MILLIMETER)),
        ESS_LATITUDE("ESS_LATITUDE", Amount.valueOf(1, SI.MICRO(NonSI.DEGREE_ANGLE))),
        ESS_LONGITUDE("ESS_LONGITUDE", Amount.valueOf(1, SI.MICRO(NonSI.DEGREE_ANGLE))),
        ESS_MINUTES("ESS_MINUTES", Amount.valueOf(1, NonSI.MINUTE)),
        ESS_ODOMETER("ESS_ODOMETER", Amount.valueOf(1, SI.METER)),
        ESS_PERCENT("ESS_PERCENT", Amount.valueOf(1, NonSI.PERCENT)),
        ESS_PRECIP_RATE("ESS_PRECIP_RATE", Amount.valueOf(0.36, SI.MILLIMETER).divide(Amount.valueOf(1, NonSI.HOUR))),
        ESS_PRECIP_TOTAL("ESS_PRECIP_TOTAL", Amount.valueOf(1, SI.DECI(SI.MILLIMETER))),
        ESS_REFERENCE_HEIGHT("ESS_REFERENCE_HEIGHT", Amount.valueOf(1, SI.METER)),
        ESS_RELATIVE_HEIGHT("ESS_RELATIVE_HEIGHT", Amount.valueOf(1, SI.METER)),
        ESS_SENSOR_DEPTH("ESS_SENSOR_DEPTH", Amount.valueOf(1, SI.CENTIMETER)),
        ESS_SNOW_DEPTH("ESS_SNOW_DEPTH", Amount.valueOf(1, SI.CENTIMETER)),
        ESS_SOLAR_RADIATION("ESS_SOLAR_RADIATION", Amount.valueOf(1, SI.JOULE).divide(Amount.valueOf(1, SI.SQUARE_METRE))),
        ESS_SURFACE_WATER_DEPTH("ESS_SURFACE_WATER_DEPTH", Amount.valueOf(1, SI.MILLIMETER)),
        ESS_TEMPERATURE("ESS_TEMPERATURE", Amount.valueOf(1, SI.DECI(SI.CELSIUS))),
        ESS_TREATMENT_AMOUNT("ESS_TREATMENT_AMOUNT", Amount.valueOf(1, SI.KILOGRAM).divide(Amount.valueOf(1, SI.KILOMETER))),
        ESS_TREATMENT_WIDTH("ESS_TREATMENT_WIDTH", Amount.valueOf(1, SI.METER)),
        ESS_VEHICLE_SPEED("ESS_VEHICLE_SPEED", Amount.valueOf(1, NonSI.KILOMETERS_PER_HOUR)),
        ESS_VISIBILITY("ESS_VISIBILITY", Amount.valueOf(1, SI.DECI(SI.METER))),
        ESS_WATER_DEPTH("ESS_WATER_DEPTH", Amount.valueOf(1, SI.CENTIMETER)),
        ESS_WIND_SPEED("ESS_WIND_SPEED", Amount.valueOf(1, SI.DECI(SI.METERS_PER_SECOND)));

        private EssNtcipValueTypes(String unitType, Amount amount)
        {
            m_amount = amount;
            m_unitType = unitType;
        }

        public Amount getAmount()
        {
            return m_amount;
        }

        public static EssNtcipValueTypes byUnitType(final String unitType)
        {
            for (EssNtcipValueTypes unit : values())
            {
                if (unit.m_unitType.equals(unitType))
                {
                    return unit;
                }
            }

            return null;
        }

        private Amount m_amount;
        private String m_unitType;
    }
}
