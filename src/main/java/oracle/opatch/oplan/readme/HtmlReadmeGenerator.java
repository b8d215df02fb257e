/*
 * Builds the pieces of an HTML readme that describes execution plans: a subclass implements
 * generateReadme and calls the protected writers in turn on one FileWriter, each of which appends
 * one HTML fragment. The plans are copied from the ReadmeFactory into allPlans, which
 * arrangePlansOrder sorts. makeId numbers anchors by a plan's index in that list, so the order
 * must be settled before any id is written, and writeTOC and writeBody must see the same order.
 * generateConfigImageFile writes config.png into the readme folder, and writeConfigImage points to
 * it by a relative name. All texts come from OPlanBundle, with their arguments filled in by
 * MessageFormat.
 */
package oracle.opatch.oplan.readme;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.patchmodel.PatchPackage;

import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.oplan.resource.OPlanBundle;

/**
 * The parts of an HTML readme of plans, written into the readme folder of the ReadmeFactory.
 */
public abstract class HtmlReadmeGenerator {
	/**
	 * This name is shared by the PNG that generateConfigImageFile writes and the img src of
	 * writeConfigImage; the relative src resolves because both files sit in the readme folder.
	 */
	private static final String CONFIG_IMAGE = "config.png";
	/**
	 * The pre.sql rule applies to SQL commands because writeBody sets each pre's class to its
	 * command type in lower case.
	 */
	private static final String CSS = "<style>\n"
			+ "body { font-family: sans-serif; }\n"
			+ ".buttonposition { float: right; }\n"
			+ ".blurbTitle { font-weight: bold; }\n"
			+ ".blurbMessage { display: block; margin: 4px 0; }\n"
			+ ".fullPlanSpan { display: block; }\n"
			+ "pre { background: #f4f4f4; padding: 6px; white-space: pre-wrap; }\n"
			+ "pre.sql { background: #eef4ff; }\n"
			+ ".copyright { font-size: small; }\n"
			+ "</style>\n";
	/** Each full plan registers its section and button with callOnLoad; collapseAll hides them all. */
	private static final String JS = "<script>\n"
			+ "var sections = [];\n"
			+ "function callOnLoad(divId, buttonId) { sections.push([divId, buttonId]); }\n"
			+ "function collapseAll() { for (var i = 0; i < sections.length; i++) hideDiv(sections[i][0], sections[i][1]); }\n"
			+ "function showDiv(divId, buttonId) { document.getElementById(divId).style.display = 'block';"
			+ " document.getElementById(buttonId).value = 'Hide Steps'; }\n"
			+ "function hideDiv(divId, buttonId) { document.getElementById(divId).style.display = 'none';"
			+ " document.getElementById(buttonId).value = 'Show Steps'; }\n"
			+ "function toggleDiv(divId, buttonId) { if (document.getElementById(divId).style.display == 'none')"
			+ " showDiv(divId, buttonId); else hideDiv(divId, buttonId); }\n"
			+ "</script>\n";

	protected final ReadmeFactory rf;
	/**
	 * This is a copy of the factory's plans, so sorting it leaves the factory's list in its order;
	 * its order also gives the numbers that makeId puts into ids.
	 */
	protected final List<ExecutionPlan> allPlans;

	public HtmlReadmeGenerator(ReadmeFactory rf) {
		this.rf = rf;
		this.allPlans = new ArrayList<ExecutionPlan>(rf.getPlans());
	}

	/**
	 * Writes the readme and returns its file.
	 */
	public abstract File generateReadme() throws IOException;

	protected File getReadmeFile() {
		return new File(rf.getReadmeDir(), "readme.html");
	}

