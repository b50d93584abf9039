package eu.weldanor.photovoltaics;

/** Economics of one photovoltaic system, as made by the function of PhotovoltaicEconomics.GET_PV_INVESTMENT. */
public interface PhotovoltaicInvestment {

    /**
     * Returns total investment [€], maintenance costs [€/a], LCOE [c€/kWh], net present value [€], internal
     *     rate of return [%], payback period [a], discounted payback period [a] and feasibility [0/1], joined by sep
     */
    String getCSVDescription(String sep);

    boolean isFeasible();
}
