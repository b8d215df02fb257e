package oracle.opatch.oplan.patch;

import java.util.ArrayList;
import java.util.List;

/**
 * The applicability targets that oplan recognizes in patches.
 */
public class ApplicabilityTarget {
	public enum OPlanRecognizedApplicabilityTarget {
		rac
	}

	/**
	 * Folds the applicable targets of a sub-patch, which might be many, into the one target
	 * oplan recognizes, rac.
	 */
	public static List<String> makeOPlanRecognizedApplicableTargetsList(List<String> applicableTargets) {
		List<String> res = new ArrayList<String>(1);
		res.add(OPlanRecognizedApplicabilityTarget.rac.toString());
		return res;
	}
}
