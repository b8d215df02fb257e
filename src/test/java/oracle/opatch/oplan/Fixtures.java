package oracle.opatch.oplan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.oplan.patch.PatchPackageFactory;

/** The example patches and cluster, and a fresh OPlan for each test. */
public class Fixtures {
	public static final File BUNDLE = new File("src/test/resources/example/30000000").getAbsoluteFile();
	public static final File SINGLE = new File("src/test/resources/example/31000000").getAbsoluteFile();

	/** Forgets the OPlan of earlier tests: an empty bag, no properties, no clones. */
	public static OPlan freshOPlan() throws Exception {
		Field instance = OPlan.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return OPlan.getInstance();
	}

	/** A fresh OPlan whose bag holds the given example patch folders. */
	public static OPlan oplanWith(File... patches) throws Exception {
		OPlan oplan = freshOPlan();
		for (File patch : patches) {
			oplan.getOPlanEnv().getPatchesBag().add(PatchPackageFactory.getInstance().getPatchPackageFromDir(patch));
		}
		return oplan;
	}

	/** The cluster of stubs/system.properties: node1 and node2, a home on each, the RAC database orcl. */
	public static ConfigGraph graph() throws IOException {
		Properties system = new Properties();
		try (Reader r = new FileReader("stubs/system.properties")) {
			system.load(r);
		}
		return new ConfigGraph(system);
	}

	/** A zip of the given entry names and texts, alternately. */
	public static ZipInputStream zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
