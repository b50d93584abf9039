package eu.weldanor.library;

import eu.weldanor.library.jaxb.usage.FunctionCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Usage zones of ALKIS building function codes from a usage library; thread-safe reads. */
public class BuildingUsagesAlkisAccessor {

    protected final Map<Integer, FunctionCode> codes = new HashMap<>();

    public BuildingUsagesAlkisAccessor(BuildingUsages library) {
        put(library.getLibrary().getFunctionCode());
    }

    protected void put(List<FunctionCode> functionCodes) {
        functionCodes.forEach(code -> codes.put(code.getId(), code));
    }

    /**
     * Returns the entry of the code, else of its group code (1234 -> 1000).
     *
     * @param functionCode e.g. "1010" or "31001_1010"
     * @throws IllegalArgumentException if neither is known
     */
    public FunctionCode usageZones(String functionCode) {
        int code = Integer.parseInt(functionCode.substring(functionCode.lastIndexOf('_') + 1));
        FunctionCode zones = codes.getOrDefault(code, codes.get(code / 1000 * 1000));
        if (zones == null) {
            throw new IllegalArgumentException("Unknown building function " + functionCode);
        }
        return zones;
    }
}
