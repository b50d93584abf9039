/*
 * Assigns each building of a model a refurbishment variant drawn from the selected strategy's
 * probability tables, then recomputes its building physics. generateSubcategories groups the
 * buildings by the probability table that applies to them and sets aside those already on a
 * variant the strategy does not renovate. stream turns each table into a variant-to-share map,
 * lets ProbabilisticCategoryAssessment spread the group's buildings over it, and runs
 * PhysicsStrategyProcessor on every building not set aside. The strategies list and selected index
 * are shared with the strategy editor GUI, and display and the CSV getters read the variants and
 * U-values the run leaves on the buildings.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.assessment.PhysicsXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingUsages;
import eu.weldanor.library.editor.utils.Utils;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsVariant;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsVariantId;
import eu.weldanor.library.jaxb.usage.ZoneUsageType;
import eu.weldanor.probabilisticdata.ProbabilisticBuilding;
import eu.weldanor.probabilisticdata.ProbabilisticCategoryAssessment;
import eu.weldanor.strategy.ControllerStrategyInterface;
import eu.weldanor.strategy.CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary;
import eu.weldanor.strategy.CustomOrStandardLibrary.CustomOrStandardUsageLibrary;
import eu.weldanor.strategy.PhysicsStrategyProcessor;
import eu.weldanor.strategy.StrategyObjectXml;
import eu.weldanor.utils.CSVExport.CSVData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.layout.Pane;

public class RefurbishmentScenarioMaker
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Edited in place by the strategy GUI; getStrategies seeds it with a default entry when it is
     * empty, so reads should go through that getter rather than the field.
     */
    private List<StrategyObjectXml> strategies = new ArrayList<>();

    /**
     * Index into the strategies list; stream calls get with it, so it must stay below the list
     * size or the run throws IndexOutOfBoundsException.
     */
    private int selectedStrategy = 0;

    private GraphicCategories variantGraph;
    private GraphicHistogram uvHistogram;
    private Maps<WeldaNorBuilding> uvMap;

    /**
     * Models pass through unchanged as stream elements; variant assignment and physics processing
     * happen as side effects in peek, so they run only when the returned stream is consumed.
     */
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // Resolved once when the stream is built, so every model in it is handled with the same
        // strategy.
        StrategyObjectXml strategy = getStrategies().get(getSelectedStrategy());
        
        return inputs.peek(model -> {
            
            this.setProgress(0);
            // Physics library stored on the model by the earlier PhysicsPreprocessor step; the
            // processor computes physics from it, while variant ids and building types below come
            // from the fixed reference library.
            BuildingPhysics physicsLib = model.getAttribute(PhysicsPreprocessor.BUILDING_PHYSICS_LIBRARY);
            PhysicsStrategyProcessor phyProc = new PhysicsStrategyProcessor(physicsLib);
            // Output parameter filled by generateSubcategories with buildings whose current
            // variant the strategy does not renovate; they get no new variant and are skipped by
            // the processing loop at the end.
            List<WeldaNorBuilding> buildingsNotToRenovate = new ArrayList<>();
            // Keys are double arrays, so HashMap hashes and compares them by identity; there is
            // one entry per probability table object, each listing the buildings drawn under it.
            Map<double[], List<WeldaNorBuilding>> subCategories = this.generateSubcategories(model, strategy, buildingsNotToRenovate);
            for (Entry<double[] , List<WeldaNorBuilding> > entry : subCategories.entrySet()) {
                ArrayList<ProbabilisticBuilding> buildings = new ArrayList<ProbabilisticBuilding>();
                for (WeldaNorBuilding building : entry.getValue()) {
                    String id = building.getGmlId();
                    // The strategy's weight factor and priority index are evaluated per building
                    // and handed with its GML id to the probabilistic assessment.
                    Double weightFactor = strategy.getWeightFactor().from(building);
                    Double priorityIndex = strategy.getPriorityIndex().from(building);
                    ProbabilisticBuilding probBuilidng = new ProbabilisticBuilding(id, weightFactor, priorityIndex);
                    buildings.add(probBuilidng);
                }
                // Empty groups, which NO_DETAIL and TYPOLOGY can produce, are skipped without
                // touching any building.
                if(!buildings.isEmpty()) {
                double sum = 0;
                int i = 0;
                LinkedHashMap<String, Double> fractions = new LinkedHashMap<String, Double>();
                // The table is read in parallel with the reference library's variant ids, so its
                // length must be at least their count. Shares of 0.0005 or less (100 × share ≤
                // 0.05) are left out of the map but still added to the sum.
                for (BuildingPhysicsVariantId id : this.getPhysicsReference().getLibrary().getVariantIds()) {
                    if (100 * entry.getKey()[i] > 0.05)
                        fractions.put(id.getId(), new Double(entry.getKey()[i]));
                    sum += entry.getKey()[i];
                    i++;
                }

                // The unassigned remainder keeps the original state: shares 0.3 and 0.2 give sum
                // 0.5, so ORIGINAL gets 0.5. A sum of 0.999 or more adds no ORIGINAL entry.
                if (100 * sum < 99.9)
                    fractions.put(PhysicsPreprocessor.ORIGINAL, 1 - sum);

                // With a single category there is nothing to draw, so every building in the group
                // gets it directly; the all-zero Status quo table lands here with only ORIGINAL at
                // share 1. This path skips the building-type check done below.
                if(fractions.size() == 1) {
                    String variant = new ArrayList<String>(fractions.keySet()).get(0);
                    for (WeldaNorBuilding building : entry.getValue()) {
                        building.getPhysicsProperties().setVariant(variant);
                    }
                    continue;
                }
                
                // Result maps each category name to its buildings; each building is looked up
                // again by GML id to reach the model object.
                HashMap<String, ArrayList<ProbabilisticBuilding>> map = ProbabilisticCategoryAssessment.statCatAssessment(fractions, buildings);
                for (Entry<String, ArrayList<ProbabilisticBuilding>> category : map.entrySet()) {
                    for (ProbabilisticBuilding probBuilding : category.getValue()) {
                        WeldaNorBuilding building = model.getWeldaNorBuildingById(probBuilding.getBuildingGMLID());
                        // Reset first, so a building whose drawn variant does not exist for its
                        // type and construction year ends up ORIGINAL rather than keeping its
                        // earlier value.
                        building.getPhysicsProperties().setVariant(PhysicsPreprocessor.ORIGINAL);

                        if (!category.getKey().equals(PhysicsPreprocessor.ORIGINAL)) {
                            // Searches the variants of the year ranges matching the building's
                            // type and construction year for one with the drawn id; a null bound
                            // leaves that side of the range open. The drawn variant is set only if
                            // such a variant is found.
                            Optional<BuildingPhysicsVariant> variantCat = this.getPhysicsReference().getLibrary().getBuildingTypes().stream()
                                    .filter(bt -> bt.getId().equals(building.getBuildingType()))
                                    .flatMap(bt -> bt.getBuildingYearRange().stream())
                                    .filter(byr -> byr.getFromInclusive() == null
                                            || byr.getFromInclusive().getYear() <= building.getYearOfConstruction())
                                    .filter(byr -> byr.getToInclusive() == null
                                            || byr.getToInclusive().getYear() >= building.getYearOfConstruction())
                                    .flatMap(byr -> byr.getBuildingPhysicsVariant().stream())
                                    .filter(var -> var.getId().equals(category.getKey())).findFirst();

                            variantCat.ifPresent(v -> building.getPhysicsProperties().setVariant(category.getKey()));
                        }
                    }
                }
                }
            }
            // Iterates over a copy of the model's buildings; a building whose processing throws is
            // excluded with its exception instead of stopping the others.
            List<WeldaNorBuilding> buildings = new ArrayList<WeldaNorBuilding>(model.getWeldaNorBuildings());
            for (WeldaNorBuilding b : buildings) {
                if (!buildingsNotToRenovate.contains(b)) {
                    try {
                        phyProc.process(b);
                    } catch (Exception ex) {
                        model.excludeBuildingFromProcessing(b, ex);
                    }
                }
            }
            this.setProgress(1);
        });
    }

    /**
     * Groups the renovatable buildings by the probability table the strategy's detail mode assigns
     * to them, filling buildingsNotToRenovate on the way; with a time horizon, each yearly table
     * is converted to absolute shares before returning.
     */
    private Map<double[], List<WeldaNorBuilding>> generateSubcategories(WeldaNorModel model, StrategyObjectXml strategy, List<WeldaNorBuilding> buildingsNotToRenovate) {
        Map<double[], List<WeldaNorBuilding>> result = new HashMap<double[], List<WeldaNorBuilding>>();

        List<WeldaNorBuilding> buildingsToAssign = new ArrayList<WeldaNorBuilding>(model.getWeldaNorBuildings());
        
        for (WeldaNorBuilding b : buildingsToAssign) {
            // A building already on a variant other than ORIGINAL is set aside unless the strategy
            // lists that variant as renovatable; ORIGINAL buildings are never set aside here.
            if(!b.getPhysicsProperties().getVariant().equals(PhysicsPreprocessor.ORIGINAL) && !strategy.getVariantsRenovation().contains(b.getPhysicsProperties().getVariant())) {
                buildingsNotToRenovate.add(b);
            }
        }
        buildingsToAssign.removeAll(buildingsNotToRenovate);
        
        switch (strategy.getDetailMode()) {
            case NO_DETAIL: {
                // Every remaining building shares the global table, even when that list is empty.
                result.put(strategy.getGlobalStrategy(), buildingsToAssign);
                break;
            }
            case TYPOLOGY: {
                // Typology keys are split so that those with a year bound are matched before
                // type-only keys; since matched buildings are removed, a building fitting both
                // lands under its year-bounded table.
                List<Entry<PhysicsXmlKey, double[]>> yearKeys = new ArrayList<Map.Entry<PhysicsXmlKey,double[]>>();
                List<Entry<PhysicsXmlKey, double[]>> btKeys = new ArrayList<Map.Entry<PhysicsXmlKey,double[]>>();
                for(Entry<PhysicsXmlKey, double[]> e : strategy.getProbabilitiesTypologyMap().entrySet()) {
                    if(e.getKey().getFromInclusive() == null && e.getKey().getToInclusive() == null) {
                        btKeys.add(e);
                    } else {
                        yearKeys.add(e);
                    }
                }

                for(Entry<PhysicsXmlKey, double[]> e : yearKeys) {
                    List<WeldaNorBuilding> corresponding = buildingsToAssign.stream()
                            .filter(b -> b.getBuildingType().equals(e.getKey().getBtID()))
                            .filter(b -> e.getKey().getFromInclusive() == null || e.getKey().getFromInclusive() <= b.getYearOfConstruction())
                            .filter(b -> e.getKey().getToInclusive() == null || e.getKey().getToInclusive() >= b.getYearOfConstruction())
                            .collect(Collectors.toList());
                    result.put(e.getValue(), corresponding);
                    // Removing matched buildings keeps each building in at most one group; with
                    // overlapping ranges the first key in map iteration order wins.
                    buildingsToAssign.removeAll(corresponding);
                }
                for(Entry<PhysicsXmlKey, double[]> e : btKeys) {
                    List<WeldaNorBuilding> corresponding = buildingsToAssign.stream()
                            .filter(b -> b.getBuildingType().equals(e.getKey().getBtID()))
                            .collect(Collectors.toList());
                    result.put(e.getValue(), corresponding);
                    buildingsToAssign.removeAll(corresponding);
                }
                
                // Buildings matched by no typology key fall back to the global table.
                if(!buildingsToAssign.isEmpty())
                    result.put(strategy.getGlobalStrategy(), buildingsToAssign);
                
                break;
            }
            case USAGE: {
                // Usage ids of the fixed reference usage library; a usage must be both known there
                // and present in the strategy's usage map to get its own table.
                List<String> knownUsages = Utils
                        .listString(getUsageReference().getLibrary().getLibrary().getZoneUsageType(), ZoneUsageType::getId);

                for (WeldaNorBuilding building : buildingsToAssign) {
                    List<UsageZone> usages = building.getUsageZoneList().getUsageZone();
                    // Buildings with zero or several usage zones have no single usage, so they go
                    // under the global table.
                    if (usages.size() != 1) {
                        if(!result.keySet().contains(strategy.getGlobalStrategy()))
                            result.put(strategy.getGlobalStrategy(), new ArrayList<>());
                        result.get(strategy.getGlobalStrategy()).add(building);
                    } else {
                        String usage = usages.get(0).getUsageType();
                        if (knownUsages.contains(usage) && strategy.getProbabilitiesUsagesMap().keySet().contains(usage)) {
                            double[] probabilities = strategy.getProbabilitiesUsagesMap().get(usage);
                            // The array taken from the strategy's map is the same object on each
                            // lookup, so the identity-based check finds the group created for
                            // earlier buildings with that usage.
                            if(!result.keySet().contains(probabilities)) {
                                result.put(probabilities, new ArrayList<>());
                            }
                                result.get(probabilities).add(building);
                        } else {
                            if(!result.keySet().contains(strategy.getGlobalStrategy()))
                                result.put(strategy.getGlobalStrategy(), new ArrayList<>());
                            result.get(strategy.getGlobalStrategy()).add(building);
                        }
                    }
                }
                break;
            }
        }
        
        if(strategy.isTimeHorizont()) {
            // Span from base to horizon year over which each yearly table is scaled by
            // yearlyToAbsolute; the building lists are kept unchanged under the converted keys.
            int years =  strategy.getHorizontYear() -  strategy.getBaseYear();
            Map<double[], List<WeldaNorBuilding>> absoluteResult = new HashMap<>();
            for(Entry<double[], List<WeldaNorBuilding>> e : result.entrySet()) {
                absoluteResult.put(yearlyToAbsolute(e.getKey(), years), e.getValue());
            }
            return absoluteResult;
        } else {
            return result;
        }
    }
    
    /**
     * Turns per-year refurbishment shares into shares over the whole period, capping their total
     * at 1. Example: yearly [0.3, 0.1] sums to 0.4, so enoughYears = floor(2.5) = 2; for 2 years
     * the result is [0.6, 0.2]; for 3 years, 2 < 3, so remaining = 1 − 0.8 = 0.2 goes to the first
     * entry, giving [0.8, 0.2]. An all-zero table gives Infinity, which casts to
     * Integer.MAX_VALUE, so it takes the linear branch and stays zero.
     */
    public static double[] yearlyToAbsolute(double[] yearRatioTable, int years) {
        double[] absoluteRatioTable = new double[yearRatioTable.length];
        double totalRefurbishmentPercentage = 0;
        // Calculate the total refurbishment percentage
        for (double d : yearRatioTable) {
            totalRefurbishmentPercentage += d;
        }

        // If the refurbishment period is long enough for all, cap the total
        // at 100% by distributing only the remaining share
        int enoughYears = (int) Math.floor(1 / totalRefurbishmentPercentage);
        // enoughYears is the number of whole years the full yearly rate fits within a total of 1;
        // only beyond that are the shares cut.
        if (enoughYears < years) {
            double remaining = 1 - enoughYears * totalRefurbishmentPercentage;
            for (int i = 0; i < yearRatioTable.length; i++) {
                double yearRatio = yearRatioTable[i];
                absoluteRatioTable[i] = yearRatio * enoughYears;
                // The leftover share is handed out in array order, each entry taking up to one
                // more year's rate until it is used up, so later entries may get nothing extra.
                if (yearRatio < remaining) {
                    absoluteRatioTable[i] += yearRatio;
                    remaining -= yearRatio;
                } else {
                    absoluteRatioTable[i] += remaining;
                    remaining = 0;
                }

            }
        } else {// The refurbishment period is too short
            // Linear scaling; for a positive total the result sums to at most 1 here, because
            // years ≤ enoughYears.
            for (int i = 0; i < yearRatioTable.length; i++) {
                absoluteRatioTable[i] = yearRatioTable[i] * years;
            }
        }
        return absoluteRatioTable;
    }

    /**
     * Lazily seeds a protected "Status quo" strategy whose global table is all zeros with one
     * entry per reference variant id, so the returned list is not empty; under it stream sends
     * every group to ORIGINAL.
     */
    public List<StrategyObjectXml> getStrategies() {
        if (this.strategies.isEmpty()) {
            StrategyObjectXml strategy = new StrategyObjectXml();
            strategy.setGlobalStrategy(new double[this.getPhysicsReference().getLibrary().getVariantIds().size()]);
            strategy.setName("Status quo");
            strategy.setProtection(true);
            this.strategies.add(strategy);
        }
        return this.strategies;
    }

    /**
     * Replaces the list without resetting selectedStrategy, so the current index must still fit
     * the new list.
     */
    public void setStrategies(List<StrategyObjectXml> strategies) {
        this.strategies = strategies;
    }

    public int getSelectedStrategy() {
        return this.selectedStrategy;
    }

    public void setSelectedStrategy(int selectedStrategy) {
        this.selectedStrategy = selectedStrategy;
    }

    /**
     * A new reference to the German building typology library on each call; variant ids, building
     * types and the default table size all come from it.
     */
    private CustomOrStandardPhysicsLibrary getPhysicsReference() {
        return new CustomOrStandardPhysicsLibrary(BuildingPhysics.Library.GERMAN_BUILDING_TYPOLOGY);
    }

    private CustomOrStandardUsageLibrary getUsageReference() {
        return new CustomOrStandardUsageLibrary(BuildingUsages.Library.STANDARD_USAGE_GERMANY);
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        this.variantGraph = new GraphicCategories("Variants distribution", "Variants", () -> this.getLocation());
        this.uvHistogram = new GraphicHistogram("U value", "U value", "W/m\u00b2.K", 1, () -> this.getLocation());

        graphics.getGraphicController().addGraphic(this.variantGraph, this.uvHistogram);
        
        this.uvMap = new MapsWeldaNorBuilding("U Value");
        this.uvMap.setDescription("The mean u value of a building");
        // Only the per-building view is used; the raster and density layers are turned off.
        this.uvMap.getRaster().disable();
        this.uvMap.getDensity().disable();

        // The colour scale spans 0 to 4.0 W/m²K and is fed by the mean U-value function below.
        this.uvMap.initValues(this.uvMap.getBuildingView(), 0, 4.0, "U-Value", "W/m\u00b2.K");
        this.uvMap.setValueFunction((bdg) -> {
            return bdg.getPhysicsProperties().getMeanUValue();
        });
        this.uvMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);
        
        this.graphics.getMapController().addGraphic(this.uvMap);
    }

    /**
     * The GUI edits the shared strategies list, and the listener copies each change of selected
     * index back so the next stream run uses that strategy.
     */
    public Optional<Pane> createSpecialParametersGui() {
        ControllerStrategyInterface gui = new ControllerStrategyInterface(this.getStrategies(), this.getSelectedStrategy(),
                getPhysicsReference(), getUsageReference());
        gui.selectedStrategyIndexProperty()
                .addListener((observable, oldValue, newValue) -> this.setSelectedStrategy(newValue.intValue()));

        return Optional.<Pane>of(gui);
    }

    public boolean shallDisplayPropertySheet() {
        return false;
    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {
        // Each building's heated area is the weight it adds to the variant chart and the U-value
        // histogram.
        for(WeldaNorBuilding building : unitProcessed.getWeldaNorBuildings()) {
            double area = building.getPhysicsProperties().getHeatedArea();
            add(variantGraph, building.getPhysicsProperties().getVariant(), area);
            add(uvHistogram, building.getPhysicsProperties().getMeanUValue(), area);
            this.graphics.getMapController().addBuilding(building);
        }
    }

    @Override
    public List<CSVData<WeldaNorBuilding>> buildingResults() {
        List<CSVData<WeldaNorBuilding>> result = new ArrayList<CSVData<WeldaNorBuilding>>();
        
        // Per-building CSV columns: the assigned variant and the resulting mean U-value.
        result.add(new CSVData<WeldaNorBuilding>("Variant", (bdg) -> {
            return bdg.getPhysicsProperties().getVariant();
        }));

        result.add(new CSVData<WeldaNorBuilding>("Mean U-Value", (bdg) -> {
            return bdg.getPhysicsProperties().getMeanUValue();
        }));

        return result;
    }

    @Override
    public List<CSVData<BoundarySurfaceUnit>> surfaceResults() {
        List<CSVData<BoundarySurfaceUnit>> result = new ArrayList<CSVData<BoundarySurfaceUnit>>();
        
        // Per-surface CSV column with the U-value from the surface's shell properties.
        result.add(new CSVData<BoundarySurfaceUnit>("U-Value opaque element", (bsu) -> {
            return bsu.getShellProperties().getUValue();
        }));
        
        return result;
    }
}
