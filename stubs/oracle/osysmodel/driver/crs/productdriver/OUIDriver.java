/* Stand-in for the outside patch SDK of the system-model library, which no registry serves: only what OPlan calls. */
package oracle.osysmodel.driver.crs.productdriver;

public class OUIDriver {
	/**
	 * Compares dotted versions number by number, a missing number counting as 0:
	 * negative when a is older than b, 0 when equal, positive when newer.
	 */
	public static int compareOPatchVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}
}
