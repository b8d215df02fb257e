/*
 * Tests HtmlMultiReadmeGenerator on plans made either by CommandTranslator from fixture
 * automations or from bare Automation objects with no steps. Each readme is written by a
 * ReadmeFactory into a fresh temporary folder, then read back as text. The tests check where
 * summaries fall, that internal links and script calls point at real element ids, how often notes
 * appear, and the content of steps. A separate test calls arrangePlansOrder and checks the order
 * it leaves in allPlans.
 */
package oracle.opatch.oplan.readme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.patchmodel.PatchBundle;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.Fixtures;
import oracle.opatch.oplan.cmdtranslator.CommandTranslator;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;
import oracle.opatch.system.automation.jaxb.Operation;

public class HtmlMultiReadmeGeneratorTest {
	/**
	 * The test counts this text to see which plans the switchback note is printed for.
	 */
	static final String SWITCHBACK_NOTE = "The original homes are kept.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The plan carries only operation, deployment type and subtype, with an empty step list, so
	 * every combination can be rendered without a translator.
	 */
	private static ExecutionPlan plan(Operation operation, DeploymentType type, DeploymentSubType subType) {
		Automation a = new Automation();
		a.setOperation(operation);
		a.setDeploymentType(type);
		a.setDeploymentSubType(subType);
		return new ExecutionPlan(a, new ArrayList<ExecutionStep>());
	}

	/** The readme of the plans, written into a new folder with its config.png. */
	private String readme(List<ExecutionPlan> plans) throws Exception {
		// Each call makes a new folder under tmp, so readmes from separate calls in one test do
		// not overwrite each other.
		ReadmeFactory rf = new ReadmeFactory(plans, Fixtures.graph(), tmp.newFolder());
		return Files.readString(new HtmlMultiReadmeGenerator(rf).generateReadme().toPath());
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so a match at the end still counts; for
		// example, "abab" split on "ab" gives three empty pieces, so the count is 2. Pattern.quote
		// makes characters such as "(" literal.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void readmeOfTheExamplePlans() throws Exception {
		OPlan oplan = Fixtures.oplanWith(Fixtures.BUNDLE, Fixtures.SINGLE);
		List<ExecutionPlan> plans = new ArrayList<ExecutionPlan>();
		// The first bag entry is the bundle fixture; each of its automation XML texts becomes one
		// plan in OPLAN mode.
		for (String automation : ((PatchBundle) oplan.getOPlanEnv().getPatchesBag().getBagContents().get(0)).getAutomations()) {
			plans.add(CommandTranslator.getExecutionPlan(automation, Fixtures.graph(), ExecutionMode.OPLAN));
		}
		String html = readme(plans);
		// readme ran once in this test, so the root holds one folder, and listFiles()[0] is it.
		assertTrue(ImageIO.read(new File(tmp.getRoot().listFiles()[0], "config.png")).getWidth() > 0);
		assertTrue(html.contains("<img src='config.png'"));
		// summaries of the applies and the switchback come before the rollback's
		int inPlace = html.indexOf(">In-place rolling apply</a>:");
		int outOfPlace = html.indexOf(">Out-of-place rolling apply</a>:");
		int switchback = html.indexOf(">Out-of-place rolling switchback</a>.");
		int rollback = html.indexOf(">In-place non-rolling rollback</a>:");
		// indexOf gives -1 for missing text, so requiring 0 < inPlace and a strictly rising chain
		// also proves each summary is present.
		assertTrue(0 < inPlace && inPlace < outOfPlace && outOfPlace < switchback && switchback < rollback);
		// every link and every button names an element of the page
		Matcher ids = Pattern.compile("href=\"#(\\w+)\"|showDiv\\('(\\w+)','(\\w+)'\\)|callOnLoad\\('(\\w+)','(\\w+)'\\)").matcher(html);
		while (ids.find()) {
			for (int g = 1; g <= ids.groupCount(); g++) {
				assertTrue(ids.group(), ids.group(g) == null || html.contains("id='" + ids.group(g) + "'"));
			}
		}
		for (String function : new String[] { "collapseAll()", "callOnLoad(", "toggleDiv(", "showDiv(" }) {
			assertTrue(function, html.contains("function " + function));
		}
		assertEquals(1, count(html, SWITCHBACK_NOTE));
		assertEquals(4, count(html, "<b>Important notes</b>"));
		assertTrue(html.contains("This plan has <b><i>8</i></b> steps"));
		assertTrue(html.contains("<li><b><i>3</i></b> SQL commands</li>"));
		// The id step6_0 goes with the heading "Step 7", and the shell block must follow the
		// heading directly.
		assertTrue(html.contains("<h3 id='step6_0'>Step 7: apply on host node1</h3>\n<pre class='shell'>cd "));
		assertTrue(html.contains("<pre class='sql'>@rdbms/admin/catbundle.sql psu apply</pre>"));
		assertTrue(html.contains("<p>If this fails: Recompile the invalid objects"));
		assertTrue(html.contains("<h2>Readme of patch 30000000</h2>\n<pre>Bundle patch 30000000"));
	}

	@Test
	public void everyKindOfPlanFindsItsTextsAndNotes() throws Exception {
		Fixtures.oplanWith(Fixtures.SINGLE);
		List<ExecutionPlan> plans = new ArrayList<ExecutionPlan>();
		for (Operation o : Operation.values()) {
			for (DeploymentType t : DeploymentType.values()) {
				for (DeploymentSubType s : DeploymentSubType.values()) {
					plans.add(plan(o, t, s));
				}
			}
		}
		String html = readme(plans);
		// The expected counts hold for the cross product of all Operation, DeploymentType and
		// DeploymentSubType values built above.
		assertEquals(12, count(html, "class=\"buttonposition\""));
		assertEquals(2, count(html, SWITCHBACK_NOTE));
		assertEquals(1, count(html, "The databases are down on all nodes"));
		// Bare automations carry no patch, so no patch readme section is printed.
		assertFalse(html.contains("<h2>Readme of patch"));

		// without a switchback plan, an out-of-place apply keeps its own note
		assertEquals(0, count(readme(Arrays.asList(plan(Operation.APPLY, DeploymentType.OUT_OF_PLACE, DeploymentSubType.ROLLING))),
				SWITCHBACK_NOTE));
	}

	@Test
	public void plansAreOrderedByOperationThenPlaceThenRolling() throws Exception {
		ExecutionPlan rollback = plan(Operation.ROLLBACK, DeploymentType.IN_PLACE, DeploymentSubType.ROLLING);
		ExecutionPlan switchback = plan(Operation.SWITCHBACK, DeploymentType.OUT_OF_PLACE, DeploymentSubType.ROLLING);
		ExecutionPlan outOfPlace = plan(Operation.APPLY, DeploymentType.OUT_OF_PLACE, DeploymentSubType.ROLLING);
		ExecutionPlan nonRolling = plan(Operation.APPLY, DeploymentType.IN_PLACE, DeploymentSubType.NON_ROLLING_UPGRADE);
		ExecutionPlan rolling = plan(Operation.APPLY, DeploymentType.IN_PLACE, DeploymentSubType.ROLLING);
		HtmlMultiReadmeGenerator generator = new HtmlMultiReadmeGenerator(
				new ReadmeFactory(Arrays.asList(rollback, switchback, outOfPlace, nonRolling, rolling), null, null));
		generator.arrangePlansOrder();
		// The plans go apply in place rolling, then in place non-rolling, then out of place; after
		// them come rollback, then switchback.
		assertEquals(Arrays.asList(rolling, nonRolling, outOfPlace, rollback, switchback), generator.allPlans);
	}
}
