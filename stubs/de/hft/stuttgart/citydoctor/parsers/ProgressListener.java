/* Stand-in for the CityDoctor library (not available): receives the progress of a long operation. */
package de.hft.stuttgart.citydoctor.parsers;

/** Called with the progress of a load, from 0 (started) to 1 (done). */
@FunctionalInterface
public interface ProgressListener {

    void updateProgress(float progress);
}
