package oracle.opatch.oplan.oplan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import model.patchmodel.MultiPatch;
import model.patchmodel.PatchPackage;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.cmdtranslator.CommandTranslator;
import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.patch.PatchPackageFactory;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.oplan.readme.HtmlMultiReadmeGenerator;
import oracle.opatch.oplan.readme.ReadmeFactory;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * The program: plans the patches given for the system described, and writes the readme of all
 * the plans.
 */
public class OPlan {
	private static final String VERSION = "1.0.0";
	private static OPlan instance;
	private final OPlanEnv oplanEnv = new OPlanEnv();
	private final MakeCloneHome makeCloneHome = new MakeCloneHome();

	public static synchronized OPlan getInstance() {
		if (instance == null) {
			instance = new OPlan();
		}
		return instance;
	}

	public static String getVersionInfo() {
		return VERSION;
	}

	public OPlanEnv getOPlanEnv() {
		return oplanEnv;
	}

	public MakeCloneHome getMakeCloneHome() {
		return makeCloneHome;
	}

	/**
	 * OPlan &lt;system description file&gt; &lt;patch location&gt;... where a patch location is a
	 * patch folder, a .zip or a bundle.xml file. Prints the path of the readme it writes.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: OPlan <system description file> <patch location>...");
			System.exit(2);
		}
		try {
			Properties system = new Properties();
			try (Reader r = new FileReader(args[0])) {
				system.load(r);
			}
			ConfigGraph graph = new ConfigGraph(system);
			PatchPackagesBag bag = getInstance().getOPlanEnv().getPatchesBag();
			for (int i = 1; i < args.length; i++) {
				bag.add(readPatch(new File(args[i]).getAbsoluteFile()));
			}
			List<MultiPatch> multiPatches = new ArrayList<MultiPatch>(bag.getEngineeredSystemPatches());
			multiPatches.addAll(bag.getBundlePatches());
			List<ExecutionPlan> plans = new ArrayList<ExecutionPlan>();
			for (MultiPatch patch : multiPatches) {
				// a bundle read from a bundle.xml file alone has no automations
				if (patch.getAutomations() != null) {
					for (String automation : patch.getAutomations()) {
						plans.add(CommandTranslator.getExecutionPlan(automation, graph, ExecutionMode.OPLAN));
					}
				}
			}
			File readmeDir = Files.createTempDirectory("oplan").toFile();
			System.out.println(new HtmlMultiReadmeGenerator(new ReadmeFactory(plans, graph, readmeDir)).generateReadme());
		} catch (OPlanUserException | PatchPackageException | IOException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private static PatchPackage readPatch(File location) throws IOException, PatchPackageException {
		PatchPackageFactory factory = PatchPackageFactory.getInstance();
		if (location.isDirectory()) {
			return factory.getPatchPackageFromDir(location);
		}
		try (InputStream in = new FileInputStream(location)) {
			if (location.getName().endsWith(".zip")) {
				// the patch is patched from the folder the zip unpacks to
				return factory.getPatchPackageFromZip(new ZipInputStream(in), location.getPath().replaceFirst("\\.zip$", ""));
			}
			return factory.getPatchBundleFromBundleStream(in, location.getParent());
		}
	}
}