	/**
	 * Draws the cluster's targets as a PNG, a row of boxes for each type of target, with a line
	 * for each link.
	 */
	protected void generateConfigImageFile() throws IOException {
		// The order of the rows sets the layout from top to bottom: hosts at y 10, Oracle homes at
		// y 90 and RAC databases at y 170.
		List<Class<? extends AbstractBaseTarget>> rows = Arrays.asList(Host.class, OracleHome.class, RACDatabase.class);
		Map<AbstractBaseTarget, Point> places = new LinkedHashMap<AbstractBaseTarget, Point>();
		// It starts at 1 so that a graph with no targets still gives a 300-pixel-wide image,
		// because BufferedImage rejects a width of zero.
		int columns = 1;
		for (int row = 0; row < rows.size(); row++) {
			List<? extends AbstractBaseTarget> targets = rf.getGraph().getTargets(rows.get(row));
			columns = Math.max(columns, targets.size());
			for (int i = 0; i < targets.size(); i++) {
				// Each 280 by 40 box sits in a grid of 290 by 80 cells with a 10-pixel margin; for
				// example, the third home (i = 2) goes at (590, 90).
				places.put(targets.get(i), new Point(10 + i * 290, 10 + row * 80));
			}
		}
		// The width fits the widest row. For example, two hosts, two homes and one database give
		// 10 + 2*290 = 590 by 10 + 3*80 = 250, which leaves 10 pixels right of the last box and 40
		// below the last row.
		BufferedImage image = new BufferedImage(10 + columns * 290, 10 + rows.size() * 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.GRAY);
		// Lines are drawn before the boxes so the filled boxes painted later cover their ends;
		// each line runs between box centres at (x + 140, y + 20).
		for (Map.Entry<AbstractBaseTarget, Point> place : places.entrySet()) {
			for (AbstractBaseTarget linked : rf.getGraph().getLinkedTargets(place.getKey())) {
				Point to = places.get(linked);
				g.drawLine(place.getValue().x + 140, place.getValue().y + 20, to.x + 140, to.y + 20);
			}
		}
		// LinkedHashMap iterates in insertion order, so boxes are painted hosts first, then homes,
		// then databases.
		for (Map.Entry<AbstractBaseTarget, Point> place : places.entrySet()) {
			Point p = place.getValue();
			g.setColor(new Color(0xE6F0FA));
			g.fillRect(p.x, p.y, 280, 40);
			g.setColor(Color.BLACK);
			g.drawRect(p.x, p.y, 280, 40);
			// The box shows two lines of text, the target's simple class name and then its
			// toString, at baselines 16 and 32 inside the 40-pixel box.
			g.drawString(place.getKey().getClass().getSimpleName(), p.x + 8, p.y + 16);
			g.drawString(place.getKey().toString(), p.x + 8, p.y + 32);
		}
		g.dispose();
		ImageIO.write(image, "png", new File(rf.getReadmeDir(), CONFIG_IMAGE));
	}

	/**
	 * Orders the plans by operation (apply, rollback, switchback), then in-place before
	 * out-of-place, then rolling before non-rolling.
	 */
	protected void arrangePlansOrder() {
		// Operation, deployment type and sub-type are enums, so each key compares by declaration
		// order. The sort changes the indexes that makeId reads, so call it before any ids are
		// written.
		allPlans.sort(Comparator.comparing((ExecutionPlan p) -> p.getAutomation().getOperation())
				.thenComparing(p -> p.getAutomation().getDeploymentType())
				.thenComparing(p -> p.getAutomation().getDeploymentSubType()));
	}

	/**
	 * An HTML id for name in the plan's part of the readme.
	 */
	protected String makeId(String name, ExecutionPlan plan) {
		// Each non-word character becomes an underscore, and the plan's index in allPlans is
		// appended, so the same name in two plans gives distinct ids. For example, "step 3" in the
		// plan at index 1 gives step_3_1, and a plan not in allPlans gets index -1.
		return name.replaceAll("\\W", "_") + "_" + allPlans.indexOf(plan);
	}

	protected void writeTitleBarTitle(FileWriter fw, ExecutionPlan plan) throws IOException {
		// The tab title uses the same README_TITLE text, with the bag's patch list, as the h1 of
		// writeTitle.
		fw.write("<head><meta charset='UTF-8'/><title>" + getTitle() + "</title></head>\n");
	}

	protected void writeCSS(FileWriter fw) throws IOException {
		fw.write(CSS);
	}

	protected void writeJS(FileWriter fw) throws IOException {
		fw.write(JS);
	}

	protected void writeProductName(FileWriter fw) throws IOException {
		fw.write("<p>" + OPlanBundle.getMessage(getClass(), "PRODUCT_NAME", OPlan.getVersionInfo()) + "</p>\n");
	}

	protected void writeTitle(FileWriter fw, ExecutionPlan plan) throws IOException {
		fw.write("<h1>" + getTitle() + "</h1>\n");
	}

