/*
 * A JavaFX control for the photovoltaic-potential step's settings and result totals. Check boxes
 * and integer text fields start from the step's current values, and every later edit calls the
 * matching step setter. Three labels show the step's total suitable surfaces, power and yield,
 * reformatted whenever those properties change. Strings come from the resource bundle named after
 * PhotovoltaicPotential.
 */
package eu.weldanor.workflowsteps;

import eu.weldanor.controls.CustomFXMLControl;
import eu.weldanor.controls.PropertyEditorTextFieldIntegerPending;
import eu.weldanor.utils.RangedIntegerProperty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PhotovoltaicPotentialSpecialParametersGui extends CustomFXMLControl {

  @FXML private CheckBox flatRoofCB;
  @FXML private CheckBox tiltedRoofCB;
  @FXML private CheckBox facadeCB;
  @FXML private CheckBox lod1CB;
  @FXML private CheckBox hourlyValuesCB1;

  @FXML private TextField maxFlatRoofElevation;
  @FXML private TextField minimumArea;
  @FXML private TextField minimumRoofInsolation;

  @FXML private TextField moduleToLOD1;
  @FXML private TextField moduleToFlatRoof;
  @FXML private TextField moduleToTiltedRoof;
  @FXML private TextField moduleEfficiency;
  @FXML private TextField moduleTilt;
  @FXML private TextField performanceRatio;
  @FXML private TextField minimumFacadeInsolation;
  @FXML private TextField moduleToFacade;
  @FXML private TextField selfConsumption;
  @FXML private TextField costOfCapital;
  @FXML private TextField feedInTariff;
  @FXML private TextField electricityCost;
  @FXML private TextField specificInstallationCosts;
  @FXML private TextField operatingCosts;

  @FXML private Label suitableSurfaces;
  @FXML private Label potentialPower;
  @FXML private Label potentialYield;

  PhotovoltaicPotentialSpecialParametersGui(PhotovoltaicPotential wfStep) {
    super(ResourceBundle.getBundle(PhotovoltaicPotential.class.getName()));

    // Example: 1234567 formats as "1 234 567" with thin spaces. The "###,###" pattern has no
    // fraction digits, so 1234.6 shows as "1 235".
    final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    symbols.setGroupingSeparator('\u2009');
    symbols.setDecimalSeparator('.');
    final DecimalFormat formatter = new DecimalFormat("###,###", symbols);

    // The labels update only on later changes; before the first change they keep their initial
    // text.
    wfStep.totalSuitableSurfaces.addListener(
        (observable, oldValue, newValue) ->
            suitableSurfaces.setText(formatter.format(newValue)));

    wfStep.totalPotentialPower.addListener(
        (observable, oldValue, newValue) ->
            potentialPower.setText(formatter.format(newValue)));

    wfStep.totalPotentialYield.addListener(
        (observable, oldValue, newValue) ->
            potentialYield.setText(formatter.format(newValue)));


    
    // Generate calculation method controls
    cbControl(hourlyValuesCB1, b ->  wfStep.setCalculateHourlyValues(b), wfStep.isCalculateHourlyValues() );
    
    // Include controls
    cbControl(lod1CB, b ->  wfStep.setIncludeLOD1(b), wfStep.isIncludeLOD1() );
    cbControl(flatRoofCB, b ->  wfStep.setIncludeFlatRoofs(b), wfStep.isIncludeFlatRoofs() );
    cbControl(tiltedRoofCB, b ->  wfStep.setIncludeTiltedRoofs(b), wfStep.isIncludeTiltedRoofs() );
    cbControl(facadeCB, b ->  wfStep.setIncludeFacades(b), wfStep.isIncludeFacades() );
    
    // maxFlatRoofElevation
    tfControlInt(maxFlatRoofElevation, n -> wfStep.setMaximumFlatRoofElevation(n), wfStep.getMaximumFlatRoofElevation(), 0, Integer.MAX_VALUE); 
    
    // minimumArea
    tfControlInt(minimumArea, n -> wfStep.setMinimumSurfaceArea(n), wfStep.getMinimumSurfaceArea(), 0, Integer.MAX_VALUE); 
    
    // minimumRoofInsolation
    tfControlInt(minimumRoofInsolation, n -> wfStep.setMinimumRoofInsolation(n), wfStep.getMinimumRoofInsolation(), 0, Integer.MAX_VALUE); 
    
    // minimumFacadeInsolation
    tfControlInt(minimumFacadeInsolation, n -> wfStep.setMinimumFacadeInsolation(n), wfStep.getMinimumFacadeInsolation(), 0, Integer.MAX_VALUE); 
    
    // moduleToFlatRoof
    tfControlInt(moduleToFlatRoof, n -> wfStep.setModuleAreaToFlatRoofArea(n), wfStep.getModuleAreaToFlatRoofArea(), 0, 100);

    // moduleToTiltedRoof
    tfControlInt(moduleToTiltedRoof, n -> wfStep.setModuleAreaToTiltedRoofArea(n), wfStep.getModuleAreaToTiltedRoofArea(), 0, 100);

    // moduleToLOD1
    tfControlInt(moduleToLOD1, n -> wfStep.setModuleAreaToLOD1RoofArea(n), wfStep.getModuleAreaToLOD1RoofArea(), 0, 100);
    
    // moduleToFacade
    tfControlInt(moduleToFacade, n -> wfStep.setModuleAreaToFacadeArea(n), wfStep.getModuleAreaToFacadeArea(), 0, 100);

    // moduleEfficiency
    tfControlInt(moduleEfficiency, n -> wfStep.setModuleEfficiency(n), wfStep.getModuleEfficiency(), 0, 100);

    // moduleTilt
    tfControlInt(moduleTilt, n -> wfStep.setModuleTiltOnFlatRoof(n), wfStep.getModuleTiltOnFlatRoof(), 0, Integer.MAX_VALUE);

    // performance ratio
    tfControlInt(performanceRatio, n -> wfStep.setPerformanceRatio(n), wfStep.getPerformanceRatio(), 0, 100);
  }


  /**
   * The initial state is set before the listener is added, so it is not sent back to the step;
   * only user toggles call action.
   */
  private void cbControl(CheckBox cb, Consumer<Boolean> action, boolean b) {
    cb.setSelected(b);
    cb.selectedProperty().addListener((ObservableValue<? extends Boolean> observable,
        Boolean oldValue,
        Boolean newValue) ->
      action.accept(newValue));
  }

  /**
   * Each field gets its own property, starting at n and bounded by min and max, for example 0 and
   * 100 for module efficiency. Edits go from text field to property to listener to the step
   * setter. Since the listener is added last, the initial value never calls the setter.
   */
  private void tfControlInt(TextField tf, Consumer<Integer> action, int n, int min, int max) {
    RangedIntegerProperty property = new RangedIntegerProperty(n, min, max);
    PropertyEditorTextFieldIntegerPending itf = new PropertyEditorTextFieldIntegerPending(tf);
    itf.linkTo((Property) property);
    // Unboxes the new value to an int before passing it to the step's setter.
    ChangeListener<Number> listener = (observable, oldValue, newValue) -> action.accept(((Integer) newValue).intValue());
    property.addListener(listener);
  }



}
