package eu.weldanor.assessment;

import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * XmlScenario for EnergySystems, it indicates which system uses which percentage (as double between 0 and 1) for which
 * end use.
 */
public class SystemXmlScenario extends GeneralXmlScenario {

    private HashMap<SystemXmlKey, Double> percentagesMap = new HashMap<>();

    public SystemXmlScenario() {
        super();
    }

    /**
     * Useful when an energy system library is edited to track its changes.
     * 
     * @param library
     */
    public SystemXmlScenario(EnergySystemAndFuels library) {
        this();
        library.getLibrary().getEnergySystem().forEach(sys -> {
            for (EndUseType endUseType : EndUseType.values()) {
                // Pairs that the system provides start at 0.0. Other pairs are still stored, as
                // null, so every system has a key for every end use.
                Double d = (sys.getProvidedEndUses().contains(endUseType)) ? Double.valueOf(0d) : null;
                percentagesMap.put(new SystemXmlKey(sys.getId(), endUseType), d);
            }
        });
    }

    /**
     * Parses this scenario. Get the result in a comprehensible format.
     * 
     * @param endUseType
     * @return the result for each given end use. The key is the id of the system (see #{@link EnergySystem}), and the
     *         value its percentage.
     */
    public Map<Integer, Double> result(EndUseType endUseType) throws InvalidParameterException {
        Map<Integer, Double> result = new HashMap<>();

        // Null entries come out as 0.0, so every system is listed even for end uses it does not
        // provide: such a pair gives id -> 0.0.
        percentagesMap.entrySet().stream().filter(e -> e.getKey().getEndUseType() == endUseType).forEach(e -> {
            result.put(e.getKey().getId(), (e.getValue() == null) ? 0d : e.getValue());
        });
        return result;
    }

    // XML

    public HashMap<SystemXmlKey, Double> getPercentagesMap() {
        // setPercentagesMap accepts null; this getter then substitutes a new empty map.
        if (percentagesMap == null) {
            percentagesMap = new HashMap<>();
        }
        return percentagesMap;
    }

    public void setPercentagesMap(HashMap<SystemXmlKey, Double> percentagesMap) {
        this.percentagesMap = percentagesMap;
    }
}