	protected void writeTraditionalReadmeNotice(FileWriter fw) throws IOException {
		// It uses the same isFile test as writeTraditionalReadmeBody, so the notice appears only
		// when that body is also written.
		if (getTraditionalReadme().isFile()) {
			fw.write("<p>" + OPlanBundle.getMessage(getClass(), "TRADITIONAL_README_NOTICE", getPrimaryPatch().getPatchID()) + "</p>\n");
		}
	}

	protected void writeConfigImage(FileWriter fw, ExecutionPlan plan) throws IOException {
		String title = OPlanBundle.getMessage(getClass(), "CONFIG_TITLE");
		fw.write("<h2>" + title + "</h2>\n<img src='" + CONFIG_IMAGE + "' alt='" + title + "'/>\n");
	}

	protected void writeTOC(FileWriter fw, ExecutionPlan plan) throws IOException {
		fw.write("<h3>" + OPlanBundle.getMessage(getClass(), "TOC_TITLE") + "</h3>\n<ol>");
		for (int i = 0; i < plan.getSteps().size(); i++) {
			// The hrefs use the same makeId names as the headings in writeBody, so each entry
			// jumps to its step; ids count steps from 0, while titles count from 1.
			fw.write("<li><a href='#" + makeId("step" + i, plan) + "'>" + getStepTitle(plan, i) + "</a></li>");
		}
		fw.write("</ol>\n");
	}

	/**
	 * Each step: its title with its host, then its shell lines and SQL, each with what to do when
	 * it fails.
	 */
	protected void writeBody(FileWriter fw, ExecutionPlan plan) throws IOException {
		for (int i = 0; i < plan.getSteps().size(); i++) {
			fw.write("<h3 id='" + makeId("step" + i, plan) + "'>" + getStepTitle(plan, i) + "</h3>\n");
			for (ExecutionStep.Command c : plan.getSteps().get(i).getCommand()) {
				// The command text is escaped so that characters such as < and > in shell or SQL
				// show literally instead of being read as markup.
				fw.write("<pre class='" + c.getType().name().toLowerCase() + "'>" + escape(c.getCommand()) + "</pre>\n");
				// A command with no error message gets no FATAL_ERROR paragraph.
				if (c.getErrorMessage() != null) {
					fw.write("<p>" + OPlanBundle.getMessage(getClass(), "FATAL_ERROR", escape(c.getErrorMessage())) + "</p>\n");
				}
			}
		}
	}

	/**
	 * The primary patch's own README.txt, when it has one.
	 */
	protected void writeTraditionalReadmeBody(FileWriter fw) throws IOException {
		File readme = getTraditionalReadme();
		if (readme.isFile()) {
			// Files.readString reads the whole README.txt into memory as UTF-8 and throws on bytes
			// that are not valid UTF-8.
			fw.write("<hr/><h2>" + OPlanBundle.getMessage(getClass(), "TRADITIONAL_README_TITLE", getPrimaryPatch().getPatchID())
					+ "</h2>\n<pre>" + escape(Files.readString(readme.toPath())) + "</pre>\n");
		}
	}

	protected void writeCopyRight(FileWriter fw) throws IOException {
		fw.write("<hr/><p class='copyright'>" + OPlanBundle.getMessage(getClass(), "COPYRIGHT") + "</p>\n");
	}

	private String getTitle() {
		return OPlanBundle.getMessage(getClass(), "README_TITLE", OPlan.getInstance().getOPlanEnv().getPatchesBag().getPatchesListAsString());
	}

	private String getStepTitle(ExecutionPlan plan, int i) {
		ExecutionStep step = plan.getSteps().get(i);
		// The text's arguments are the step number counted from 1, the step name and the name of
		// its host.
		return OPlanBundle.getMessage(getClass(), "STEP_TITLE", i + 1, step.getName(), step.getHost().getHostName());
	}

	private PatchPackage getPrimaryPatch() {
		return OPlan.getInstance().getOPlanEnv().getPatchesBag().getPrimaryPatchPackage();
	}

	private File getTraditionalReadme() {
		return new File(getPrimaryPatch().getPatchLocation(), "README.txt");
	}

	private static String escape(String text) {
		// The & is replaced first; if done later it would turn the &lt; and &gt; just produced
		// into &amp;lt; and &amp;gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
