package eu.weldanor.assessment;

import eu.weldanor.utils.InheritedProperties;

import javafx.scene.control.TreeItem;

/**
 * GUI view of a physics scenario as a tree of categories. Each category is checked or unchecked,
 * and its variant percentages are kept in step with the wrapped percentages map.
 */
public class PhysicsGuiScenario extends GeneralGuiScenario<PhysicsXmlScenario> {
    private TreeItem<PhysicsGuiController.PhysicsTableCategory> root;
    private PhysicsGuiController.PhysicsTableCategory topCategory;
    private final int nVariants;

    public PhysicsGuiScenario(String name, PhysicsGuiLibrary lib, boolean protection) {
        super(name, lib, protection);
        // the GUI object display the probabilities so all variants are needed
        this.nVariants = lib.getLibrary().getVariantIds().size();
        topCategory = new PhysicsGuiController.PhysicsTableCategory(lib.getLibrary().getLibrary());
        root = topCategory.treeItem;
        initFieldsFromScenarioData();
    }

    public PhysicsGuiScenario(PhysicsXmlScenario wrappedDataProfile, PhysicsGuiLibrary lib) {
        super(wrappedDataProfile);
        // the GUI object display the probabilities so all variants are needed
        this.nVariants = lib.getLibrary().getVariantIds().size();
        topCategory = new PhysicsGuiController.PhysicsTableCategory(lib.getLibrary().getLibrary());
        root = topCategory.treeItem;
        initFieldsFromScenarioData();
    }

    @Override
    protected <T extends GeneralGuiLibrary<?, ?, ?, ?, ?>> PhysicsXmlScenario initWrapped(T lib) {
        return new PhysicsXmlScenario(((PhysicsGuiLibrary) lib).getLibrary());
    }

    @Override
    protected void initFieldsFromScenarioData() {
        lookForValue(topCategory);
        // Covers three levels: the top category, its children and their children. peek runs
        // lookForValue on each child as the stream passes it, before the grandchildren are
        // reached.
        topCategory.children.stream().peek(cat -> lookForValue(cat)).flatMap(cat -> cat.children.stream()).forEach(cat -> lookForValue(cat));
    }

    private void lookForValue(PhysicsGuiController.PhysicsTableCategory category) {
        PhysicsXmlKey key = category.key;
        Double[] array = wrapped.getPercentagesMap().get(key);
        if (array != null) {
            // if the data already exists fill in the GUI fields
            for (int i = 0; i < array.length; i++)
                category.percentages[i].set(array[i]);
        }
        // The category's one data array, linked once: the stored one, else a new one of nVariants entries
        Double[] paramsData = array != null ? array : new Double[nVariants];
        link(paramsData, category.percentages);
        // if the user check/uncheck the category update the data model
        category.activated.addListener((observable, oldValue, newValue) -> {
            // Checking stores the data array again, filled with the current GUI values (an unset
            // value counts as zero). Unchecking removes the key, so the map holds only checked categories.
            if (newValue) {
                wrapped.getPercentagesMap().put(key, paramsData);
                for (int i = 0; i < paramsData.length; i++)
                    paramsData[i] = category.percentages[i].get() == null ? 0d : category.percentages[i].get().doubleValue();
            } else
                // if the new check box is unchecked remove the matching data from the model
                wrapped.getPercentagesMap().remove(key);
        });
    }

    // make sure to update the data model when the GUI field value changes
    private void link(Double[] paramsData, InheritedProperties<Number>[] paramsGui) {
        // Each GUI property writes its new value into the same index of paramsData. paramsGui must
        // be at least as long as paramsData.
        for (int i = 0; i < paramsData.length; i++) {
            final int index = i;
            paramsGui[i].addListener((observable, oldValue, newValue) -> {
                paramsData[index] = newValue.doubleValue();
            });
        }
    }

    public TreeItem<PhysicsGuiController.PhysicsTableCategory> getRoot() {
        return root;
    }
}
