package eu.weldanor.photovoltaic;

import eu.weldanor.datamodel.attributes.ModelAttribute;

import java.util.function.BiFunction;

/** Model-attribute keys of the photovoltaic economics. */
public final class PhotovoltaicEconomics {

    /** BiFunction of nominal power [kWp] and yield [kWh/a] giving a PhotovoltaicInvestment. */
    @SuppressWarnings("rawtypes")
    public static final ModelAttribute<BiFunction> GET_PV_INVESTMENT = new ModelAttribute<>("GET_PV_INVESTMENT", BiFunction.class);
    /** "label;value" lines describing the economic assumptions, for CSV headers. */
    public static final ModelAttribute<String> DESCRIPTION = new ModelAttribute<>("PV_ECONOMICS_DESCRIPTION", String.class);
}
