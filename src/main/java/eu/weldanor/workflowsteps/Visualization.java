/*
 * Turns each input model into PNG images by writing gnuplot scripts into a temporary directory and
 * launching gnuplot on them. For every model, a pair of view angles is derived from the selected
 * view and the north deviation. A 3D script then draws roof and wall polygons as filled objects
 * coloured by yearly average irradiance, and other surfaces as grey outlines. When enabled, a
 * second script plots the irradiance table over azimuth and tilt, with contour lines extracted by
 * a separate gnuplot run and then labelled. The shared tmpFolder field is created at the start of
 * each model's run and deleted at its end, so every write method depends on it being set.
 */
package eu.weldanor.workflowsteps;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;
import de.hftstuttgart.hierarchicworkflow.WorkflowStep;
import de.hftstuttgart.hierarchicworkflow.WorkflowUtils;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.irradiance.RadiationUtils;
import eu.weldanor.simulation_plugins.gnuplot.GnuplotRunner;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Generates visualizations with GNUPlot.
 */
public class Visualization extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

	/**
	 * Used only when writing the 3D solar potential script fails.
	 */
	private static final Logger LOGGER = Logger.getLogger(Visualization.class.getName());

	/**
	 * Pixel size of the 3D PNG, passed verbatim to the pngcairo terminal; the azimuth/tilt graph
	 * uses a fixed 2160x1080.
	 */
	private int imageWidth = 6000;
	private int imageHeight = 4000;
	/**
	 * When false, LOD1 buildings are drawn as grey outlines with no irradiance colour.
	 */
	private boolean showIrradianceOnLOD1 = true;
	/**
	 * Enables the second image, the irradiance table plotted over azimuth and tilt.
	 */
	private boolean withIrradianceGraph = false;
	/**
	 * Degrees subtracted from each view's turn angle before it is reduced modulo 360.
	 */
	private int northDeviation = 0;
	/**
	 * Recreated for each model and removed in that model's finally block, so the script and data
	 * files live only for one run.
	 */
	private Path tmpFolder;

	/**
	 * The constant's name becomes part of the PNG name, e.g. a top view ends in
	 * "_irradiance_Top_View.png".
	 */
	public enum View {
		Isometric_View,
		Top_View,
		Front_View,
		Right_View
	}

	private View view = View.Isometric_View;

	@Override protected void displayResults(WeldaNorModel processedUnit) {
		// no results to display
	}

	@Override protected void resetResults() {
		// no results to reset
	}

	/**
	 * Mapping is lazy, so each model is rendered only when the returned stream is consumed.
	 */
	@Override protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
		return inputs.map(this::displayIrradiancesWithGnuplot);
	}

	private WeldaNorModel displayIrradiancesWithGnuplot(WeldaNorModel model) {

		// Both attributes are read from the model, so the steps that store them must run before
		// this one.
		WeatherDataSet weatherData = model.getAttribute(WeatherProcessor.WEATHER_DATA_SET);
		IrradianceTable irradianceTable = model.getAttribute(IrradianceProcessor.IRRADIANCE_TABLE);
		String radiationModelDescription =  irradianceTable.getDescription();
		int phi = 0;
		int theta = 0;
		// Worked example: with northDeviation 45, the isometric turn is floorMod(30 - 45, 360) =
		// floorMod(-15, 360) = 345, where plain % would give -15.
		switch (view) {
			case Isometric_View:
				// phi is passed as gnuplot's second view angle, the turn about the vertical axis.
				// Subtracting northDeviation rotates the scene by that many degrees, modulo 360 as
				// gnuplot takes [0:360]. theta is the first angle, the tilt.
				phi = Math.floorMod(30 - northDeviation, 360);
				theta = 60;
				break;
			case Top_View:
				phi = Math.floorMod(360 - northDeviation, 360);
				// A tilt of 360 is a full turn, equal to 0, so the scene is seen straight from
				// above.
				theta = 360;
				break;
			case Front_View:
				phi = Math.floorMod(360 - northDeviation, 360);
				// A tilt of 90 looks horizontally; the right view uses the same tilt, turned by a
				// further 90 degrees.
				theta = 90;
				break;
			case Right_View:
				phi = Math.floorMod(90 - northDeviation, 360);
				theta = 90;
				break;
		}
		
		try {
			// A fresh directory per model keeps one model's .dat and .gnuplot files from mixing
			// with another's.
			tmpFolder = Files.createTempDirectory("irradianceVisualizationWithGnuplot");
			Path solarPotentialGnuplotFile = writeSolarPotentialGnuplotFile(model, radiationModelDescription, phi, theta);
			// The PNG is written to the step location, not to the temporary directory, so it
			// outlives the cleanup below.
			GnuplotRunner.launch(solarPotentialGnuplotFile);

			if (isWithIrradianceGraph()) {
				Path radiationContoursGnuplotFile = writeRadiationTableGnuplotFile(irradianceTable, weatherData, radiationModelDescription);
				GnuplotRunner.launch(radiationContoursGnuplotFile);
				Files.delete(radiationContoursGnuplotFile);
			}
		} catch (IOException ex) {
			// A script that could not be written is not handed to gnuplot. Failures are only printed:
			// the model is still returned, so the step goes on with the next file.
			ex.printStackTrace();
		} finally {
			try {
				// Runs even after a failure and removes every script and data file written for
				// this model; a failed deletion does not stop the step.
				WorkflowUtils.deleteDirectory(tmpFolder);
			} catch (IOException ex) {
				
			}
			
		}

		// Reports full progress once per model, after the 3D script set it to half.
		setProgress(1);
		return model;
	}

	/**
	 * Writes the grid data, the contours and the labels, then a script that draws the table as a
	 * coloured image with contour lines over it, and returns that script's path.
	 */
	private Path writeRadiationTableGnuplotFile(IrradianceTable irradianceTable, WeatherDataSet weatherData, String radiationModelDescription) throws IOException {

		int xMin, xMax;

		// Northern sites get an azimuth window of 90 to 270, centred on South (180); all others
		// get -90 to 90, centred on North (0), matching the compass labels set below.
		if (weatherData.getLatitude() > 0) {
			xMin = 90;
			xMax = 270;
		} else {
			xMin = -90;
			xMax = 90;
		}

		// The regular grid file lands in tmpFolder, so it is removed along with the scripts.
		Path radiationDatFile = irradianceTable.writeRegularGridRadiationTable(xMin, xMax, tmpFolder);

		String basename = "irradiance_" + radiationModelDescription + "_" + weatherData.getFilenameFriendlyLocationName();
		Path pngTable = getLocation().resolve(basename + ".png").toAbsolutePath().normalize();
		Path contourLabels = tmpFolder.resolve(basename + "_labels.dat");
		Path contourCurves = tmpFolder.resolve(basename + "_curves.dat");
		// Must run before the script is written, because the script loads the label file and plots
		// the curve file.
		findContoursInRadiationTable(radiationDatFile, basename, contourLabels, contourCurves);

		Path tmpGnuplotFile = tmpFolder.resolve(basename + "_table.gnuplot");

		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {
			// The x range is written as [xMax:xMin], so azimuth falls from left to right, e.g.
			// [270:90] puts West on the left and East on the right. The third column is multiplied
			// by 8.76 to match the kWh/m².a colour bar format, and 'l' loads the generated label
			// commands.
			writer.write(
					"set output '" + pngTable + "'\r\n" +
							"set macro\r\n" +
							"set style data lines\r\n" +
							"thick_line = \"2\"\r\n" +
							"set style line 1 linecolor rgbcolor \"#000000\" linewidth @thick_line\r\n" +
							"unset key\r\n" +
							"set format cb \"%.0f kWh/m².a\"\r\n" +
							"\r\n" +
							"set terminal pngcairo enhanced font 'Calibri, 20' size 2160,1080\r\n" +
							"set size ratio -1\r\n" +
							"set label \"North\" at 0, -6 center front font \"Calibri, 20\"\r\n" +
							"set label \"East\" at 90, -6 center front font \"Calibri, 18\"\r\n" +
							"set label \"South\" at 180, -6 center  front font \"Calibri, 20\"\r\n" +
							"set label \"West\" at -90, -6 center  front font \"Calibri, 18\"\r\n" +
							"set label \"West\" at 270, -6 center  front font \"Calibri, 18\"\r\n" +
							"\r\n" +
							"set xrange [" + xMax + ":" + xMin + " ]\r\n" +
							"set yrange [0:90]\r\n" +
							"\r\n" +
							"set xtics nomirror\r\n" +
							"set ytics nomirror\r\n" +
							"\r\n" +
							"set xtics 10\r\n" +
							"set ytics 10\r\n" +
							"\r\n" +
							"set mxtics 2\r\n" +
							"set mytics 2\r\n" +
							"\r\n" +
							"set grid xtics ytics mxtics mytics front\r\n" +
							"\r\n" +
							"set xlabel \"Azimuth [°]\" font \"Calibri, 22\" offset 0,-1\r\n" +
							"set ylabel \"Tilt [°]\" font \"Calibri, 22\" offset -1,0\r\n" +
							"\r\n" +
							"set title \"Irradiance on a tilted surface in " + weatherData.getLocation() + "\\n" + radiationModelDescription + "\" noenhanced\r\n" +
							"set rmargin at screen 0.85 #WHY?\r\n" +
							"\r\n" +
							"set format x \"%g°\"\r\n" +
							"set format y \"%g°\"\r\n" +
							"\r\n" +
							"set palette file \"-\"\r\n" +
							"0.00000 0.23137 0.22353 0.64314\r\n" +
							"0.17990 0.47843 0.34510 0.71765\r\n" +
							"0.32010 0.34902 0.17647 0.55686\r\n" +
							"0.43990 0.40784 0.10980 0.36471\r\n" +
							"0.59010 0.46275 0.09020 0.16863\r\n" +
							"0.78000 0.86667 0.41569 0.24314\r\n" +
							"0.92990 0.92549 0.66667 0.33725\r\n" +
							"1.00000 0.97647 0.91765 0.82745\r\n" +
							"e\r\n" +
							"\r\n" +
							"l '" + contourLabels + "'\r\n" +
							"plot '" + radiationDatFile + "' using 1:2:($3*8.76) with image, '" + contourCurves + "' with lines smooth bezier ls 1");
		} catch (IOException ex) {
			ex.printStackTrace();
			// Rethrown after printing, so the caller's catch skips launching a script that is
			// incomplete.
			throw ex;
		}
		return tmpGnuplotFile;
	}

	/**
	 * Uses gnuplot itself to trace contours: splot with contour base and no surface, redirected by
	 * set table, dumps the contour lines as text. Levels run every 50 from 50 to 3000 on the same
	 * scaled values that the image plots.
	 */
	private void findContoursInRadiationTable(Path radiationDatFile, String basename, Path contourLabels, Path contourCurves) throws IOException {
		Path contoursFile = tmpFolder.resolve(basename + "_contours.dat");
		Path tmpGnuplotFile = tmpFolder.resolve(basename + ".gnuplot");
		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {
			writer.write("set contour base\r\n" +
					"set cntrparam levels incremental 50, 50, 3000\r\n" +
					"unset surface\r\n" +
					"set table '" + contoursFile + "'\r\n" +
					"splot '" + radiationDatFile + "' using 1:2:($3*8.76)\r\n");
		}

		// contoursFile is read right after this call, so this run must already have produced it.
		GnuplotRunner.launch(tmpGnuplotFile);

		addLabelsToContours(contoursFile, contourLabels, contourCurves);
	}

	/**
	 * Runs through the tmp contours file, identifies the contour labels and adds them to contourLabels file, the
	 * numbers indicate the kWh-value of the contour.
	 * All the points on the curves are written to contourCurves.
	 */
	private void addLabelsToContours(Path tmpContours, Path contourLabels, Path contourCurves) throws IOException {

		// Counts the lines since the last header or blank line; it picks the label point and how
		// much of each curve is dropped.
		int nr = 0;
		int w = 10; // window size
		// The current point and the two before it form a sliding window used to orient each label.
		float x = 0, y = 0, z = 0, px = 0, py = 0, pz = 0, ppx = 0, ppy = 0;

		try (
				BufferedReader reader = Files.newBufferedReader(tmpContours);
				BufferedWriter labelsWriter = Files.newBufferedWriter(contourLabels);
				BufferedWriter curvesWriter = Files.newBufferedWriter(contourCurves)
		) {
			String sCurrentLine;
			while ((sCurrentLine = reader.readLine()) != null) {
				// In gnuplot's table output, each contour block starts with lines that hold '#'.
				if (sCurrentLine.contains("#")) {
					// start of curve
					nr = 0;
				} else if (sCurrentLine.isEmpty()) {
					// end of curve
					nr = 0;
					// A blank line in the curves file keeps separate contours from being joined by
					// one line.
					curvesWriter.write("\r\n");
				} else {

					// Shifts the history by one point before the new point is parsed.
					ppx = px;
					ppy = py;
					px = x;
					py = y;
					pz = z;

					// Columns are split on runs of whitespace; only the first three (x, y, level)
					// are used.
					String[] values = sCurrentLine.trim().split("\\s+");
					x = Float.valueOf(values[0]);
					y = Float.valueOf(values[1]);
					z = Float.valueOf(values[2]);

					// At nr 6 (w/2+1) the label goes on the previous point, rotated along the line
					// through its neighbours. The x difference is reversed to suit the reversed x
					// axis. Example: ppx=100, ppy=20, x=96, y=24 gives atan2(4, 4) = 45 degrees,
					// which is kept. With x=104 and y=20, atan2(0, -4) = 180 becomes 360, so the
					// text stays upright.
					if (nr == (w / 2 + 1)) {
						double r = 180 * (Math.atan2(y - ppy, ppx - x)) / Math.PI;
						if (Math.abs(r) > 90)
							r += 180;
						// The label text is the rounded level of the middle point, which is the
						// contour's value.
						labelsWriter.write("set label \"" + Math.round(pz) + "\" at " + px + ", " + py + " centre front rotate by " + r + "\r\n");
					}
				}
				// True only once nr exceeds 10, so the first ten data lines of each curve are
				// dropped, leaving a gap where its label sits at the sixth.
				if ((nr - w / 2) > w / 2) {
					// shorten the curves
					curvesWriter.write(sCurrentLine + "\r\n");
				}
				// Header lines are counted too, but each one resets nr first, so counting restarts
				// after the last header.
				nr++;
			}
		}
	}

	/**
	 * Writes the 3D scene script and returns its path. Coloured surfaces become numbered "set
	 * object" polygons written straight away, while outlines collect in a buffer that is appended
	 * as inline data after the splot command.
	 */
	private Path writeSolarPotentialGnuplotFile(WeldaNorModel model, String radiationModelDescription, int phi, int theta) throws IOException {

		String cityGmlFileWithoutExtension = model.getName();

		// The view name in the file name keeps renders of the same model from different views
		// apart.
		String basename = cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_irradiance_" + view;
		Path pngMap = getLocation().resolve(basename + ".png").toAbsolutePath().normalize();

		Path tmpGnuplotFile = tmpFolder.resolve(basename + "_solar_potential.gnuplot");
		try (BufferedWriter writer = Files.newBufferedWriter(tmpGnuplotFile)) {

			StringBuilder polygons = new StringBuilder();
			// Object numbers must be unique in gnuplot, so each coloured polygon takes the next
			// value.
			int i = 0;
			// The view line uses theta as gnuplot's first view angle and phi as its second, as
			// computed in the switch.
			writer.write(
					"set style line 1 linecolor rgbcolor \"#777777\" linewidth 1\r\n" +
							"set style increment user\r\n" +
							"set palette file \"-\"\r\n" +
							"0.00000 0.23137 0.22353 0.64314\r\n" +
							"0.17990 0.47843 0.34510 0.71765\r\n" +
							"0.32010 0.34902 0.17647 0.55686\r\n" +
							"0.43990 0.40784 0.10980 0.36471\r\n" +
							"0.59010 0.46275 0.09020 0.16863\r\n" +
							"0.78000 0.86667 0.41569 0.24314\r\n" +
							"0.92990 0.92549 0.66667 0.33725\r\n" +
							"1.00000 0.97647 0.91765 0.82745\r\n" +
							"e\n" +
							"unset xtics\r\n" +
							"m=0.05\r\n" +
							"set lmargin at screen 0\r\n" +
							"set rmargin at screen (1-m)\r\n" +
							"set tmargin at screen (1-m)\r\n" +
							"set bmargin at screen m\r\n" +
							"unset ytics\r\n" +
							"unset ztics\r\n" +
							"unset border\r\n" +
							"set colorbox\r\n" +
							"\r\n" +
							"set terminal pngcairo font 'Calibri, 40' size " + imageWidth + "," + imageHeight + "\r\n" +
							"set output '" + pngMap + "'\r\n" +
							"#set size ratio -1\r\n" +
							"\r\n" +
							"# FROM https://groups.google.com/forum/#!topic/comp.graphics.apps.gnuplot/I3gqLNuRP4Q\r\n" +
							"## the relevant gnuplot commands\r\n" +
							"kzoom=1.0\r\n" +
							"phi=" + phi + "\r\n" +
							"theta=" + theta + "\r\n" +
							"set xyplane 0       # removes the offset of the xy plane\r\n" +
							"set view equal xyz  # force equal units to all three axes\r\n" +
							"set view theta,phi,kzoom\r\n");
			// The colour range starts at 50 to 150; only the upper end grows, to the largest
			// surface average found.
			double minIrradiance = 50d;
			double maxIrradiance = 150;
			for (WeldaNorBuilding weldanorBuilding : model.getWeldaNorBuildings()) {
				Geometry.LOD lod = weldanorBuilding.getUsedLod();
				// LOD2 buildings always go to the coloured branch, and with the flag set, so does
				// every other building; with the flag cleared, buildings that are neither LOD1 nor
				// LOD2 are not drawn.
				if (!isShowIrradianceOnLOD1() && lod != Geometry.LOD.LOD2) {
					// no irradiance shown here, LOD1 buildings are only drawn as grey geometry
					if (weldanorBuilding.getUsedLod() == Geometry.LOD.LOD1) {

						Geometry geom = weldanorBuilding.getCityDoctorBuilding().getGeometry();
						Map<Integer, Vertex> vertices = geom.getVertexTable();
						Iterator<Integer> polygontablekeys = geom.getPolygonTable().keySet().iterator();

						while (polygontablekeys.hasNext()) {
							int polygontablekey = polygontablekeys.next();
							Polygon polygon = geom.getPolygonTable().get(polygontablekey);
							List<Integer> ring = polygon.getExteriorRing();

							for (Integer pointId: ring) {
								Vertex v = vertices.get(pointId);
								polygons.append(v.getX() + " " + v.getY() + " " + v.getZ() + "\r\n");
							}
							// Two blank lines separate rings in the inline data, so splot draws each
							// one as its own outline.
							polygons.append("\r\n\r\n");
						}
					}
				} else {
					Geometry geom = weldanorBuilding.getCityDoctorBuilding().getGeometry();
					Map<Integer, Vertex> vertices = geom.getVertexTable();
					String buildingId = weldanorBuilding.getGmlId();
					for (BoundarySurfaceUnit bs : weldanorBuilding.getBoundarySurfaceUnits()) {

						// Only roofs and walls are coloured by irradiance; every other surface
						// type falls through to grey outlines.
						if (bs.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.ROOF ||
								bs.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.WALL) {

							for (Polygon polygon : bs.getBoundarySurface().getLODReferencedPolygons()) {
								// Roofs get "front" so their fill is drawn over the plotted
								// outlines.
								String frontOrNot = bs.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.ROOF ? " front" : "";
								writer.write("\r\n");
								i++;
								List<Integer> ring = polygon.getExteriorRing();
								List<String> coordinates = new ArrayList<>();
								writer.write("#BuildingID : " + buildingId + "\r\n");
								writer.write("#SurfaceID : " + bs.getBoundarySurface().getGmlId() + "\r\n");
								writer.write("#Azimuth : " + bs.getAzimuth() + "\r\n");
								writer.write("#Tilt : " + bs.getInclination() + "\r\n");
								// The backslash continues the gnuplot command, so a ring with
								// three vertices reads "polygon from \" then "x1,y1,z1 to \",
								// "x2,y2,z2 to \" and "x3,y3,z3" on one logical line.
								writer.write("set object " + i + " polygon from \\\r\n");
								for (Integer pointId : ring) {
									Vertex v = vertices.get(pointId);
									coordinates.add(v.getX() + "," + v.getY() + "," + v.getZ());
								}
								final List<Integer> irradiances = bs.getShortWaveIrradiance();
								// The monthly values are reduced to one yearly average, which
								// becomes this polygon's palette value.
								final double avgIrradiance = RadiationUtils.getYearlyAverageFromMonthlyValues(irradiances);

								if (avgIrradiance > maxIrradiance) {
									maxIrradiance = avgIrradiance;
								}

								writer.write(String.join(" to \\\r\n", coordinates) + "\r\n");
								writer.write("set object " + i + " fill solid 0.9 fc palette cb " + avgIrradiance + frontOrNot + "\r\n\r\n");

							}

						} else {
							for (Polygon polygon : bs.getBoundarySurface().getLODReferencedPolygons()) {
								List<Integer> ring = polygon.getExteriorRing();
								for (Integer pointId: ring) {
									Vertex v = vertices.get(pointId);
									polygons.append(v.getX() + " " + v.getY() + " " + v.getZ() + "\r\n");
								}
								polygons.append("\r\n\r\n");
							}
						}
					}
				}
			}

			// Written after the loop because the upper colour limit is known only once every
			// surface has been seen.
			writer.write(
					"set style line 1 linecolor rgbcolor \"#777777\" linewidth 1\r\n" +
							"set cbrange [" + minIrradiance + ":" + maxIrradiance + "]\r\n" +
							"set cbtics 25\r\n"+
							"set format cb \"%.0f W/m²\"\r\n");
			// "-" reads the buffered outlines inline; NaN plots nothing, and with palette it shows
			// the colour box for the objects' values.
			writer.write(
					"splot \"-\" with lines notitle ls 1,\\\r\n" +
							"NaN notitle palette\r\n");
			writer.write(polygons.toString());
			// Ends the inline outline data that splot reads.
			writer.write("end\r\n");
			writer.write("#pause mouse");
			// Half progress marks a finished 3D script; full progress follows after gnuplot runs.
			setProgress(0.5f);
		} catch (IOException ex) {
			// Logged with the path and rethrown, so the caller never launches a partial script.
			LOGGER.log(Level.SEVERE, String.format("Writing Gnuplot file to %s failed!", tmpGnuplotFile), ex);
			throw ex;
		}
		return tmpGnuplotFile;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Passed unchecked into the terminal size.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public View getView() {
		return view;
	}

	/**
	 * Read by the switch at the start of every model's run.
	 */
	public void setView(View view) {
		this.view = view;
	}

	public boolean isShowIrradianceOnLOD1() {
		return showIrradianceOnLOD1;
	}

	public void setShowIrradianceOnLOD1(boolean showIrradianceOnLOD1) {
		this.showIrradianceOnLOD1 = showIrradianceOnLOD1;
	}

	public boolean isWithIrradianceGraph() {
		return withIrradianceGraph;
	}

	public void setWithIrradianceGraph(boolean withIrradianceGraph) {
		this.withIrradianceGraph = withIrradianceGraph;
	}

	public int getNorthDeviation() {
		return northDeviation;
	}

	/**
	 * Any int is accepted; floorMod keeps the resulting turn angle within 0 to 359.
	 */
	public void setNorthDeviation(int northDeviation) {
		this.northDeviation = northDeviation;
	}
}
