package eu.weldanor.probabilisticdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Building categories assessment class based on statistical and random methods
 */
public class ProbabilisticCategoryAssessment {

    /**
     * To determine the building category using statistics
     * 
     * @param catFractions
     *            the probabilities of every building category
     * @param totalBuildingList
     *            the list of buildings to classify
     * @return a HashMap [category, buildingList] containing for every category the corresponding list of buildings
     */
    public static HashMap<String, ArrayList<ProbabilisticBuilding>>
           statCatAssessment(LinkedHashMap<String, Double> catFractions,
                   ArrayList<ProbabilisticBuilding> totalBuildingList) {

        // Initialization
        HashMap<String, ArrayList<ProbabilisticBuilding>> buildingListOfAllCategories = new HashMap<>();
        // The fractions need not add up to 1; each one is divided by this sum below. For example,
        // fractions 2 and 3 give the two categories 2/5 and 3/5 of the total weight.
        double sumCatFraction = 0.0;
        for (Map.Entry<String, Double> entry : catFractions.entrySet()) {
            sumCatFraction = sumCatFraction + entry.getValue();
        }
        // These stay null until the first building is read, and afterwards they hold the state of
        // the last building read. The list must hold at least one building, or unboxing the flag
        // below throws.
        Boolean providedWeightFactors = null;
        Boolean providedPriorityIndexes = null;
        Boolean firstBuilding = true;

        // Assume that a weight factor of 1 is assigned to every building with incomplete information if needed
        double sumWeightFactor = 0.0;
        // This changes the caller's objects: any null weight factor is set to 1.0 permanently.
        for (ProbabilisticBuilding b : totalBuildingList) {
            if (b.getBuildingWeightFactor() == null) {
                if (!firstBuilding && providedWeightFactors) {
                }
                providedWeightFactors = false;
                b.setBuildingWeightFactor(1.0);
                sumWeightFactor = sumWeightFactor + 1.0;
            } else {
                if (!firstBuilding && !providedWeightFactors) {
                }
                providedWeightFactors = true;
                sumWeightFactor = sumWeightFactor + b.getBuildingWeightFactor();
            }
            if (b.getBuildingPriorityIndex() == null) {
                if (!firstBuilding && providedPriorityIndexes) {
                }
                providedPriorityIndexes = false;
            } else {
                if (!firstBuilding && !providedPriorityIndexes) {
                }
                providedPriorityIndexes = true;
            }
            firstBuilding = false;
        }

        // Shuffle (if NO priority index is provided) or sort (if priority index is provided) the original building list
        List<ProbabilisticBuilding> shuffledOrSortedBuildingList = new LinkedList<>(totalBuildingList);
        // Shuffling gives random filling. Sorting puts the lowest priority indexes into the first
        // categories, and it needs every index to be non-null.
        if (!providedPriorityIndexes) {
            Collections.shuffle(shuffledOrSortedBuildingList);
        } else {
            Collections.sort(shuffledOrSortedBuildingList);
        }

        // Classification
        Iterator<Map.Entry<String, Double>> it = catFractions.entrySet().iterator();
        // catFractions must hold at least one entry, or next() throws NoSuchElementException.
        Map.Entry<String, Double> entry = it.next(); // Initialized on the 1st category
        double sum = 0.0;
        ArrayList<ProbabilisticBuilding> buildingListOfCategory = new ArrayList<>();
        boolean allCatFull = false;
        final int buildingListSize = shuffledOrSortedBuildingList.size();
        buildingLoop: for (ProbabilisticBuilding b : shuffledOrSortedBuildingList) {
            if (!allCatFull) { // Business as usual...
                sum = sum + b.getBuildingWeightFactor();
                // A category closes once its running weight passes its share of the total weight.
                // For example, a total of 10 with fractions 0.3 and 0.7 closes the first category
                // above 3. One heavy building can close several categories in turn, and the ones
                // it skips are stored with empty lists.
                while (sum > sumWeightFactor * entry.getValue() / sumCatFraction) { // Category full -> we move to the
                    // next category
                    buildingListOfAllCategories.put(entry.getKey(), buildingListOfCategory);
                    if (it.hasNext()) {
                        entry = it.next();
                    } else { // allCatFull
                        // The last category has overflowed, for example through rounding. This
                        // building and every later one go to a random category that has already
                        // been stored.
                        allCatFull = true;
                        randomCatAssignment(buildingListOfAllCategories, b);
                        continue buildingLoop;
                    }
                    // The new category starts with the weight of the building that overflowed the
                    // previous one.
                    sum = b.getBuildingWeightFactor();
                    buildingListOfCategory = new ArrayList<>();
                }
                // Stores a copy, so the result lists never share objects with the input list.
                buildingListOfCategory.add(new ProbabilisticBuilding(b.getBuildingGMLID(), b.getBuildingWeightFactor(),
                        b.getBuildingPriorityIndex()));
                // The while loop only stores a category when it overflows, so the category of the
                // last building is stored here. Categories never reached get no key at all.
                if (b == shuffledOrSortedBuildingList.get(buildingListSize - 1)) {
                    buildingListOfAllCategories.put(entry.getKey(), buildingListOfCategory);
                }
            } else { // allCatFull
                randomCatAssignment(buildingListOfAllCategories, b);
            }
        }
        return buildingListOfAllCategories;
    }

