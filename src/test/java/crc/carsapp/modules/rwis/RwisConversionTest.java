/*
 * Builds a station report from JSON shaped like the server's replies and runs it through the
 * display-field rules. Five display fields are used: plain numeric formats, compass direction, an
 * enumeration and value ranges. Raw readings are wrapped in NTCIP value objects, the report is
 * filtered with a value converter, and each field's converted text is compared.
 */
package crc.carsapp.modules.rwis;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import crc.apikit.ApiResponseWrapper;
import crc.carsapp.modules.rwis.collections.RwisDisplayFieldCollection;
import crc.carsapp.modules.rwis.models.RwisDisplayField;
import crc.carsapp.modules.rwis.models.RwisValueConverter;
import crc.carsapp.modules.rwis.models.StationReport;

/** Station readings as the server sends them, turned into display text by the display-field rules. */
@RunWith(RobolectricTestRunner.class)
public class RwisConversionTest {
    /**
     * There is one rule per field kind: numbers formatted with a pattern and units, a compass
     * direction, an enumeration of value to text, and ranges with exclusive maximum and inclusive
     * minimum bounds.
     */
    private static final String FIELDS = "[{\"name\":\"TEMP_AIR_TEMPERATURE\",\"display\":\"Air temperature\",\"format\":\"#.#\",\"units\":\"tempF\",\"unitsDisplay\":\"°F\"},"
            + "{\"name\":\"WIND_SPEED\",\"display\":\"Wind speed\",\"format\":\"#\",\"units\":\"mi/h\",\"unitsDisplay\":\"mph\"},"
            + "{\"name\":\"WIND_DIRECTION\",\"display\":\"Wind direction\",\"format\":\"WIND_DIRECTION\",\"units\":\"compass\",\"unitsDisplay\":\"\"},"
            + "{\"name\":\"SURFACE_STATUS\",\"display\":\"Surface\",\"format\":\"\",\"enumeration\":[{\"value\":\"dry\",\"display\":\"Dry\"},{\"value\":\"iceWarning\",\"display\":\"Ice warning\"}]},"
            + "{\"name\":\"VISIBILITY\",\"display\":\"Visibility\",\"format\":\"RANGES\",\"range\":[{\"displayValue\":\"Poor\",\"maxExclusive\":1000},{\"displayValue\":\"Good\",\"minInclusive\":1000}]}]";

    /**
     * ACCEPT_SINGLE_VALUE_AS_ARRAY lets the one station object parse into a list, which is why
     * station takes get(0); unknown properties are ignored.
     */
    private static <T> List<T> parse(String json, Class<T> type) throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
    }

    /**
     * Wraps a raw string reading as a one-element array holding a valid NTCIP value of the given
     * type.
     */
    private static String ntcip(String type, String raw) {
        return "[{\"valueType\":\"NTCIP\",\"ntcipValue\":{\"valueType\":\"" + type + "\",\"rawValue\":\"" + raw + "\",\"validValue\":true}}]";
    }

    private StationReport station(String data) throws Exception {
        RwisDisplayFieldCollection fields = new RwisDisplayFieldCollection();
        // The field rules are loaded through processJSONResponse with status 200 before the report
        // is filtered against them.
        fields.processJSONResponse(new ApiResponseWrapper<>(200, parse(FIELDS, RwisDisplayField.class)));
        StationReport report = parse("{\"id\":1,\"name\":\"Pass\",\"location\":{\"routeId\":\"I-70\",\"latitude\":39.6,\"longitude\":-105.9},"
                + "\"topFields\":[\"TEMP_AIR_TEMPERATURE\"],\"data\":{" + data + "}}", StationReport.class).get(0);
        report.filterStationData(fields, new RwisValueConverter(), RuntimeEnvironment.getApplication());
        return report;
    }

    private static String shown(StationReport report, String field) {
        // Trimming drops the padding around the converted value before it is compared.
        return report.findFieldWithName(field).getConvertedDisplayValue().trim();
    }

    @Test
    public void ntcipReadingsAreConvertedToDisplayUnits() throws Exception {
        StationReport report = station("\"TEMP_AIR_TEMPERATURE\":" + ntcip("ESS_TEMPERATURE", "-50")
                + ",\"WIND_SPEED\":" + ntcip("ESS_WIND_SPEED", "100") + ",\"WIND_DIRECTION\":" + ntcip("ESS_DEGREES_OFF_NORTH", "90"));
        // tenths of °C: -5.0 °C = 23 °F; tenths of m/s: 10 m/s = 22 mph; 90° off north = east
        assertEquals("23 °F", shown(report, "TEMP_AIR_TEMPERATURE"));
        // The station temperature is the top field's converted text.
        assertEquals("23 °F", report.stationTemperature().trim());
        // 23 °F is below 32 °F, so the station counts as below freezing.
        assertEquals(true, report.isStationBelowFreezing());
        // 10 m/s × 2.237 = 22.37 mph, and the "#" format shows 22.
        assertEquals("22 mph", shown(report, "WIND_SPEED"));
        assertEquals("E", shown(report, "WIND_DIRECTION"));
    }

    @Test
    public void enumerationAndRangeFieldsShowTheirDisplayText() throws Exception {
        // The enum value "iceWarning" is shown as "Ice warning", the display text paired with it
        // in the field's enumeration.
        StationReport report = station("\"SURFACE_STATUS\":[{\"enum\":\"iceWarning\"}],\"VISIBILITY\":" + ntcip("ESS_VISIBILITY", "1000"));
        assertEquals("Ice warning", shown(report, "SURFACE_STATUS"));
        // 1000 is outside [.., 1000) and inside [1000, ..)
        assertEquals("Good", shown(report, "VISIBILITY"));
    }
}
