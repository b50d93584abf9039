/*
 * Computes primary energy and CO2-equivalent emissions for every building of each model passing
 * through, writes one CSV report per model, and shows the results as histograms and maps. stream()
 * runs the balance on each building and writes the report, while display() feeds each processed
 * model's buildings into the map and chart controllers. The display flags decide which end uses
 * are counted: consideredEndUseList turns them into the filter used by the map value functions,
 * the histograms and the CSV columns. display() adds values to the histograms that initGraphicsUI
 * creates.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.buildingenergymodels.PrimaryEnergyAndCo2Balance;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.utils.CSVExport;
import eu.weldanor.utils.UTF8WithBOM;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class PrimaryEnergyAndCo2Processor extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

	private static final String PRIMARY_ENERGY = "Primary energy";

	private boolean isSpaceHeatingDisplayed = true;

	private boolean isDomesticHotWaterDisplayed = true;

	private boolean isElectricalAppliancesDisplayed = false;

	final boolean isSpaceCoolingDisplayed = false;


	private static final Logger LOGGER = Logger.getLogger(PrimaryEnergyAndCo2Processor.class.getName());

	private GraphicHistogram co2Histogram;

	private GraphicHistogram energyHistogram;

	private Maps<WeldaNorBuilding> primaryEnergy;

	private Maps<WeldaNorBuilding> co2Emissions;

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
		// peek hands each model on unchanged; the calculation and report run only as the stream is
		// consumed downstream.
		return inputs.peek(model -> {
			setProgress(-1f);
			// The library is read from the model attribute keyed by PhysicsPreprocessor's
			// constant.
			BuildingPhysics buildingPhysicsLibrary = model.getAttribute(PhysicsPreprocessor.BUILDING_PHYSICS_LIBRARY);
			PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance(buildingPhysicsLibrary);
			// Every building is balanced before the report is written below.
			for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
				balance.calculatePrimaryEnergyAndCo2(b);
			}

			String cityGmlFileWithoutExtension = model.getName();

			// The report goes into the step's location, e.g. a model named "Kiel" gives
			// "Kiel_PrimaryEnergyAndCO2.csv".
			Path outFile = getLocation().resolve(cityGmlFileWithoutExtension + "_PrimaryEnergyAndCO2.csv");
			// try-with-resources closes the writer; an IOException is only logged, so the model
			// still flows on, and finally reports full progress even after a failure.
			try(PrintWriter reportWriter = new UTF8WithBOM(outFile)){
				balance.reportBuildingInformation(model, reportWriter);
				LOGGER.info(String.format("Primary energy and CO2 result file written to %s.", outFile));
			} catch (IOException ex) {
				LOGGER.log(Level.SEVERE, String.format("Writing result files for %s failed!", outFile), ex);
			} finally {
				setProgress(1.0f);
			}
		});
	}

	public boolean isSpaceHeatingDisplayed() {
		return isSpaceHeatingDisplayed;
	}

	public void setSpaceHeatingDisplayed(boolean isSpaceHeatingDisplayed) {
		this.isSpaceHeatingDisplayed = isSpaceHeatingDisplayed;
	}

	public boolean isDomesticHotWaterDisplayed() {
		return isDomesticHotWaterDisplayed;
	}


	public void setDomesticHotWaterDisplayed(boolean isDomesticHotWaterDisplayed) {
		this.isDomesticHotWaterDisplayed = isDomesticHotWaterDisplayed;
	}

	public boolean isElectricalAppliancesDisplayed() {
		return isElectricalAppliancesDisplayed;
	}


	public void setElectricalAppliancesDisplayed(boolean isElectricalAppliancesDisplayed) {
		this.isElectricalAppliancesDisplayed = isElectricalAppliancesDisplayed;
	}


	/**
	 * Builds a new list on each call in a fixed order; space cooling is never added, and with
	 * every flag off the list is empty, so all filtered sums below become zero.
	 */
	public List<EndUseType> consideredEndUseList() {
		List<EndUseType> consideredEndUses = new ArrayList<>();
		if (isSpaceHeatingDisplayed) {
			consideredEndUses.add(EndUseType.SPACE_HEATING);
		}
		if (isDomesticHotWaterDisplayed) {
			consideredEndUses.add(EndUseType.DOMESTIC_HOT_WATER);
		}
		if (isElectricalAppliancesDisplayed) {
			consideredEndUses.add(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES);
		}

		return consideredEndUses;
	}

	/**
	 * Set up histograms as well as maps for visualization.
	 */
	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		graphics.getVizualizationPanelController().preventSurfaceExport();

		co2Histogram = new GraphicHistogram("CO2 emissions", "CO2 eq emissions",
				"kg/(m²·a)", 0, this::getLocation);
		energyHistogram = new GraphicHistogram(PRIMARY_ENERGY, "Primary energy consumption",
				"kWh/(m²·a)", 0, this::getLocation);

		primaryEnergy = new MapsWeldaNorBuilding(PRIMARY_ENERGY);
		co2Emissions = new MapsWeldaNorBuilding("CO2 emission");

		List<EndUseType> consideredEndUses = consideredEndUseList();

		primaryEnergy.initValues(primaryEnergy.getRaster(), 0d, 100d, "Primary energy density", "MWh/(ha·a)");
		primaryEnergy.initValues(primaryEnergy.getBuildingView(), 0d, 100d, PRIMARY_ENERGY, "kWh/(m²·a)");

		primaryEnergy.initDensity("Primary energy density", "MWh/(ha·a)", 30, 0,
				100, 250, 500, 1000, 2000, 3000);
		// Sums over all end-use types, giving 0 for a missing entry, a null value or an end use
		// not in consideredEndUses; intValue drops fractions, so 12.7 counts as 12. The list is
		// captured here, so later flag changes do not reach the maps.
		primaryEnergy.setValueFunction(bdg -> Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
			EndUse eu = bdg.getEndUseMap().get(e);
			if(eu == null) {
				return 0;
			} else if(eu.getPrimaryEnergy() == null) {
				return 0;
			} else if(!consideredEndUses.contains(e)) {
				return 0;
			} else {
				return eu.getPrimaryEnergy().intValue();
			}
		}).sum());
		// Dividing by heated area gives a per-m² value, e.g. 15000 kWh/a over 150 m² shows 100.
		primaryEnergy.getBuildingView().setScaling(bdg -> 1 / bdg.getPhysicsProperties().getHeatedArea());
		// Raster and density views use a constant factor of 10 instead of the area scaling.
		primaryEnergy.getRaster().setScaling(bdg -> 10d);
		primaryEnergy.getDensity().setScaling(bdg -> 10d);
		// AUTUMN is first set on every view, then the building view is overridden, so these two
		// lines must stay in this order.
		primaryEnergy.views(v -> v.setGradient(ColorGradient.AUTUMN));
		primaryEnergy.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

		co2Emissions.initValues(co2Emissions.getRaster(), 0d, 100d, "CO2 emission density", "t/(ha·a)");
		co2Emissions.initValues(co2Emissions.getBuildingView(), 0d, 100d, "CO2 emission", "kg/(m²·a)");
		co2Emissions.initDensity("CO2 emission density", "t/(ha·a)", 100, 0,
				1000, 2500, 5000, 10000);
		// Same filtering and truncation as the primary energy function, applied to CO2-equivalent
		// emissions.
		co2Emissions.setValueFunction(bdg -> Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
			EndUse eu = bdg.getEndUseMap().get(e);
			if(eu == null) {
				return 0;
			} else if(eu.getCo2EqEmission() == null) {
				return 0;
			} else if(!consideredEndUses.contains(e)) {
				return 0;
			} else {
				return eu.getCo2EqEmission().intValue();
			}
		}).sum());
		// Per-m² scaling for the building view, as for primary energy.
		co2Emissions.getBuildingView().setScaling(bdg -> 1d / bdg.getPhysicsProperties().getHeatedArea());
		co2Emissions.getRaster().setScaling(bdg -> 10d);
		co2Emissions.getDensity().setScaling(bdg -> 10d);
		co2Emissions.views(v -> v.setGradient(ColorGradient.AUTUMN));
		co2Emissions.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

		graphics.getGraphicController().addGraphic(co2Histogram, energyHistogram);
		graphics.getMapController().addGraphic(primaryEnergy, co2Emissions);
	}

	@Override
	protected void display(WeldaNorModel unitProcessed) {
		BuildingPhysics buildingPhysicsLibrary = unitProcessed.getAttribute(PhysicsPreprocessor.BUILDING_PHYSICS_LIBRARY);
		// A fresh balance computes totals here instead of reusing the map value functions.
		PrimaryEnergyAndCo2Balance bal = new PrimaryEnergyAndCo2Balance(buildingPhysicsLibrary);
		for (WeldaNorBuilding b : unitProcessed.getWeldaNorBuildings()) {
			// Every building goes to the map and chart controllers, even those without a heated
			// area.
			graphics.getMapController().addBuilding(b);
			graphics.getGraphicController().add(b.getGmlId());

			// Histograms get only buildings with a heated area, as value per m² weighted by that
			// area.
			if (b.getPhysicsProperties().getHeatedArea() != null) {
				double area = b.getPhysicsProperties().getHeatedArea();
				// consideredEndUseList is read per building, so it reflects the flags at display
				// time.
				Integer totCo2 = bal.totalCo2EqEmission(b, consideredEndUseList());
				Integer totPrimEnergy = bal.totalPrimaryEnergy(b, consideredEndUseList());
				// add to histograms
				if(totCo2 != null) {
					// Integer divided by double yields a double, e.g. 3000 kg over 150 m² adds 20
					// kg/(m²·a) with weight 150.
					add(co2Histogram, totCo2 / area, area);
				}
				if(totPrimEnergy != null) {
					add(energyHistogram, totPrimEnergy / area, area);
				}
			}
		}
	}

	@Override
	public List<CSVExport.CSVData<WeldaNorBuilding>> buildingResults() {
		List<CSVExport.CSVData<WeldaNorBuilding>> result = new ArrayList<>();
		List<EndUseType> consideredEndUses = consideredEndUseList();

		// Same summing as the map value function, including the truncation to whole units per end
		// use.
		result.add(new CSVExport.CSVData<>("Primary energy[kWh/a]", bdg -> Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
			EndUse eu = bdg.getEndUseMap().get(e);
			if(eu == null) {
				return 0;
			} else if(eu.getPrimaryEnergy() == null) {
				return 0;
			} else if(!consideredEndUses.contains(e)) {
				return 0;
			} else {
				return eu.getPrimaryEnergy().intValue();
			}
		}).sum()));
		result.add(new CSVExport.CSVData<>("CO2 Emissions [kg/a]", bdg -> Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
			EndUse eu = bdg.getEndUseMap().get(e);
			if(eu == null) {
				return 0;
			} else if(eu.getCo2EqEmission() == null) {
				return 0;
			} else if(!consideredEndUses.contains(e)) {
				return 0;
			} else {
				return eu.getCo2EqEmission().intValue();
			}
		}).sum()));
		// The heated area is passed through as stored, so it can be null for buildings without
		// one.
		result.add(new CSVExport.CSVData<>("Heated Area [m²]", bdg -> bdg.getPhysicsProperties().getHeatedArea()));


		return result;
	}
}