    /**
     * To determine the building category using a random method
     * 
     * @param listOfAllCategories
     *            the original list of categories
     * @param t
     *            the building/element to be assigned to a category
     * @param <T>
     *            Object type
     */
    public static <T> void randomCatAssignment(Map<String, ArrayList<T>> listOfAllCategories, T t) {
        // Each stored key is picked with equal chance. The map must not be empty, because
        // nextInt(0) throws. Inside statCatAssessment, at least one category has always been
        // stored by then.
        Random ran = new Random();
        Set<String> keys = listOfAllCategories.keySet();
        String randomKey = (String) keys.toArray()[ran.nextInt(keys.size())]; // Ugly, but required to pick randomly a
                                                                              // category...
        listOfAllCategories.get(randomKey).add(t);
        listOfAllCategories.put(randomKey, listOfAllCategories.get(randomKey));
    }


    /**
     * To determine the probabilistic category of an element
     * 
     * @param catFractions
     *            the probabilities of every building category
     * @return the category assigned to the element, or null if all fractions sum up to zero
     * @param <T>
     *            Building category type
     */
    public static <T> T probCatAssessment(Map<T, Double> catFractions) {

        // Initialization
        Double sumCatFraction = 0.0;
        for (T cat : catFractions.keySet()) {
            sumCatFraction = sumCatFraction + catFractions.get(cat);
        }
        // If every fraction is zero, no category is returned.
        if (sumCatFraction == 0.0) {
            return null;
        }
        HashMap<T, Double> perFractions = new HashMap<>();

        // Take into account a variable percentage for the available categories (and not the deduced remaining
        // percentages of the complementary set)
        for (T cat : catFractions.keySet()) {
            // Normalises the values so they add up to 1, whatever scale the caller used.
            perFractions.put(cat, catFractions.get(cat) / sumCatFraction);
        }

        // Sort the categories in order to assign first the categories with the highest percentage
        ValueComparator<T> bvc = new ValueComparator<>(perFractions);
        TreeMap<T, Double> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(perFractions);

        // Assign the category
        Random ran = new Random();
        Double catValue = ran.nextDouble();
        Double sortedValue = 0.0;
        T returnCat = null;
        for (Map.Entry<T, Double> entry : sorted_map.entrySet()) {
            sortedValue = sortedValue + entry.getValue();
            // The draw is in [0, 1), and the first entry whose running share passes 1 - draw is
            // chosen. For example, with shares 0.6 then 0.4, a draw of 0.5 beats 0.4 and picks the
            // first entry, while a draw of 0.3 falls through to the second. The first entry is
            // picked 60% of the time.
            if (catValue > 1 - sortedValue) {
                returnCat = entry.getKey();
                break;
            }
        }
        return returnCat;
    }

}
