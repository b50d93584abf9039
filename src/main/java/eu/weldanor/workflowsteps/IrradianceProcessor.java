/*
 * Computes monthly short-wave irradiance for the boundary surfaces of each model passed through
 * the step, using whichever of five radiation models is selected. stream reads the weather data
 * set stored on the model, dispatches on the selected model, then stores the resulting table under
 * IRRADIANCE_TABLE along with the time the calculation took. The INSEL and shadow-free SRA paths
 * fill surfaces through associateRadiationsToSurfaces here; the two shadow-aware SRA paths pass
 * the whole model to their processor instead. The parameter grid, the enable/disable bindings and
 * the getters read during a run all share the same JavaFX properties, and the graphics part
 * derives three surface maps and the CSV columns from the stored monthly values.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.ModelAttribute;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsBoundarySurfaceUnit;
import eu.weldanor.irradiance.InselSkyModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.irradiance.RadiationUtils;
import eu.weldanor.simplified_radiosity_algorithm.SimplifiedRadiosityAlgorithmProcessor;
import eu.weldanor.simplified_radiosity_algorithm.TiledSimplifiedRadiosityAlgorithmProcessor;
import eu.weldanor.utils.CSVExport;
import eu.weldanor.utils.TextFormatters;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.converter.IntegerStringConverter;

public class IrradianceProcessor extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
	private static final Logger LOGGER = Logger.getLogger(IrradianceProcessor.class.getName());

	/**
	 * Constant names also drive behaviour: stream strips the "INSEL_" prefix to get the sky model
	 * name ("Hay" or "Perez"), and notSRA tests for the substring "SRA_". Renaming a constant
	 * therefore changes what runs and which fields are enabled.
	 */
	public enum RadiationModel {
		// Shows models in ComboBox -> order the same way as wanted!
		INSEL_Hay, INSEL_Perez, SRA_Perez, SRA_Perez_with_tiling, SRA_Perez_without_shadows
	}

	/**
	 * Key under which the computed table is stored on each processed model, so later steps can
	 * read it from the model.
	 */
	public static final ModelAttribute<IrradianceTable> IRRADIANCE_TABLE = new ModelAttribute<>(
			"IRRADIANCE_TABLE", IrradianceTable.class);

	private SimpleObjectProperty<RadiationModel> radiationModelProperty = new SimpleObjectProperty<>(RadiationModel.INSEL_Hay);
	/**
	 * Tile overlap and side length are read only by the tiled SRA path, and their fields are
	 * disabled for every other model.
	 */
	private SimpleObjectProperty<Integer> tileOverlapProperty = new SimpleObjectProperty<>(100);
	private SimpleObjectProperty<Integer> tileSideLengthProperty = new SimpleObjectProperty<>(400);
	/**
	 * Passed only to the two shadow-aware SRA processors; the shadow-free constructor takes no
	 * such flag.
	 */
	private SimpleBooleanProperty keepHourlyCacheFileProperty = new SimpleBooleanProperty(false);
	/**
	 * The azimuth and tilt resolutions feed only the INSEL sky model, and notInselModel disables
	 * their fields otherwise.
	 */
	private SimpleObjectProperty<Integer> azimuthResolutionProperty = new SimpleObjectProperty<>(5);
	private SimpleObjectProperty<Integer> tiltResolutionProperty = new SimpleObjectProperty<>(5);
	/**
	 * Passed to InselSkyModel together with the two resolutions.
	 */
	private static final int MAX_TILT = 100;
	/**
	 * Holds the most recent result; each model in the stream overwrites it before it is stored on
	 * that model.
	 */
	private IrradianceTable irradianceTable;

	/**
	 * Length of every per-surface irradiance list built here; the ratio loop reads this many
	 * entries from each table lookup.
	 */
	static final int MONTHS = 12;

	/**
	 * The mapping is lazy, so no calculation starts until the returned stream is consumed.
	 */
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
		return inputs.map(weldaNorModel -> {
			// Progress stays at -1 until the chosen model reports through progressListener.
			setProgress(-1);
			Instant start = Instant.now();
			// Requires the weather data set to have been stored on the model by WeatherProcessor
			// beforehand.
			WeatherDataSet weatherData = weldaNorModel.getAttribute(WeatherProcessor.WEATHER_DATA_SET);
			String shortDescription = weatherData.getIrradianceDataSourceShortDescription();
			Consumer<Float> progressListener = this::setProgress;

			// Every enum constant has a case, so irradianceTable is always assigned before it is
			// used below the switch.
			switch (getRadiationModel()) {
			case INSEL_Hay:
			case INSEL_Perez:
				try {
					// The INSEL cache lives under the global cache path, while the SRA variants
					// cache per project under "SRA".
					InselSkyModel skyModel = new InselSkyModel(weatherData, shortDescription, getAzimuthResolution(),
							getTiltResolution(), MAX_TILT, progressListener, globalCachePath("irradiances"), getRadiationModel().toString().replace("INSEL_",""));
					irradianceTable = skyModel.getIrradianceTable();
					associateRadiationsToSurfaces(irradianceTable, weldaNorModel);
				} catch (IOException ex) {
					// The checked IOException is wrapped because the lambda given to map cannot
					// throw checked exceptions.
					throw new UncheckedIOException(ex);
				}
				break;
			case SRA_Perez:
				try {
					SimplifiedRadiosityAlgorithmProcessor sraProcessor = new SimplifiedRadiosityAlgorithmProcessor(
							progressListener, projectCachePath("SRA"), getKeepHourlyCacheFile());
					irradianceTable = sraProcessor.calculateIrradianceAndAssociateToModel(weldaNorModel, weatherData,
							shortDescription);
				} catch (IOException ex) {
					throw new UncheckedIOException(ex);
				}
				break;
			case SRA_Perez_with_tiling:
				try {
					TiledSimplifiedRadiosityAlgorithmProcessor tiledSRAProcessor = new TiledSimplifiedRadiosityAlgorithmProcessor(
							progressListener, projectCachePath("SRA"), getKeepHourlyCacheFile());
					irradianceTable = tiledSRAProcessor.calculateIrradianceAndAssociateToModel(weldaNorModel,
							weatherData, shortDescription, getTileSideLength(), getTileOverlap());
				} catch (IOException ex) {
					throw new UncheckedIOException(ex);
				} catch (InterruptedException | ExecutionException ex) {
					LOGGER.severe("SRA didn't finish simulation");
					throw new IllegalStateException("SRA didn't finish simulation", ex);
				}
				break;
			case SRA_Perez_without_shadows:
				// This table comes from weather data alone, without geometry, so surfaces are then
				// filled from it by orientation, just like the INSEL path.
				SimplifiedRadiosityAlgorithmProcessor sraProcessor = new SimplifiedRadiosityAlgorithmProcessor(
						progressListener, projectCachePath("SRA"));
				try {
					irradianceTable = sraProcessor.calculateIrradianceTableWithoutShadows(weatherData,
							shortDescription);
				} catch (IOException ex) {
					throw new UncheckedIOException(ex);
				}
				associateRadiationsToSurfaces(irradianceTable, weldaNorModel);
				break;
			}
			setProgress(1f);
			// The elapsed time in milliseconds covers the whole model calculation, from just
			// before the weather lookup to here.
			irradianceTable.setCalculationTime(Duration.between(start, Instant.now()).toMillis());
			weldaNorModel.setAttribute(IRRADIANCE_TABLE, irradianceTable);
			return weldaNorModel;
		});
	}

	/**
	 * The same list instance is set on each ground or undefined surface, so a change made through
	 * one surface's list shows on all of them.
	 */
	static final List<Integer> ZERO_IRRADIANCE = new ArrayList<>(Collections.nCopies(MONTHS, 0));

	/**
	 * Walks the buildings sequentially and sets a 12-month list on each surface according to its
	 * type. CLOSURE surfaces, and any type without a case, keep whatever irradiance they already
	 * had.
	 */
	private void associateRadiationsToSurfaces(IrradianceTable irradianceTable, WeldaNorModel weldaNorModel) {
		Collection<WeldaNorBuilding> buildingList = weldaNorModel.getWeldaNorBuildings();
		// not parallel
		for (WeldaNorBuilding building : buildingList) {
			// So far only Exterior Surfaces, for Interior (all) might be needed
			for (BoundarySurfaceUnit surface : building.getBoundarySurfaceUnits()) {
				switch (surface.getBoundarySurfaceType()) {
				case CLOSURE:
					LOGGER.warning("Please remove closure surfaces from geometry after volume has been calculated.");
					break;
				case GROUND:
					// Ground surfaces have no radiation
					surface.setShortWaveIrradiance(ZERO_IRRADIANCE);
					break;
				case OUTER_FLOOR:
				case OUTER_CEILING:
				case ROOF:
				case WALL:
					// Only these exterior-facing types receive a value from the table, scaled down
					// by the share of their area that is not shared with neighbours.
					List<Integer> irradiance = calculateIrradianceDependingOnSharedArea(irradianceTable, surface);
					surface.setShortWaveIrradiance(irradiance);
					break;
				case UNDEFINED:
					LOGGER.warning("Boundary Surface Type is undefined");
					surface.setShortWaveIrradiance(ZERO_IRRADIANCE);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Looks up the monthly values for the surface's orientation and scales them by the exterior
	 * fraction of its area. Example: exterior 30 m² and shared 10 m² give a ratio of 0.75, so a
	 * table value of 200 becomes 150. A surface with no shared area keeps the full table value.
	 */
	private List<Integer> calculateIrradianceDependingOnSharedArea(IrradianceTable irradianceTable,
			BoundarySurfaceUnit surface) {
		double exteriorRatio = surface.getExteriorSurfaceArea()
				/ (surface.getSharedSurfaceArea() + surface.getExteriorSurfaceArea());
		// A missing azimuth or inclination falls back to 0. intValue truncates rather than rounds,
		// so 37.9° looks up the row for 37.
		int azimuth = Objects.nonNull(surface.getAzimuth()) ? surface.getAzimuth().intValue() : 0;
		int tilt = Objects.nonNull(surface.getInclination()) ? surface.getInclination().intValue() : 0;
		List<Integer> fullIrradiance = irradianceTable.getIrradiances(azimuth, tilt);
		List<Integer> irradiance = new ArrayList<>(MONTHS);
		for (int m = 0; m < MONTHS; m++) {
			irradiance.add((int) Math.round(fullIrradiance.get(m) * exteriorRatio));
		}
		return irradiance;
	}

	public RadiationModel getRadiationModel() {
		return radiationModelProperty.get();
	}

	public void setRadiationModel(RadiationModel radiationModel) {
		radiationModelProperty.set(radiationModel);
	}

	/**
	 * Unboxes the bound Integer, so the text field must hold a number when this is read; a null
	 * value throws NullPointerException. The same holds for the other integer getters below.
	 */
	public int getTiltResolution() {
		return tiltResolutionProperty.get();
	}

	public void setTiltResolution(int res) {
		tiltResolutionProperty.set(res);
	}

	public int getAzimuthResolution() {
		return azimuthResolutionProperty.get();
	}

	public void setAzimuthResolution(int res) {
		azimuthResolutionProperty.set(res);
	}

	public boolean getKeepHourlyCacheFile() {
		return keepHourlyCacheFileProperty.get();
	}

	public void setKeepHourlyCacheFile(boolean keepHourlyCacheFile) {
		keepHourlyCacheFileProperty.set(keepHourlyCacheFile);
	}

	public int getTileSideLength() {
		return tileSideLengthProperty.get();
	}

	public void setTileSideLength(int tileSideLength) {
		tileSideLengthProperty.set(tileSideLength);
	}

	public int getTileOverlap() {
		return tileOverlapProperty.get();
	}

	public void setTileOverlap(int tileOverlap) {
		tileOverlapProperty.set(tileOverlap);
	}

	/**
	 * The three maps are created only in initGraphicsUI and stay null until it runs.
	 */
	private Maps<BoundarySurfaceUnit> irradianceMap;

	private Maps<BoundarySurfaceUnit> inclinationMap;

	private Maps<BoundarySurfaceUnit> insolationMap;

	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		graphics.getVizualizationPanelController().preventBuildingExport();
		irradianceMap = new MapsBoundarySurfaceUnit("Irradiance");
		inclinationMap = new MapsBoundarySurfaceUnit("Inclination");
		insolationMap = new MapsBoundarySurfaceUnit("Insolation");
		// boundary surfaces
		irradianceMap.initValues(irradianceMap.getRaster(), 0, 300, "Irradiance density", "kW/ha");
		irradianceMap.initValues(irradianceMap.getBuildingView(), 70, 150, "Irradiance", "W/m²");
		irradianceMap.initDensity("Irradiance density", "kW/ha", 1, 50, 75, 125, 200, 300);
		// Yearly average irradiance times exterior area gives each surface's power. The building
		// view divides by area to get back to W/m², and the factor of 10 on raster and density
		// matches 1 W/m² = 10 kW/ha.
		irradianceMap.setValueFunction(bsu -> RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance())* bsu.getExteriorSurfaceArea());
		irradianceMap.getBuildingView().setScaling(b -> 1.0 / b.getExteriorSurfaceArea());
		irradianceMap.getRaster().setScaling(b -> 10.0);
		irradianceMap.getDensity().setScaling(b -> 10.0);

		inclinationMap.getRaster().disable();
		inclinationMap.initValues(inclinationMap.getBuildingView(), 0, 60, "Inclination", "degrees");
		inclinationMap.getDensity().disable();
		// Inclination is shown per surface only; it has no raster or density layer.
		inclinationMap.setValueFunction(bsu -> bsu.getInclination().doubleValue());

		insolationMap.initValues(insolationMap.getRaster(), 0, 5000, "Insolation density", "MWh/(ha\u00B7a)");
		insolationMap.initValues(insolationMap.getBuildingView(), 800, 1300, "Insolation", "kWh/(m²\u00B7a)");
		insolationMap.initDensity("Insolation density", "MWh/(ha\u00B7a)", 10, 1000, 1250, 1750, 3000, 5000);
		insolationMap
				.setValueFunction(bsu -> RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance())
						* bsu.getExteriorSurfaceArea() * 8.76f);
		insolationMap.getBuildingView().setScaling(b -> 1.0 / b.getExteriorSurfaceArea());
		insolationMap.getRaster().setScaling(b -> 10.0);
		insolationMap.getDensity().setScaling(b -> 10.0);
		// The maps take effect only once registered with the map controller, after which every
		// view gets the same colour gradient.
		graphics.getMapController().addGraphic(insolationMap,irradianceMap,inclinationMap);
		graphics.getMapController().graphics(g -> g.views(v -> v.setGradient(ColorGradient.SUNLITWAVE)));
	}

	/**
	 * These bindings re-evaluate whenever the selected model changes, enabling only the fields the
	 * selected model reads.
	 */
	private BooleanBinding notInselModel = radiationModelProperty.isNotEqualTo(RadiationModel.INSEL_Hay)
			.and(radiationModelProperty.isNotEqualTo(RadiationModel.INSEL_Perez));
	private BooleanBinding notTiledSRA = radiationModelProperty
			.isNotEqualTo(RadiationModel.SRA_Perez_with_tiling);
	private BooleanBinding notSRA = Bindings.createBooleanBinding(
			() -> !radiationModelProperty.get().toString().contains("SRA_"), radiationModelProperty);

	@SuppressWarnings("unchecked")
	public Optional<Pane> createSpecialParametersGui() {
		GridPane gridPane = createParametersGrid();

		Label radiationModelLabel = createLabelWithTooltip("radiationModel");
		ComboBox<RadiationModel> radiationModelCB = new ComboBox<>(
				FXCollections.observableArrayList(RadiationModel.values()));
		// Because the binding is bidirectional, a choice in the combo box sets the model the next
		// run uses.
		radiationModelCB.valueProperty().bindBidirectional(radiationModelProperty);
		gridPane.add(radiationModelLabel, 0, 0);
		gridPane.add(radiationModelCB, 1, 0);

		Label azimuthResolutionLabel = createLabelWithTooltip("azimuthResolution");
		TextField azimuthResolutionTF = createTextFieldBoundTo(azimuthResolutionProperty);
		gridPane.add(azimuthResolutionLabel, 0, 1);
		gridPane.add(azimuthResolutionTF, 1, 1);
		azimuthResolutionLabel.disableProperty().bind(notInselModel);
		azimuthResolutionTF.disableProperty().bind(notInselModel);

		Label tiltResolutionLabel = createLabelWithTooltip("tiltResolution");
		TextField tiltResolutionTF = createTextFieldBoundTo(tiltResolutionProperty);
		gridPane.add(tiltResolutionLabel, 0, 2);
		gridPane.add(tiltResolutionTF, 1, 2);
		tiltResolutionLabel.disableProperty().bind(notInselModel);
		tiltResolutionTF.disableProperty().bind(notInselModel);

		Label keepHourlyCacheLabel = createLabelWithTooltip("keepHourlyCacheFile");
		CheckBox keepHourlyCacheFileCB = new CheckBox();
		// Keeps the check box in a plain two-state mode so it always maps onto the boolean
		// property.
		keepHourlyCacheFileCB.setIndeterminate(false);
		keepHourlyCacheFileCB.selectedProperty().bindBidirectional(keepHourlyCacheFileProperty);
		gridPane.add(keepHourlyCacheLabel, 0, 3);
		gridPane.add(keepHourlyCacheFileCB, 1, 3);
		keepHourlyCacheLabel.disableProperty().bind(notSRA);
		keepHourlyCacheFileCB.disableProperty().bind(notSRA);

		Label tileOverlapLabel = createLabelWithTooltip("tileOverlap");
		TextField tileOverlapTF = createTextFieldBoundTo(tileOverlapProperty);
		gridPane.add(tileOverlapLabel, 0, 4);
		gridPane.add(tileOverlapTF, 1, 4);
		tileOverlapLabel.disableProperty().bind(notTiledSRA);
		tileOverlapTF.disableProperty().bind(notTiledSRA);

		Label tileSideLengthLabel = createLabelWithTooltip("tileSideLength");
		TextField tileSideLengthTF = createTextFieldBoundTo(tileSideLengthProperty);
		gridPane.add(tileSideLengthLabel, 0, 5);
		gridPane.add(tileSideLengthTF, 1, 5);
		tileSideLengthLabel.disableProperty().bind(notTiledSRA);
		tileSideLengthTF.disableProperty().bind(notTiledSRA);

		return Optional.of(gridPane);
	}

	/**
	 * The integer filter restricts what can be typed into the field. Binding the formatter value
	 * bidirectionally first copies the property's current value into the field, so it shows the
	 * defaults, and later edits write back to the property.
	 */
	private TextField createTextFieldBoundTo(SimpleObjectProperty<Integer> intValProp) {
		TextFormatter<Integer> formatter = new TextFormatter<>(new IntegerStringConverter(), null,
				new TextFormatters.IntegerFilter());
		formatter.valueProperty().bindBidirectional(intValProp);
		TextField textField = new TextField();
		textField.setTextFormatter(formatter);
		return textField;
	}

	/**
	 * Returning false hides the generic property sheet, since the custom grid above presents these
	 * parameters.
	 */
	public boolean shallDisplayPropertySheet() {
		return false;
	}

	@Override
	protected void display(WeldaNorModel model) {
		// Registers every building of the model with the map controller so the maps defined above
		// can render its surfaces.
		model.getWeldaNorBuildings().forEach(building -> graphics.getMapController().addBuilding(building));
	}

	@Override
	public List<CSVExport.CSVData<BoundarySurfaceUnit>> surfaceResults() {
		List<CSVExport.CSVData<BoundarySurfaceUnit>> result = new ArrayList<>();
		result.add(new CSVExport.CSVData<>("Type", bsu -> bsu.getBoundarySurfaceType()));
		result.add(new CSVExport.CSVData<>("Azimuth [°]", bsu -> bsu.getAzimuth()));
		result.add(new CSVExport.CSVData<>("Inclination [°]", bsu -> bsu.getInclination()));
		result.add(new CSVExport.CSVData<>("Area [m²]", bsu -> bsu.getExteriorSurfaceArea()));
		result.add(new CSVExport.CSVData<>("Irradiance [W/m²]",
				bsu -> RadiationUtils.getYearlyAverageFromMonthlyValues(bsu.getShortWaveIrradiance())));
		return result;
	}
}
