/*
 * Assigns space heating and cooling generation systems to heated buildings without processing
 * errors and runs the energy system preprocessing on them, using the energy system library
 * selected in the step. When a scenario is in use, each of those end uses that has no generation
 * system gets one drawn from the scenario's id-to-probability map before processing. Buildings
 * whose handling throws are excluded from the enclosing workflow's model, and the charts and CSV
 * columns report the first or all systems per end use.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.assessment.GeneralGuiController;
import eu.weldanor.assessment.SystemGuiController;
import eu.weldanor.assessment.SystemXmlLibrary;
import eu.weldanor.assessment.SystemXmlScenario;
import eu.weldanor.assessment.WorkflowStepAssessment;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.editor.utils.Utils;
import eu.weldanor.preprocessing.buildingusage.BuildingUsagePreprocessor;
import eu.weldanor.preprocessing.energysystems.EnergySystemPreprocessor;
import eu.weldanor.probabilisticdata.ProbabilisticCategoryAssessment;
import eu.weldanor.utils.CSVExport.CSVData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SystemsPreprocessor
         extends WorkflowStepAssessment<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel, SystemXmlLibrary> {

    /**
     * Set and order of end uses that are filled, charted and exported; adding a type here extends
     * all three.
     */
    private static final EndUseType[] END_USES = {
            EndUseType.SPACE_HEATING,
            EndUseType.SPACE_COOLING
    };

    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> buildings) throws Exception {
        // Library and scenario are fixed when the stream is built, so every building is handled
        // with the same choice.
        SystemXmlLibrary dataLib = libraries.get(selectedLibrary);
        EnergySystemAndFuels systemLibrary = dataLib.getLibrary();
        EnergySystemPreprocessor preproc = new EnergySystemPreprocessor(systemLibrary.getLibrary());
        Optional<SystemXmlScenario> profile = Optional.empty();
        if (this.isUseScenario())
            profile = Optional.of(dataLib.getScenario());
        // Effectively final copy so the lambda below can capture it, since profile itself is
        // reassigned.
        final Optional<SystemXmlScenario> p = profile;

        return buildings.filter(WeldaNorBuilding::noProcessingError)
                        .filter((building) -> !BuildingUsagePreprocessor.isNotHeated(building))
                        .peek((building) -> {
                            try {
                                p.ifPresent((scenario) -> {
                                    for (EndUseType endUseType : END_USES) {
                                        // Only end uses that are absent or have an empty system
                                        // list are filled; an existing EndUse with an empty list
                                        // is replaced by the new one.
                                        if (building.getEndUseMap().get(endUseType) == null
                                                || building.getEndUseMap().get(endUseType).getEnergyGenerationSystems().isEmpty()) {
                                            EndUse use = new EndUse();
                                            use.setType(endUseType);
                                            EnergyGenerationSystem system = new EnergyGenerationSystem();
                                            Map<Integer, Double> probabilitiesMap = scenario.result(endUseType);
                                            // Draws one system id by probability from the
                                            // scenario; the name is looked up only for a non-null
                                            // id, otherwise the system keeps a null id and no
                                            // name.
                                            Integer id = ProbabilisticCategoryAssessment
                                                    .probCatAssessment(probabilitiesMap);
                                            system.setId(id);
                                            
                                            if(id != null)
                                                system.setName(systemLibrary.getEnergySystemById(id).getName());
                                            
                                            use.getEnergyGenerationSystems().add(system);
                                            building.getEndUseMap().put(endUseType, use);
                                        }
                                    }
                                });
                                // Runs whether or not a scenario was applied.
                                preproc.process(building);
                            } catch (Exception ex) {
                                // The failing building is removed from the enclosing workflow's
                                // current model but still passes downstream in this stream, since
                                // peek does not filter.
                                ex.printStackTrace();
                                higherWorkflowCurrentItem()
                                        .excludeBuildingFromProcessing(building, ex);
                            }
                        });
    }
    
    /**
     * Maps each chart to the end use it shows; filled in initGraphicsUI, which must run before
     * display.
     */
    private Map<GraphicCategories, EndUseType> graphicCategories = new HashMap<GraphicCategories, EndUseType>();
    
    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        
        for(EndUseType type : END_USES) {
            GraphicCategories graph = new GraphicCategories(Utils.makeItReadable(type.value()) + " distribution","Energy systems", () -> this.getLocation());
            this.graphicCategories.put(graph, type);
            graphics.getGraphicController().addGraphic(graph);
        }
        
        this.graphics.getVizualizationPanelController().preventSurfaceExport();
    }
    
    @Override
    protected void display(WeldaNorBuilding building) {
        
        graphics.getGraphicController().add(building.getGmlId());
        
        double area = building.getPhysicsProperties().getHeatedArea();

        this.graphicCategories.entrySet().forEach((e) -> {
            GraphicCategories graph = e.getKey();
            EndUse use = building.getEndUseMap().get(e.getValue());
            Optional<EnergyGenerationSystem> system = null;
            // A missing end use (NullPointerException) or an empty system list
            // (IndexOutOfBoundsException) leaves that chart untouched; only the first system is
            // counted, weighted by heated area.
            try {
                system = Optional.of(use.getEnergyGenerationSystems().get(0));
            } catch (Exception ex) {
                system = Optional.<EnergyGenerationSystem> empty();
            }
            system.ifPresent(sys -> add(graph, sys.getName(), area));
        });
    }

    @Override
    public List<CSVData<WeldaNorBuilding>> buildingResults() {

        List<CSVData<WeldaNorBuilding>> result = new ArrayList<CSVData<WeldaNorBuilding>>();

        for (EndUseType type : END_USES) {
            // Joins all system names with commas by prefixing each with a comma and dropping the
            // leading one: systems A and B give ",A,B", then "A,B"; no systems give an empty
            // string.
            result.add(new CSVData<WeldaNorBuilding>(type.value(), (bdg) -> {
                try {
                    EndUse endUse = bdg.getEndUseMap().get(type);
                    String names = "";
                    for (EnergyGenerationSystem egs : endUse.getEnergyGenerationSystems())
                        names = names.concat(",").concat(egs.getName());
                    return names.isEmpty() ? names : names.substring(1);
                } catch (NullPointerException e) {
                    return null;
                }
            }));
        }

        return result;
    }

    @Override
    protected GeneralGuiController<?, ?, SystemXmlLibrary, ?, ?, ?> createController() {
        return new SystemGuiController(getLibraries(), getSelectedLibrary());
    }

    @Override
    protected List<SystemXmlLibrary> generateDefaultLibraries() {
        // One default library per EnergySystemAndFuels.Library constant.
        return Arrays.asList(EnergySystemAndFuels.Library.values()).stream().map((l) -> new SystemXmlLibrary(l))
                .collect(Collectors.toList());
    }

}
