/*
 * Runs OPlan.main end to end on the example cluster and both example patches, capturing standard
 * output to read the readme path it prints. It then checks that config.png sits beside the readme
 * and that the HTML has the title, the four plan headings and a prepatch line from the single
 * patch.
 */
package oracle.opatch.oplan.oplan;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import oracle.opatch.oplan.Fixtures;

public class OPlanTest {

	@Test
	public void mainWritesTheReadmeOfTheExamplePlansAndPrintsItsPath() throws Exception {
		Fixtures.freshOPlan();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			OPlan.main(new String[] { "stubs/system.properties", Fixtures.BUNDLE.getPath(), Fixtures.SINGLE.getPath() });
		} finally {
			// System.out is restored in finally so that a failure inside main still leaves later
			// output going to the console.
			System.setOut(out);
		}
		File readme = new File(printed.toString().trim());
		String html = Files.readString(readme.toPath());
		assertTrue(new File(readme.getParentFile(), "config.png").isFile());
		assertTrue(html.contains("<title>Patch plans for 30000000, 31000000</title>"));
		for (String plan : new String[] { "In-place rolling apply", "Out-of-place rolling apply", "Out-of-place rolling switchback",
				"In-place non-rolling rollback" }) {
			// Each plan heading must be followed directly by its toggle button.
			assertTrue(plan, html.contains("'>" + plan + "<input type='button'"));
		}
		assertTrue(html.contains(Fixtures.SINGLE + "/custom/scripts/prepatch.sh -dbhome"));
	}
}
